/*
 * RelativeLayout whose children stop receiving touch events once setInterceptEvent(true) is
 * called, because the layout then takes every event itself.
 */
package com.norraVik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 截获所有点击事件的layout
 */
public class CCInterceptTouchLayout extends RelativeLayout {
	private boolean intercept = false; // 是否截获所有点击事件

	public CCInterceptTouchLayout(Context context) {
		super(context);
	}

	public CCInterceptTouchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// False by default, so touches reach the children as usual.
		return intercept;
	}

	public void setInterceptEvent(boolean isIntercept) {
		intercept = isIntercept;
	}
}
