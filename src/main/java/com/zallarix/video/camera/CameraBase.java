/*
 * Holds one android.hardware.Camera and the SurfaceView it previews into, and gives subclasses the
 * shared open, release and bind-and-preview steps. Subclasses supply configureCamera, which sets
 * the camera's parameters and sizes previewBuffer before bindAndStartPreview queues it. They also
 * supply applyCameraParams, which runs each time the surface reports a size. The surface callbacks
 * only record state: surfaceReady follows creation and destruction, and surfaceChanged stores the
 * new dimensions before asking for new parameters.
 */
package com.zallarix.video.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zallarix.video.util.CameraUtils;
import com.zallarix.video.util.LogManager;

import java.io.IOException;

public abstract class CameraBase implements Camera.PreviewCallback, SurfaceHolder.Callback {
	protected Camera camera = null;
	protected int previewWidth;
	protected int previewHeight;
	/**
	 * Single buffer handed to the camera for frame data; configureCamera decides its length.
	 */
	protected byte[] previewBuffer = null;
	protected SurfaceView surfaceView = null;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed or clearSurface; volatile so other
	 * threads see the change.
	 */
	protected volatile boolean surfaceReady = false;

	/**
	 * 打开指定ID的相机,如果失败,会主动释放.
	 * 
	 * @param cameraId
	 *            相机ID
	 * @return 返回已经打开的相机对象
	 */
	protected final Camera openCamera(int cameraId) {

		Camera cameraOpen = null;
		try {
			cameraOpen = Camera.open(cameraId);
		} catch (RuntimeException e) {
			LogManager.logException("CameraBase", e);
		}
		// This check also runs when Camera.open threw and cameraOpen is still null.
		if (!CameraUtils.hasPermission(cameraOpen)) {
			LogManager.warn("CameraBase", "Open camera failure!");
			// 无权限,释放掉对象
			releaseCamera(cameraOpen);
			cameraOpen = null;
		}
		// On failure both the field and the return value are null, so callers may test either.
		this.camera = cameraOpen;

		LogManager.info("CameraBase", "openCamera result:" + (this.camera != null) + " cameraId:" + cameraId);
		return cameraOpen;
	}

	/**
	 * 释放指定相机.
	 * 
	 * @param camera
	 *            要释放的相机对象
	 */
	protected final void releaseCamera(Camera camera) {
		if (camera == null) {
			LogManager.warn("CameraBase", "Caemra is null, Please don't repeat close!");
			return;
		}
		// Removing the frame callback first stops frames from arriving while the camera is
		// stopped, locked and released.
		camera.setPreviewCallbackWithBuffer(null);
		camera.stopPreview();
		camera.lock();
		camera.release();
	}

	/**
	 * 绑定Surface,配置相机,执行预览
	 */
	protected final void bindAndStartPreview() {
		if (camera == null) {
			LogManager.warn("CameraBase", "Caemra is not open!");
			return;
		}
		if (surfaceView == null) {
			LogManager.warn("CameraBase", "SurfaceView is null!");
			return;
		}
		// Preview is stopped before parameters change, and configureCamera must size previewBuffer
		// before addCallbackBuffer queues it.
		camera.stopPreview();
		configureCamera(this.camera);
		camera.addCallbackBuffer(previewBuffer);
		try {
			camera.setPreviewDisplay(surfaceView.getHolder());
		} catch (IOException e) {
			e.printStackTrace();
			LogManager.logException("CameraBase", e);
			return;
		}
		// In callback-buffer mode a frame is delivered only while a buffer is queued, so
		// onPreviewFrame must queue it again.
		camera.setPreviewCallbackWithBuffer(this);
		camera.startPreview();
	}

	/**
	 * 初始化相机后,需要执行本线程安全的方法.
	 * 
	 * @param camera
	 *            相机对象
	 */
	public abstract void configureCamera(Camera camera);

	/**
	 * 更新相机参数
	 */
	public abstract void applyCameraParams();

	/**
	 * 设置画面显示控件
	 * 
	 * @param surfaceView
	 *            Surface显示控件
	 */
	public void setSurfaceView(SurfaceView surfaceView) {
		// Moving to a different view first detaches this object from the old holder; passing the
		// same view again just registers once more.
		if (this.surfaceView != null && this.surfaceView != surfaceView) {
			clearSurface();
		}
		this.surfaceView = surfaceView;
		this.surfaceView.getHolder().addCallback(this);
		this.surfaceView.getHolder().setFixedSize(1280, 720);
	}

	/**
	 * 清除填充控件,停止预览
	 */
	public void clearSurface() {
		surfaceReady = false;
		if (this.surfaceView != null) {
			this.surfaceView.getHolder().removeCallback(this);
			this.surfaceView = null;
		}
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The dimensions are stored before applyCameraParams, because the subclass reads them when
		// choosing a preview size.
		this.previewWidth = width;
		this.previewHeight = height;
		applyCameraParams();
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

}
