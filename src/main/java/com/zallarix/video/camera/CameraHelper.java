/*
 * Drives one device camera: it picks a camera, opens and configures it for NV21 preview, and sends
 * each preview frame to a RendererCallback as a RawFrame while started is set. Opening,
 * reconfiguring and releasing run as TaskExecutor tasks that hold the lock object, so they do not
 * overlap one another or the buffer re-queue in onPreviewFrame. The previewing flag decides
 * whether resume and setRotation do anything and whether a surface change rebinds the preview;
 * started only decides frame delivery. The preview size picked in configureCamera sets the buffer
 * length and the width and height put on each frame.
 */
package com.zallarix.video.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;

import com.zallarix.video.api.SurfaceRenderer;
import com.zallarix.video.frame.RawFrame;
import com.zallarix.video.util.CameraUtils;
import com.zallarix.video.util.LogManager;
import com.zallarix.video.util.TaskExecutor;

import java.util.List;

public class CameraHelper extends CameraBase implements SurfaceRenderer {
	private RendererCallback listener;
	/**
	 * Target frame rate; it takes effect only at the next configureCamera, which looks up the
	 * nearest supported range.
	 */
	private int fps = 15;// 默认设置15帧
	/**
	 * Zero-length array used only as a monitor, shared by the executor tasks and onPreviewFrame.
	 */
	private byte[] lock = new byte[0];
	/** 当前的相机ID */
	private int cameraId = -1;
	/**
	 * Set by configureCamera before any preview starts, so onPreviewFrame can read it.
	 */
	private Camera.Size previewSize;
	/** 编码是否开始 */
	private volatile boolean started = false;
	/** 预览是否开始 */
	private volatile boolean previewing = false;
	/** 预览角度 */
	private int displayOrientation = 90;
	/** 图像是否镜像,前置为true */
	private boolean mirrored = false;

	/**
	 * Restarts the camera on the executor by releasing and reopening it, which applies a changed
	 * cameraId. Nothing happens unless the surface exists and previewing is set, in which case a
	 * new ID waits for the next open.
	 */
	private final void resetCamera() {
		if (!surfaceReady || !previewing) {
			LogManager.info("CameraHelper", "resetCamera failed created:" + surfaceReady + " startCameraed:" + previewing);
			return;
		}
		LogManager.info("CameraHelper", "resetCamera");
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				synchronized (lock) {
					stopCamera();
					openAndStartCamera();
				}
			}
		});
	}

	/** 开启相机,开始预览 */
	private final boolean openAndStartCamera() {
		LogManager.info("CameraHelper", "doStartCamera");
		if (camera == null) {
			camera = chooseAndOpenCamera();
		}
		if (camera == null) {
			return false;
		}
		// Before the first surfaceChanged the dimensions are zero, so the camera is only opened
		// here and applyCameraParams binds it later.
		if (previewWidth > 0 && previewHeight > 0) {
			bindAndStartPreview();
		}
		LogManager.info("CameraHelper", "doStartCamera ok!");
		return true;
	}

	private void stopCamera() {
		LogManager.info("CameraHelper", "_stopCamera");
		releaseCamera(camera);
		// Leaving the field null makes the next open path open a fresh camera instead of reusing
		// the released one.
		camera = null;
		LogManager.info("CameraHelper", "_stopCamera ok");
	}

	/** 打开相机 */
	private Camera chooseAndOpenCamera() {
		// Only when no ID was chosen: the scan stops at the first front camera, else keeps the
		// last back camera, else falls back to 0. With 0 back and 1 front the result is 1; with
		// one back camera at 0 it is 0.
		if (cameraId < 0) {
			int camNum = -1;
			int cam = -1;
			Camera.CameraInfo ci = new Camera.CameraInfo();
			int numberOfCameras = Camera.getNumberOfCameras();
			for (int i = 0; i < numberOfCameras; i++) {
				Camera.getCameraInfo(i, ci);
				if (ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					cam = i;
				} else if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					camNum = i;
					break;
				}
			}
			if (camNum != -1) {
				cameraId = camNum;
			} else if (cam != -1) {
				cameraId = cam;
			} else {
				cameraId = 0;
			}
		}
		Camera camera = openCamera(cameraId);
		// The listener hears the result: onStateChanged with the ID on success, onError on
		// failure; openCamera has already set this.camera.
		if (listener != null) {
			if (this.camera != null) {
				listener.onStateChanged(cameraId);
			} else {
				listener.onError(cameraId);
			}
		}
		return camera;
	}

	/**
	 * 设置相机回调对象
	 * 
	 * @param listener
	 *            {@link RendererCallback} 回调对象
	 */
	@Override
	public void setCallback(RendererCallback listener) {
		this.listener = listener;
	}

	/** 释放资源 */
	@Override
	public void stop() {
		// Clears started, queues the camera release, then clears previewing at once without
		// waiting for the task.
		reset();
		pause();
		previewing = false;
		LogManager.info("CameraHelper", "release");
	}

	/**
	 * 切换相机 变更生效需要时间,后续run方法中执行生效
	 * 
	 * @return 当前打开相机的ID
	 */
	@Override
	public int getState() {
		LogManager.info("CameraHelper", "switchCamera");
		// Returns -1 with no camera and -2 with one, changing nothing. Otherwise the ID moves to
		// the next one modulo the count: 1 of 2 becomes 0, and the starting -1 becomes 0.
		int number = Camera.getNumberOfCameras();
		if (number == 0) {
			LogManager.warn("CameraHelper", "Camera number=0");
			return -1;
		} else if (number == 1) {
			LogManager.warn("CameraHelper", "Camera number=1, switch camera failed!");
			return -2;
		}
		cameraId = (cameraId + 1) % number;
		// The restart happens only when resetCamera's conditions hold, but the new ID is returned
		// either way.
		resetCamera();
		return cameraId;
	}

	/** 释放预览设备,暂停预览 */
	@Override
	public void pause() {
		// Runs asynchronously, so the camera may still be open when this returns.
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				synchronized (lock) {
					stopCamera();
					previewing = false;
				}
			}
		});
	}

	/** 设置预览使用的相机 */
	@Override
	public void setRotation(int rotation) {
		LogManager.info("CameraHelper", "startPreview cameraId:" + rotation + " " + previewing);
		// Ignored while previewing; otherwise the argument is stored as the camera ID and the
		// camera is restarted.
		if (previewing) {
			return;
		}
		this.cameraId = rotation;
		previewing = true;
		resetCamera();
	}

	@Override
	public void resume() {
		LogManager.info("CameraHelper", "startPreview " + previewing);
		if (previewing) {
			return;
		}
		previewing = true;
		resetCamera();
	}

	/** 开始编码 */
	@Override
	public void release() {
		LogManager.info("CameraHelper", "start:" + started);
		if (started) {
			return;
		}
		// Only sets the flag; onPreviewFrame then starts forwarding frames.
		started = true;
	}

	/** 停止编码 */
	@Override
	public void reset() {
		LogManager.info("CameraHelper", "stop:" + started);
		if (!started) {
			return;
		}
		started = false;
	}

	@Override
	public void clearSurface() {
		// Clearing previewing too keeps applyCameraParams from rebinding the preview to a detached
		// view.
		previewing = false;
		super.clearSurface();
	}

	/**
	 * 采集到的视频帧
	 * 
	 * @param data
	 *            视频数据
	 * @param c
	 *            采集到数据的相机对象.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera c) {
		System.currentTimeMillis();
		// Frames are forwarded only while started is set and a listener exists; otherwise the data
		// is dropped.
		if (started && listener != null) {
			RawFrame frame = RawFrame.obtain();
			frame.fill(data, previewSize.width, previewSize.height, displayOrientation, mirrored);
			listener.onFrame(frame);
		}
		// The buffer is queued again after every frame, forwarded or not, or delivery would stop;
		// holding lock keeps this from running alongside a release task.
		synchronized (lock) {
			if (c != null) {
				c.addCallbackBuffer(previewBuffer);
			}
		}
	}

	/**
	 * 设置编码帧
	 * 
	 * @param scaleMode
	 *            目标帧率
	 */
	@Override
	public void setScaleMode(int scaleMode) {
		fps = scaleMode;
	}

	/**
	 * 更新相机参数
	 */
	@Override
	public void applyCameraParams() {
		LogManager.info("CameraHelper", "updateCameraParams");
		// Opens a camera if none is open, even when not previewing, but rebinds the preview only
		// while previewing is set.
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				synchronized (lock) {
					if (camera == null) {
						camera = chooseAndOpenCamera();
					}
					if (camera == null) {
						LogManager.error("CameraHelper", "[updateCameraParams] Camera is null!");
						return;
					}
					if (previewing) {
						bindAndStartPreview();
					}
				}
			}
		});
	}

	/**
	 * 初始化相机
	 * 
	 * @param camera
	 *            相机对象
	 */
	@Override
	public void configureCamera(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();

		List<String> focusModes = parameters.getSupportedFocusModes();
		// Continuous-picture focus is preferred; otherwise the first supported mode is used.
		if (!focusModes.isEmpty()) {
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else {
				parameters.setFocusMode(focusModes.get(0));
			}
		}

		// 选择合理的预览尺寸
		boolean swappedDimensions = previewWidth < previewHeight;
		// A portrait surface (width below height) asks for swapped dimensions; the same two limits
		// go to both size helpers.
		previewSize = CameraUtils.determinePreviewSizeWithSwap(camera, swappedDimensions, previewWidth, previewHeight, 1280, 320);
		Camera.Size pictureSize = CameraUtils.determinePictureSize(previewSize, camera, 1280, 320);

		int bufferSize = previewSize.width * previewSize.height * 3 / 2; // 一帧NV21数据的字节数
		// The buffer is reallocated only when the size changes; for example 640x480 needs 460800
		// bytes.
		if (previewBuffer == null || previewBuffer.length != bufferSize) {
			previewBuffer = new byte[bufferSize];
		}
		LogManager.debug("CameraHelper", "previewSize width:" + previewSize.width + " height:" + previewSize.height);
		LogManager.debug("CameraHelper", "pictureSize width:" + pictureSize.width + " height:" + pictureSize.height);
		parameters.setPictureSize(pictureSize.width, pictureSize.height);
		parameters.setPreviewSize(previewSize.width, previewSize.height);

		// fpsInfo holds the lower and upper bounds of the chosen supported range and goes straight
		// to setPreviewFpsRange.
		int fpsInfo[] = CameraUtils.findNearestRange(fps, parameters.getSupportedPreviewFpsRange());
		LogManager.debug("CameraHelper", "PreviewFpsRange [0]:" + fpsInfo[0] + " [1]:" + fpsInfo[1] + " fps:" + fps);
		parameters.setPreviewFpsRange(fpsInfo[0], fpsInfo[1]);
		parameters.setPreviewFormat(ImageFormat.NV21);

		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
		parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
		LogManager.info("CameraHelper", parameters.flatten());
		camera.setParameters(parameters);
		// 镜像，角度
		camera.setDisplayOrientation(CameraUtils.getPictureRotation(cameraId, Surface.ROTATION_90));
		// Both values are kept because onPreviewFrame puts them on each RawFrame.
		mirrored = CameraUtils.isFrontFacing(cameraId);
		displayOrientation = CameraUtils.getPreviewRotation(cameraId, Surface.ROTATION_90);
		LogManager.info("CameraHelper", "setDisplayOrientation:" + displayOrientation + " flip:" + mirrored);
	}
}
