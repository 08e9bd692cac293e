/*
 * Hides a floating action button while nested content scrolls one way and brings it back when it
 * scrolls the other way, working as a CoordinatorLayout behavior. onStartNestedScroll opts into
 * vertical scrolls, and onNestedScroll chooses hide or show from the consumed vertical distance.
 * The static animating flag is shared by every instance and keeps a new hide from starting while
 * one is running.
 */
package com.norraVik.misc.memorandum;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior
{
	private static final Interpolator interpolator = new FastOutSlowInInterpolator();
	private static boolean animating = false;

	@Override
	public boolean onStartNestedScroll(CoordinatorLayout p_parentLayout, FloatingActionButton p_floatingAction, View p_directTargetChild, View p_target, int p_axisFlag)
	{
		// Accepts a scroll whose axes equal exactly the vertical flag; any other scroll is left to
		// the superclass.
		return p_axisFlag == ViewCompat.SCROLL_AXIS_VERTICAL  || super.onStartNestedScroll(p_parentLayout, p_floatingAction, p_directTargetChild, p_target, p_axisFlag);
	}

	@Override
	public void onNestedScroll(CoordinatorLayout p_parentLayout, FloatingActionButton p_floatingAction, View p_target, int p_dxConsumed, int p_dyConsumed, int p_dxUnconsumed, int p_dyUnconsumed)
	{
		super.onNestedScroll(p_parentLayout, p_floatingAction, p_target, p_dxConsumed, p_dyConsumed, p_dxUnconsumed, p_dyUnconsumed);
		// A positive dyConsumed hides a visible button unless a hide is already animating, and a
		// negative one shows a button that is not visible; zero does neither.
		if (p_dyConsumed > 0 && animating == false && p_floatingAction.getVisibility() == View.VISIBLE)
			hide(p_floatingAction);
		else if (p_dyConsumed < 0 && p_floatingAction.getVisibility() != View.VISIBLE)
			show(p_floatingAction);
	}

	public static void hide(final FloatingActionButton p_button)
	{
		if (Build.VERSION.SDK_INT >= 14)
		{
			// Slides the button down by its height plus its bottom margin, e.g. 56 + 16 = 72
			// pixels. It is set GONE only when the animation ends, which lets the show branch fire
			// again; below SDK 14 nothing happens.
			ViewCompat.animate(p_button).translationY(p_button.getHeight() + getBottomMargin(p_button)). // ↓这里响应按钮隐藏的动作
			setInterpolator(interpolator).withLayer().setListener(new ViewPropertyAnimatorListener() {
				public void onAnimationCancel(View p_view) {
					animating = false;
				}

				public void onAnimationEnd(View p_view) {
					animating = false;
					p_button.setVisibility(View.GONE);
				}

				public void onAnimationStart(View p_view) {
					animating = true;
				}
			}).start();
		}
	}

	public static void show(final FloatingActionButton p_button)
	{
		p_button.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT >= 14)
			ViewCompat.animate(p_button).translationY(0.0F)
							.					// 这里响应按钮显示的动作
										setInterpolator(interpolator).withLayer().
										setListener(null).start();
	}

	private static int getBottomMargin(View p_v)
	{
		int resMargin;
		ViewGroup.LayoutParams params = p_v.getLayoutParams();
		if (params instanceof ViewGroup.MarginLayoutParams)
			resMargin = ((ViewGroup.MarginLayoutParams) params).bottomMargin;
		else
			resMargin = 0;

		return resMargin;
	}

	/**
	 * CoordinatorLayout builds behaviors named in layout XML through this Context and AttributeSet
	 * constructor.
	 */
	public ScrollAwareFABBehavior(Context p_context, AttributeSet p_attrs)
	{
	}
}
