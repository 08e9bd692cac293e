/*
 * Wraps a SurfaceView-based preview and hands its holder and surface to the camera as a
 * SurfaceInfo.
 */
package com.zallarix.sdk.contact.util.camera;

import android.content.Context;
import android.view.View;

public class PreviewWrapper
{
	private PreviewSurface preview;
	public PreviewWrapper(Context context) {
		preview = new SurfaceViewPreview(context);
	}

	public void setListener(PreviewListener listener) {
		preview.setListener(listener);
	}

	public View getView() {
		return preview.getView();
	}

	public SurfaceInfo getSurfaceInfo() {
		// A new SurfaceInfo is built on each call, so it carries whatever the preview returns at
		// that moment.
		return new SurfaceInfo(preview.getHolder(), preview.getSurface());
	}
	
	public boolean isReady() {
		return preview.isReady();
	}
}
