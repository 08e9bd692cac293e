/*
 * Abstracts a camera preview target: the view to show, its SurfaceHolder or Surface, and whether
 * its surface exists yet.
 */
package com.zallarix.sdk.contact.util.camera;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

public interface PreviewSurface
{
	void setListener(PreviewListener listener);
	SurfaceHolder getHolder();
	Surface getSurface();
	View getView();
	boolean isReady(); // 检测surface是否准备好，这点挺重要
}
