/*
 * A SwipeRefreshLayout that refuses to start nested scrolling while a refresh is showing. The
 * child's nested scroll then does not reach the layout's pull handling during a refresh, and
 * otherwise the parent class decides.
 */
package com.zallarix.sdk.contact.view.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerViewRefreshLayout extends SwipeRefreshLayout {

    public RecyclerViewRefreshLayout(Context context) {
        super(context);
    }

    public RecyclerViewRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return !isRefreshing() && super.onStartNestedScroll(child, target, nestedScrollAxes);
    }
}
