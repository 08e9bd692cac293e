/*
 * Receives a camera controller's lifecycle events: open, size choice, preview start and stop,
 * captured JPEG bytes, and release.
 */
package com.zallarix.sdk.contact.util.camera;

public interface CameraCallback
{
	void onCameraOpened(); // 相机已打开并设置好预览display
	void onPreviewSizeChosen(Size2 size1, Size2 size2); // 实际的preview和picture的size选择之后
	void onPreviewStarted();
	void onPreviewStopped();
	void onPictureTaken(byte[] jpeg);
	void onCameraReleased();
}
