package com.handmark.pulltorefresh.library;
public class CCExpListView extends android.widget.ExpandableListView { public CCExpListView(android.content.Context c, android.util.AttributeSet a) { super(c, a); } }
