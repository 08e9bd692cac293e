package com.norraVik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView placed inside a ScrollView: it measures to the full height of all its rows, so the
 * ScrollView does the scrolling.
 */
public class ListViewForSv extends ListView {
    public ListViewForSv(Context context) {
        super(context);
    }

    public ListViewForSv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewForSv(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
