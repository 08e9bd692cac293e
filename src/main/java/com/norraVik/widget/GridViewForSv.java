/*
 * A GridView that measures its whole content height so it can sit inside a scrolling parent
 * instead of scrolling on its own.
 */
package com.norraVik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewForSv extends GridView {

	public GridViewForSv(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewForSv(Context context) {
		super(context);
	}

	public GridViewForSv(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不受限，以便在滚动容器中完整展开
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// A MeasureSpec keeps its mode in the top two bits, so the size Integer.MAX_VALUE >> 2
		// fits in the remaining bits and acts as an effectively unlimited AT_MOST bound.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
