/*
 * Receives the create, change and destroy events of the preview surface.
 */
package com.zallarix.sdk.contact.util.camera;

public interface PreviewListener
{
	void onSurfaceDestroyed();
	void onSurfaceChanged();
	void onSurfaceCreated();
}
