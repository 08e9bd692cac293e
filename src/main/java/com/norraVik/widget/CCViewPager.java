/*
 * ViewPager whose swiping is switched off with setEnabled(false). Touch handling and interception
 * then both return false, so the pager neither moves nor takes touches from its children.
 */
package com.norraVik.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CCViewPager extends ViewPager {
	private boolean pagingEnabled = true;

	public CCViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CCViewPager(Context context) {
		super(context);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		pagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return (pagingEnabled ? super.onTouchEvent(event) : false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		return (pagingEnabled ? super.onInterceptTouchEvent(ev) : false);
	}
}
