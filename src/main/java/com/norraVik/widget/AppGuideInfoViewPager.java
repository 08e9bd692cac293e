/*
 * ViewPager subclass that only adds the two standard view constructors, each passing to ViewPager,
 * with no measuring, drawing or touch changes.
 */
package com.norraVik.widget;

import android.content.Context;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AppGuideInfoViewPager extends ViewPager {

	private int cachedWidth = 0;
	private int cachedHeight = 0;
	private Path clipPath = null;

	public AppGuideInfoViewPager(Context context) {
		super(context);

	}

	public AppGuideInfoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
