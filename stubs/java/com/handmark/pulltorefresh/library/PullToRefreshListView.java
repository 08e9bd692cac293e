// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library) as this project forked it
// (CCExpListView, setFrictionValue, setEnableRefreshListener, onRefreshComplete(boolean) and the
// loading-layout label methods); no repository serves a jar of it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView view = new ListView(context, null);
        view.setId(android.R.id.list);
        // the list's extras, as the library adds them by default: an empty header row at position 0
        view.addHeaderView(new android.widget.FrameLayout(context), null, false);
        return view;
    }
}
