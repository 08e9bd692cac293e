/*
 * Base for camera controllers: holds the activity, the listener, the chosen preview and picture
 * sizes, and the settings that subclasses read when they open and configure a camera.
 */
package com.zallarix.sdk.contact.util.camera;

import android.app.Activity;
import android.graphics.ImageFormat;

public abstract class AbstractCamera
{
	public abstract void openCamera(PreviewWrapper preview, int windowHeight);
	public abstract void startPreview();
	public abstract void stopPreview();
	public abstract void release();
	public abstract void takePicture();
	public abstract int getRotation();
	public abstract void setFlashMode(int mode);

	public void setListener(CameraCallback listener) {
		this.listener = listener;
	}
	protected Activity activity;
	protected CameraCallback listener;
	protected Size2 previewSize;
	protected Size2 pictureSize;

	protected int facing = 0; // 0 后置，1 前置
	/**
	 * Sets a 4:3 ratio. A size qualifies when height*aspectWidth equals width*aspectHeight, for
	 * example 1440x1080.
	 */
	protected int aspectWidth = 4, aspectHeight = 3;
	protected int previewFormat = ImageFormat.NV21;
	protected boolean autoFocusSupported = false;
	// 简便的闪光灯支持：0 开，1 关，2 自动
	protected int flashMode = 2;
}
