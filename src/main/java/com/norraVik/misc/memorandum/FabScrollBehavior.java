/*
 * Hides a floating action button by sliding it down past the bottom edge when a nested scroll in
 * its CoordinatorLayout moves content down, and slides it back when content moves up. The scroll
 * callbacks pass straight to handleNestedScroll, which picks hide or show from the sign of
 * dyConsumed and the button's visibility. hide and show are static so other code can drive the
 * same animations. A static flag, shared by every instance and caller, marks a running hide so
 * that repeated scroll events don't restart it.
 */
package com.norraVik.misc.memorandum;

import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 *  可以让 fab 跟随 recycler view 的滚动而隐藏或显示
 */
public class FabScrollBehavior extends FloatingActionButton.Behavior {
    /**
     * Fast-out-slow-in easing is used by both hide and show, so the two animations mirror each
     * other.
     */
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    /**
     * True only while hide's animation runs, between its start and its end or cancel callback.
     * Without it, every small downward scroll would restart the hide animation.
     */
    private static boolean mIsAnimatingOut = false;


    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                               View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        handleNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Ensure we react to vertical scrolling
        return shouldStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    /**
     * Accepts the scroll when the axes value is exactly vertical, and otherwise falls back to the
     * parent's answer. A combined horizontal-and-vertical value is not equal to
     * SCROLL_AXIS_VERTICAL, so it goes to the parent.
     */
    public boolean shouldStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                                           View directTargetChild, View target, int nestedScrollAxes) {
        // Ensure we react to vertical scrolling
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL ||
                super.onStartNestedScroll(coordinatorLayout, child, directTargetChild,
                        target, nestedScrollAxes);
    }

    public void handleNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                                   View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // The hide branch is skipped while a hide is in progress. The show branch needs only that
        // the button is not VISIBLE, which is the state hide's end callback leaves.
        if (dyConsumed > 0 && !mIsAnimatingOut && child.getVisibility() == View.VISIBLE) {
            // User scrolled down and the FAB is currently visible -> hide the FAB
            hide(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            // User scrolled up and the FAB is currently not visible -> show the FAB
            show(child);
        }
    }

    /**
     * Hide the button move the button off the screen
     *
     */
    public static void hide(final FloatingActionButton button) {
        // Below API 14 neither branch animates, so hide leaves the button in place.
        if (Build.VERSION.SDK_INT >= 14) {
            // Translating by height plus bottom margin moves the button wholly past its resting
            // spot. For example, a 56 px button with a 16 px margin moves down 72 px.
            ViewCompat.animate(button).translationY(button.getHeight() + getBottomMargin(button))
                    .setInterpolator(INTERPOLATOR).withLayer()
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            mIsAnimatingOut = true;
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            mIsAnimatingOut = false;
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            mIsAnimatingOut = false;
                            // INVISIBLE keeps the button's layout slot, so show only has to reset
                            // the translation.
                            button.setVisibility(View.INVISIBLE);
                        }
                    }).start();
        }
    }

    /**
     * Move up the button, and Show the fab
     */
    public static void show(FloatingActionButton button) {
        // The button must become VISIBLE first, since hide left it INVISIBLE.
        button.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= 14) {
            // Clearing the listener keeps hide's end callback, which sets INVISIBLE, from running
            // when this slide-in ends.
            ViewCompat.animate(button).translationY(0)
                    .setInterpolator(INTERPOLATOR).withLayer()
                    .setListener(null)
                    .start();
        }
    }

    /**
     * Returns the bottom margin when the layout params carry margins, and 0 otherwise.
     */
    private static int getBottomMargin(View v) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        return (params instanceof ViewGroup.MarginLayoutParams)
                ? ((ViewGroup.MarginLayoutParams) params).bottomMargin
                : 0;
    }
}
