// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library) as this project forked it
// (CCExpListView, setFrictionValue, setEnableRefreshListener, onRefreshComplete(boolean) and the
// loading-layout label methods); no repository serves a jar of it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/** The fork's expandable list: drawing can be held off while rows are rebuilt and the position restored. */
public class CCExpListView extends ExpandableListView {
    private boolean drawDisabled;

    public CCExpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisableDraw() {
        drawDisabled = true;
    }

    public void setEnableDraw() {
        drawDisabled = false;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!drawDisabled) {
            super.dispatchDraw(canvas);
        }
    }

    /** Drops the adapter and listeners so nothing outlives the screen. */
    public void releaseAllResource() {
        setOnScrollListener(null);
        setOnGroupClickListener(null);
        setOnChildClickListener(null);
        setAdapter((android.widget.ExpandableListAdapter) null);
    }
}
