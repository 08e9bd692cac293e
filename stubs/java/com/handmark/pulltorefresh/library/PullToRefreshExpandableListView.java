package com.handmark.pulltorefresh.library;
public class PullToRefreshExpandableListView extends PullToRefreshBase<android.widget.ExpandableListView> { public PullToRefreshExpandableListView(android.content.Context c, android.util.AttributeSet a) { super(c, a); } }
