/*
 * Wraps an activity's whole window content so that swipe-from-left gestures can be detected and a
 * left-edge shadow drawn. attachToActivity moves the decor view's first child into this layout and
 * puts this layout into the decor view in its place. Scrollable descendants (ViewPager and
 * WebView) are collected on layout so touch interception can defer to them. computeScroll drives
 * scroller animation on contentView and finishes the activity once an animation ends with
 * shouldFinish set.
 */
package com.norraVik.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.zallarix.iminc.R;

import java.util.LinkedList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {

    private static final String TAG = SwipeBackLayout.class.getSimpleName();

    private Activity activity;
    private View contentView;
    private Drawable shadowDrawable;
    private Scroller scroller;
    private int touchSlop;
    private int width;
    private int downX;
    private int downY;
    private int startX;
    /**
     * Holds the ViewPager and WebView descendants found so far; a touch inside one of their
     * visible rectangles changes how interception decides.
     */
    private List<View> viewPagers = new LinkedList<>();
    private boolean stopIntercept = false;
    private boolean shouldFinish;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
        shadowDrawable = getResources().getDrawable(R.drawable.shadow_left);
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // Reads the theme's window background so the moved content keeps it; an unset attribute
        // yields resource id 0.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final ViewGroup contentView = (ViewGroup) decorView.getChildAt(0);
        contentView.setBackgroundResource(background);
        // The content must leave the decor view before being added here, since a view can have
        // only one parent.
        decorView.removeView(contentView);
        addView(contentView);
        setContentView(contentView);
        decorView.addView(this);
    }

    private void setContentView(View v) {
        // Once attachToActivity has added the view here, its parent is this layout, so contentView
        // refers to this SwipeBackLayout itself.
        contentView = (View) v.getParent();
    }

    public void setIsStopIntercept(boolean isWaitTouchEnd) {
        this.stopIntercept = isWaitTouchEnd;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        View touchedViewPager = findTouchedView(viewPagers, ev);
        // Track the swipe when nothing scrollable is touched, or when a ViewPager is on its first page
        if ((!stopIntercept && touchedViewPager == null)
                || (touchedViewPager instanceof ViewPager && ((ViewPager) touchedViewPager).getCurrentItem() == 0)) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used so the same values can be compared with
                    // getGlobalVisibleRect in findTouchedView.
                    startX = (int) ev.getRawX();
                    downX = startX;
                    downY = (int) ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveX = (int) ev.getRawX() - this.downX;
                    int moveY = (int) ev.getRawY() - this.downY;
                    // Intercepts only a rightward drag beyond touchSlop with vertical drift under
                    // touchSlop; with a slop of 16 px, moving 30 px right and 5 px down returns
                    // true, while 30 px left or 20 px down does not.
                    if (moveX > touchSlop && Math.abs(moveY) < touchSlop) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void collectViewPagers() {
        findViewPagers(viewPagers, this);
    }

    private void findViewPagers(List<View> vpViews, ViewGroup vg) {
        int count = vg.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = vg.getChildAt(i);
            // A ViewPager or WebView is recorded and its children are not searched; every other
            // ViewGroup is searched recursively.
            if (child instanceof ViewPager || child instanceof WebView) {
                vpViews.add(child);
                continue;
            }
            if (child instanceof ViewGroup) {
                findViewPagers(vpViews, (ViewGroup) child);
            }
        }
    }

    private View findTouchedView(List<View> vpViews, MotionEvent event) {
        if (vpViews == null || vpViews.size() == 0) {
            return null;
        }
        Rect showRect = new Rect();
        for (View v : vpViews) {
            // Returns the first collected view whose on-screen visible rectangle contains the raw
            // touch point, or null when none does or the list is empty.
            v.getGlobalVisibleRect(showRect);
            if (showRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                return v;
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Width and the scrollable-view list are refreshed only when the layout bounds changed.
        if (changed) {
            width = getWidth();
            findViewPagers(viewPagers, this);
            Log.i(TAG, "ViewPager size = " + viewPagers.size());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadowDrawable != null && contentView != null) {
            // The shadow fills the strip just left of contentView's left edge, as wide as the
            // drawable's intrinsic width and spanning contentView's top to bottom.
            final int left = contentView.getLeft() - shadowDrawable.getIntrinsicWidth();
            final int right = left + shadowDrawable.getIntrinsicWidth();
            final int top = contentView.getTop();
            final int bottom = contentView.getBottom();
            shadowDrawable.setBounds(left, top, right, bottom);
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns true while an animation runs; each step scrolls the content
        // to the current position and posts a redraw that brings the next step.
        if (scroller.computeScrollOffset()) {
            int currX = scroller.getCurrX();
            contentView.scrollTo(currX, scroller.getCurrY());
            postInvalidate();
            if (scroller.isFinished() && shouldFinish) {
                activity.finish();
            }
        }
    }
}
