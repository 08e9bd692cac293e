package com.handmark.pulltorefresh.library;
public class PullToRefreshGridView extends PullToRefreshBase<android.widget.GridView> { public PullToRefreshGridView(android.content.Context c, android.util.AttributeSet a) { super(c, a); } }
