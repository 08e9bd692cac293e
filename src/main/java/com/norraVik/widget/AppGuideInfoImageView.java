/*
 * ImageView subclass that adds nothing beyond the three standard view constructors, each passing
 * straight to ImageView.
 */
package com.norraVik.widget;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AppGuideInfoImageView extends ImageView {
	private int cachedWidth = 0;
	private int cachedHeight = 0;
	private Path clipPath = null;

	public AppGuideInfoImageView(Context context) {
		super(context);
	}

	public AppGuideInfoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AppGuideInfoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
