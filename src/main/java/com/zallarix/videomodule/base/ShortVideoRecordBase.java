/*
 * Base for recorders that stores the context and container, creates an audio focus helper, and
 * waits for the container's first pre-draw pass to capture its laid-out size. Subclasses receive
 * onLayoutReady once layoutWidth and layoutHeight are set.
 */
package com.zallarix.videomodule.base;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zallarix.videomodule.camera.AudioFocusHelper;
import com.zallarix.videomodule.camera.LogUtil;

/** 用于视频录制 */
public abstract class ShortVideoRecordBase {

	protected Context context = null;
	protected ViewGroup container = null;
	protected int layoutWidth;
	protected int layoutHeight;

	protected AudioFocusHelper audioFocus = null;

	/**
	 * 回调 布局准备好了..
	 */
	protected abstract void onLayoutReady();

	ShortVideoRecordBase(Context context, ViewGroup container) {
		super();
		this.context = context;
		this.container = container;
		audioFocus = new AudioFocusHelper(context);

		container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Removing the listener first makes this run only once; returning false then
				// cancels that single draw pass.
				ShortVideoRecordBase.this.container.getViewTreeObserver().removeOnPreDrawListener(this);
				layoutWidth = ShortVideoRecordBase.this.container.getWidth();
				layoutHeight = ShortVideoRecordBase.this.container.getHeight();
				LogUtil.logInfo("SHORT_VIDEO", "ShortVideoRecordBase(onPreDraw) : mLayoutWidth=" + layoutWidth + ",mLayoutHeight="
						+ layoutHeight);
				// Runs during a later draw pass rather than inside the constructor, so subclass
				// fields are already initialised.
				onLayoutReady();
				return false;
			}
		});
	}

}
