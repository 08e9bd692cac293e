/*
 * Drives a device camera through the android.hardware.Camera API. setFacing, called from the
 * constructor, turns the facing into a camera index. openCamera opens that camera; sets focus, 4:3
 * preview and picture sizes, display orientation and flash; then binds the preview's surface
 * holder. Callers then use startPreview, takePicture and stopPreview, with release last, and each
 * step reports to the listener if one is set. takePicture focuses first when the focus modes allow
 * it, and it stops the preview once the JPEG arrives.
 */
package com.zallarix.sdk.contact.util.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Camera1Controller extends AbstractCamera
{
	private Camera camera;
	/**
	 * Holds the facing constant at first; setFacing then replaces it with the index of the first
	 * camera that has that facing.
	 */
	private int cameraId;    // android.hardware.Camera.open(int cameraId) API需要

	public Camera1Controller(Activity activity) {
		this.activity = activity;
		camera = null;
		// Resolves cameraId from the default facing 0 (back) before any camera is opened.
		setFacing(facing);
		previewFormat = ImageFormat.NV21;
		flashMode = 1; // 默认关闭闪光灯
	}

	@Override
	public void release() {
		if (camera != null) {
			camera.release();
			camera = null;
			if (listener != null) {
				listener.onCameraReleased();
			}
		}
	}

	@Override
	public void openCamera(PreviewWrapper preview, int windowHeight) {
		if (camera == null) {
			// An already open camera is reused, so calling openCamera again only reconfigures and
			// rebinds it.
			camera = Camera.open(cameraId);
		}
		configureCamera(windowHeight);
		try {
			// Only the holder is used. onCameraOpened fires only when binding succeeds; on an
			// IOException the stack trace is printed and the listener is not told.
			camera.setPreviewDisplay(preview.getSurfaceInfo().holder);
			if (listener != null) {
				listener.onCameraOpened();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void configureCamera(int windowsHeight) {
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			params.setPreviewFormat(previewFormat);
			List<String> focusModes = params.getSupportedFocusModes();
			// Continuous-picture focus is preferred over auto focus; if neither is supported, the
			// camera's default mode stays.
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			camera.cancelAutoFocus();

			// 只选4:3比例的尺寸
			Camera.Size previewSize = pickPreviewSize(params.getSupportedPreviewSizes(), windowsHeight, 1080);
			Camera.Size pictureSize = pickPictureSize(params.getSupportedPictureSizes());

			params.setPreviewSize(previewSize.width, previewSize.height);
			this.previewSize = new Size2(previewSize.width, previewSize.height);
			params.setPictureSize(pictureSize.width, pictureSize.height);
			this.pictureSize = new Size2(pictureSize.width, pictureSize.height);

			// The listener hears the sizes before setParameters applies them.
			if (listener != null) {
				listener.onPreviewSizeChosen(this.previewSize, this.pictureSize);
			}
			camera.setParameters(params);
			int displayRotation = getDisplayRotation();
			camera.setDisplayOrientation(displayRotation);
			// Re-applies the stored flash mode, so a mode set before opening takes effect now.
			setFlashMode(flashMode);
		}
	}

	/**
	 * Computes the degrees for setDisplayOrientation. For a back camera the result is (orientation
	 * - degrees + 360) % 360: a sensor at 90 gives 90 on a 0-degree display and 0 on a 90-degree
	 * display. For a front camera the angles are added and the sum subtracted from 360: a sensor
	 * at 270 on a 0-degree display gives (360 - 270) % 360 = 90.
	 */
	private int getDisplayRotation() {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);

		int result, rotation = 0;
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_0: degrees = 0;break;
			case Surface.ROTATION_90: degrees = 90;break;
			case Surface.ROTATION_180: degrees = 180;break;
			case Surface.ROTATION_270: degrees = 270;break;
		}
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			rotation = (cameraInfo.orientation + degrees) % 360;
			rotation = (360 - rotation) % 360;
		} else {
			rotation = (cameraInfo.orientation - degrees + 360) % 360;
		}
		result = rotation;
		return result;
	}

	private Camera.Size pickPictureSize(List<Camera.Size> list) {
		List<Camera.Size> result = new ArrayList<>();
		for (Camera.Size size: list) {
			// Integer cross-multiplication tests for 4:3; for example, 1600x1200 passes because
			// 1200*4 equals 1600*3.
			if (size.height * aspectWidth == size.width * aspectHeight) {
				result.add(size);
			}
		}
		Comparator<Camera.Size> comparator = new Comparator<Camera.Size>() {
			@Override
			public int compare(Camera.Size lhs, Camera.Size rhs) {
				return compareSizes(lhs, rhs);
			}
			public int compareSizes(Camera.Size a, Camera.Size b) {
				return Long.signum(
						a.width * a.height - b.width * b.height);
			}
		};
		// When no size is 4:3, falls back to the last entry of the camera's list.
		return (result.size() > 0) ? Collections.max(result, comparator) : list.get(list.size() - 1);
	}

	// 在宽度不超过maxWidth的4:3尺寸中，优先选高度不小于h的最小尺寸，否则选其余中最大的尺寸
	private Camera.Size pickPreviewSize(List<Camera.Size> list, int h, int maxWidth) {
		List<Camera.Size> targets = new ArrayList<>();
		List<Camera.Size> spares = new ArrayList<>();
		for (Camera.Size s: list) {
			if (s.width <= maxWidth &&
					s.height * aspectWidth == s.width * aspectHeight) {
				// Example: with sizes 640x480, 960x720 and 1440x1080 and window height 700,
				// 1440x1080 is dropped for width and 960x720 becomes a target. With height 800
				// there is no target, so the largest spare, 960x720, is chosen.
				if (s.height >= h) targets.add(s);
				else spares.add(s);
			}
		}
		Comparator<Camera.Size> comparator = new Comparator<Camera.Size>() {
			@Override
			public int compare(Camera.Size lhs, Camera.Size rhs) {
				return compareSizes(lhs, rhs);
			}
			public int compareSizes(Camera.Size a, Camera.Size b) {
				return Long.signum(
						a.width * a.height - b.width * b.height);
			}
		};
		// When no 4:3 size fits, the camera's last listed size is used.
		return (targets.size() > 0) ? Collections.min(targets, comparator) :
				(spares.size() > 0) ? Collections.max(spares, comparator) :
						list.get(list.size() - 1);
	}

	@Override
	public void startPreview() {
		if (camera != null) {
			camera.cancelAutoFocus();
			camera.startPreview();
			if (listener != null) {
				listener.onPreviewStarted();
			}
		}
	}

	@Override
	public void stopPreview() {
		if (camera != null) {
			camera.stopPreview();
			if (listener != null) {
				listener.onPreviewStopped();
			}
		}
	}

	@Override
	public void takePicture() {
		// 支持自动对焦时先对焦再拍照
		if (camera != null) {
			final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera cam) {
					// The preview is stopped once the JPEG arrives; startPreview must be called
					// again to resume it.
					cam.stopPreview();
					if (listener != null) {
						listener.onPictureTaken(data);
					}
				}
			};
			Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					// The picture is taken whether or not focusing succeeded.
					camera.takePicture(null, null, pictureCallback);
				}
			};
			// checkAutoFocus also refreshes the autoFocusSupported field.
			if (checkAutoFocus()) {
				camera.autoFocus(focusCallback);
			} else {
				camera.takePicture(null, null, pictureCallback);
			}
		}
	}

	@Override
	public int getRotation() {
		// With no open camera, reports 0 without querying camera info.
		return (camera != null) ? getDisplayRotation() : 0;
	}
	@Override
	public void setFlashMode(int mode) {
		flashMode = mode; // 暂存一下，等到之后camera open之后再处理
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			switch (mode) {
				case 0: {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					break;
				}

				case 1: {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					break;
				}

				case 2: {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					break;
				}

				// Any unknown mode falls back to auto, as mode 2 does.
				default: {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					break;
				}
			}
			camera.setParameters(params);
		}
	}

	/**
	 * Does not reopen an open camera; the new index is used by the next openCamera after release.
	 */
	public void setFacing(int facing) {
		this.facing = facing;
		switch (facing) {
			case 1: {
				cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
				break;
			}

			case 0: {
				cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
				break;
			}

			default: {
				cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
				break;
			}
		}
		// cameraId holds the facing constant; the first camera with that facing gives its index.
		Camera.CameraInfo info = new Camera.CameraInfo();
		// If no camera has the facing, cameraId keeps the facing constant itself, which is 0 for
		// back and 1 for front.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == cameraId) {
				cameraId = i;
				break;
			}
		}
	}

	/**
	 * Also used by takePicture; returns false while no camera is open.
	 */
	public boolean checkAutoFocus() {
		autoFocusSupported = false;
		if (camera != null) {
			List<String> focusModes = camera.getParameters().getSupportedFocusModes();
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				autoFocusSupported = true;
			} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				autoFocusSupported = true;
			}
		}
		return autoFocusSupported;
	}
}
