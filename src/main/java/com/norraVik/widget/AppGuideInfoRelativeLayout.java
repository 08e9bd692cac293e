/*
 * RelativeLayout whose children are drawn inside a path with rounded top corners and square bottom
 * corners. dispatchDraw clips the canvas to a cached path that is rebuilt only when the size
 * changes. On API levels 11 to 17 the view draws on a software layer, and the first clipping
 * failure turns clipping off for good.
 */
package com.norraVik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class AppGuideInfoRelativeLayout extends RelativeLayout {
	private int cachedWidth = 0;
	private int cachedHeight = 0;
	private Path cachedPath = null;
	private boolean clipEnabled = true;

	public AppGuideInfoRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applySoftwareLayer();
	}

	public AppGuideInfoRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		applySoftwareLayer();
	}

	public AppGuideInfoRelativeLayout(Context context) {
		super(context);
		applySoftwareLayer();
	}

	private void applySoftwareLayer() {
		// Canvas.clipPath is not supported by the hardware renderer before API 18, so levels 11
		// through 17 fall back to software drawing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	private Path getRoundRectPath(int width, int height) {
		if (cachedPath != null && cachedWidth == width && cachedHeight == height) {
			return cachedPath;
		} else {
			cachedWidth = width;
			cachedHeight = height;
			cachedPath = new Path();
			// Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left in that
			// order, so only the two top corners are rounded, by 7 px.
			cachedPath.addRoundRect(new RectF(0, 0, cachedWidth, cachedHeight), new float[] { 7f, 7f, 7f, 7f, 0f, 0f, 0f, 0f }, Path.Direction.CW);
			return cachedPath;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();

		if (clipEnabled) {
			try {
				canvas.clipPath(this.getRoundRectPath(width, height));
			} catch (UnsupportedOperationException e) {
				// Staying false after one failure means later frames draw unclipped instead of
				// throwing again.
				clipEnabled = false;
			}
		}

		super.dispatchDraw(canvas);
	}

}
