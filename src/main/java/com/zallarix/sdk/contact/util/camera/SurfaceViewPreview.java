/*
 * Supplies a full-size SurfaceView as the camera preview and tracks whether its surface exists.
 * The holder callback forwards create, change and destroy events to an optional PreviewListener
 * and sets the ready flag. The flag is true only between surfaceCreated and surfaceDestroyed.
 */
package com.zallarix.sdk.contact.util.camera;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SurfaceViewPreview implements PreviewSurface
{
	private SurfaceView surfaceView;
	private Context context;
	private PreviewListener listener;
	private boolean surfaceReady = false;

	public SurfaceViewPreview(Context context) {
		this.context = context;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		surfaceView = new SurfaceView(context);
		// MATCH_PARENT in both dimensions fills a FrameLayout parent.
		surfaceView.setLayoutParams(params);
		// The callback is registered in the constructor, so events arriving before setListener
		// still update the ready flag.
		surfaceView.getHolder().addCallback(surfaceCallback);
	}

	@Override
	public void setListener(PreviewListener listener) {
		this.listener = listener;
	}

	@Override
	public SurfaceHolder getHolder() {
		return surfaceView.getHolder();
	}

	@Override
	public Surface getSurface() {
		return null;
	}

	@Override
	public View getView() {
		return surfaceView;
	}

	@Override
	public boolean isReady() {
		return surfaceReady;
	}

	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (listener != null) {
				// The listener runs before the flag is set, so isReady still returns false inside
				// onSurfaceCreated.
				listener.onSurfaceCreated();
			}
			surfaceReady = true;
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (listener != null) {
				listener.onSurfaceChanged();
			}
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (listener != null) {
				listener.onSurfaceDestroyed();
			}
			// Likewise, isReady still returns true inside onSurfaceDestroyed.
			surfaceReady = false;
		}
	};
}
