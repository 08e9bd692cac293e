package com.norraVik.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 横向滚动的列表控件
 *
 * Lays the adapter's rows out from left to right and keeps only the visible ones as children.
 * Dragging and flinging scroll it, scrollTo(x) scrolls smoothly to an offset, and a tap on a row
 * goes to the OnItemClickListener. Rows that leave the view are handed back to getView as
 * convertView.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter = null;

    /** adapter position of child 0 */
    private int firstPosition = 0;
    /** scroll offset of the last layout, and the one the next layout moves to */
    private int currentX = 0;
    private int nextX = 0;
    /** largest offset, known once the last row has been laid out */
    private int maxX = Integer.MAX_VALUE;
    /** left edge of child 0, relative to this view */
    private int displayOffset = 0;
    private boolean dataChanged = false;

    private Scroller scroller = null;
    private GestureDetector gestureDetector = null;
    private final LinkedList<View> recycledViews = new LinkedList<View>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

    private final Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scroller = new Scroller(context);
        this.gestureDetector = new GestureDetector(context, new GestureHandler());
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Rows are not selectable.
     */
    @Override
    public void setSelection(int position) {
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return firstPosition + getChildCount() - 1;
    }

    /**
     * Scrolls smoothly so that the offset x (in pixels from the first row) is at the left edge.
     * Offsets past either end stop at that end.
     */
    public void scrollTo(int x) {
        scroller.startScroll(nextX, 0, x - nextX, 0);
        requestLayout();
    }

    private void reset() {
        removeAllViewsInLayout();
        recycledViews.clear();
        firstPosition = 0;
        currentX = 0;
        nextX = 0;
        displayOffset = 0;
        maxX = Integer.MAX_VALUE;
        scroller.forceFinished(true);
        requestLayout();
    }

    /**
     * With a height that is not fixed, the view takes the height of its first row.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            View child = adapter.getView(0, recycledViews.poll(), this);
            if (child.getLayoutParams() == null) {
                child.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            recycledViews.offer(child);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }

        // On a data change the rows are built again from the start, at the same offset.
        if (dataChanged) {
            int oldX = currentX;
            removeAllViewsInLayout();
            firstPosition = 0;
            currentX = 0;
            displayOffset = 0;
            maxX = Integer.MAX_VALUE;
            nextX = oldX;
            dataChanged = false;
        }

        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        if (nextX <= 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX >= maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }

        int dx = currentX - nextX;
        removeHiddenRows(dx);
        fillRows(dx);
        positionRows(dx);
        currentX = nextX;

        if (!scroller.isFinished()) {
            post(layoutRunnable);
        }
    }

    private void removeHiddenRows(int dx) {
        View child = getChildAt(0);
        while (child != null && child.getRight() + dx <= 0) {
            displayOffset += child.getMeasuredWidth();
            recycledViews.offer(child);
            removeViewInLayout(child);
            firstPosition++;
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            recycledViews.offer(child);
            removeViewInLayout(child);
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void fillRows(int dx) {
        int count = adapter.getCount();

        // rows on the right
        View last = getChildAt(getChildCount() - 1);
        int edge = last != null ? last.getRight() : displayOffset;
        int position = firstPosition + getChildCount();
        while (edge + dx < getWidth() && position < count) {
            View child = adapter.getView(position, recycledViews.poll(), this);
            addAndMeasure(child, -1);
            edge += child.getMeasuredWidth();
            if (position == count - 1) {
                maxX = Math.max(0, currentX + edge - getWidth());
            }
            position++;
        }

        // rows on the left
        View first = getChildAt(0);
        edge = first != null ? first.getLeft() : displayOffset;
        while (edge + dx > 0 && firstPosition > 0) {
            firstPosition--;
            View child = adapter.getView(firstPosition, recycledViews.poll(), this);
            addAndMeasure(child, 0);
            edge -= child.getMeasuredWidth();
            displayOffset -= child.getMeasuredWidth();
        }
    }

    private void addAndMeasure(View child, int index) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, params, true);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.AT_MOST));
    }

    private void positionRows(int dx) {
        if (getChildCount() == 0) {
            return;
        }
        displayOffset += dx;
        int left = displayOffset;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(left, top, left + width, top + child.getMeasuredHeight());
            left += width;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            nextX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                        && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                    int position = firstPosition + i;
                    performItemClick(child, position, adapter.getItemId(position));
                    return true;
                }
            }
            return false;
        }
    }
}
