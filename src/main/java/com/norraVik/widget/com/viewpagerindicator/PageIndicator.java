/*
 * Contract for a page-change listener that binds to a HackyViewPager and also takes a separate
 * listener.
 */
package com.norraVik.widget.com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	// 设置ViewPage
	void setViewPager(HackyViewPager view);
	
	// 设置监听者
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
