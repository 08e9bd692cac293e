package com.handmark.pulltorefresh.library;
public class PullToRefreshWebView extends PullToRefreshBase<android.webkit.WebView> { public PullToRefreshWebView(android.content.Context c, android.util.AttributeSet a) { super(c, a); } }
