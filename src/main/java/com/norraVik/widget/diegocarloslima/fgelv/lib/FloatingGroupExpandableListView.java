package com.norraVik.widget.diegocarloslima.fgelv.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Expandable list whose top group header stays pinned while its children scroll under it, pushed
 * up by the next group header. A tap on the pinned header collapses or expands that group.
 */
public class FloatingGroupExpandableListView extends ExpandableListView {
    private WrapperExpandableListAdapter adapter;
    private View floatingView;
    private int floatingGroup = -1;
    private int floatingOffset;
    private boolean floatingTouch;

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        if (adapter != null && !(adapter instanceof WrapperExpandableListAdapter)) {
            throw new IllegalArgumentException("The adapter must be a WrapperExpandableListAdapter");
        }
        this.adapter = (WrapperExpandableListAdapter) adapter;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        floatingGroup = -1;
        if (adapter == null || getChildCount() == 0) {
            return;
        }
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(packed);
        if (group < 0 || !isGroupExpanded(group)) {
            return;
        }
        floatingView = adapter.getGroupView(group, true, floatingView, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        floatingView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = floatingView.getMeasuredHeight();
        floatingView.layout(0, 0, width, height);
        floatingOffset = 0;
        int nextGroupFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
        int nextIndex = nextGroupFlat - getFirstVisiblePosition();
        if (group + 1 < adapter.getGroupCount() && nextIndex >= 0 && nextIndex < getChildCount()) {
            floatingOffset = Math.min(0, getChildAt(nextIndex).getTop() - height);
        }
        floatingGroup = group;
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + floatingOffset);
        floatingView.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            floatingTouch = hitsFloating(ev);
            if (floatingTouch) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (floatingTouch && hitsFloating(ev)) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                int group = floatingGroup;
                collapseGroup(group);
                setSelectedGroup(group);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean hitsFloating(MotionEvent ev) {
        return floatingGroup >= 0 && floatingView != null
                && ev.getY() < getPaddingTop() + floatingOffset + floatingView.getHeight();
    }
}
