/*
 * Shows a focus indicator. showFocusAt places it centered on a touch point with a focusing image
 * and animation, and showFocused or showFocusFailed swap in a result image. Each call cancels any
 * pending hide on the shared Handler and schedules a new one, so the most recent call decides when
 * the view disappears.
 */
package com.zallarix.videomodule.recordViewGroup;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zallarix.videomodule.R2;

public class FocusImageView extends ImageView {
	private Handler handler = new Handler();
	private Animation focusAnimation;
	
	public FocusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		focusAnimation = AnimationUtils.loadAnimation(getContext(), R2.AnimRes.focusview_show);
	}
	
	/**
	 * Only this constructor starts the view hidden; the attribute constructor keeps the visibility
	 * it was given.
	 */
	public FocusImageView(Context context) {
		super(context);
		setVisibility(GONE);
		focusAnimation = AnimationUtils.loadAnimation(getContext(), R2.AnimRes.focusview_show);
	}
	
	/**
	 * 显示聚焦图标
	 */
	public void showFocusAt(int x, int y) {
		setVisibility(VISIBLE);
		
		//显示在点击的位置
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
		// The layout params must be margin-based, or the cast above throws ClassCastException.
		// Centering uses the measured size: for a 60 by 60 icon and a touch at (200, 300), the
		// margins become top 270 and left 170. Before the first measure the size is 0, so the
		// icon's top-left corner sits on the point.
		layoutParams.topMargin = y - getMeasuredHeight() / 2;
		layoutParams.leftMargin = x - getMeasuredWidth() / 2;
		setLayoutParams(layoutParams);
		setBackgroundResource(R2.DrawableRes.focus_focusing);
		startAnimation(focusAnimation);
		handler.removeCallbacksAndMessages(null);
		// The view hides after 3.5 s unless a later call replaces this timer; the result images
		// hide after 1 s.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setVisibility(GONE);
			}
		}, 3500);
	}

	/**
	 * 显示聚焦完成
	 */
	public void showFocused() {
		setVisibility(VISIBLE);
		setBackgroundResource(R2.DrawableRes.focus_focused);
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setVisibility(GONE);
			}
		}, 1000);
	}
	
	/**
	 * 显示聚焦失败
	 */
	public void showFocusFailed() {
		setVisibility(VISIBLE);
		setBackgroundResource(R2.DrawableRes.focus_focus_failed);
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setVisibility(GONE);
			}
		}, 1000);
	}
}
