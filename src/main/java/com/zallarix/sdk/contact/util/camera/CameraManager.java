/*
 * Facade that creates a Camera1Controller for the activity and forwards each call to it.
 * bindPreview opens and configures the camera on the preview's holder, so it must come before
 * startPreview. setCallback must come before bindPreview for the listener to hear onCameraOpened
 * and the chosen sizes.
 */
package com.zallarix.sdk.contact.util.camera;

import android.app.Activity;

public class CameraManager
{
	private AbstractCamera controller;

	public CameraManager(Activity activity) {
		this.controller = new Camera1Controller(activity);
	}

	// 这个比较重要，bind一个预览界面view
	public void bindPreview(PreviewWrapper preview, int windowHeight) {
		controller.openCamera(preview, windowHeight);
	}
	public void startPreview() {
		controller.startPreview();
	}
	public void stopPreview() {
		controller.stopPreview();
	}
	public void release() {
		controller.release();
	}

	public void takePicture() {
		controller.takePicture();
	}

	public void setCallback(CameraCallback listener) {
		controller.setListener(listener);
	}

	public void setFlashMode(int mode) {
		controller.setFlashMode(mode);
	}

	public int getRotation() {
		return controller.getRotation();
	}
}
