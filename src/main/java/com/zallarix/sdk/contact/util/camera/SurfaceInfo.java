/*
 * Keeps a SurfaceHolder and a Surface together so the camera can bind whichever one the preview
 * supplies.
 */
package com.zallarix.sdk.contact.util.camera;

import android.view.Surface;
import android.view.SurfaceHolder;

public class SurfaceInfo {
	public Surface surface;
	public SurfaceHolder holder;
	public SurfaceInfo(SurfaceHolder holder, Surface surface) {
		this.holder = holder;
		this.surface = surface;
	}
}
