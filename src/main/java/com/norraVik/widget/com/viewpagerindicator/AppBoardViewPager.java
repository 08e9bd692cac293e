package com.norraVik.widget.com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager of the app board at the top of the apps tab, driven by a CirclePageIndicator.
 */
public class AppBoardViewPager extends HackyViewPager {

    public AppBoardViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
