/*
 * GridView for use inside a scrolling parent: it measures itself at the height of all its rows
 * instead of scrolling, and can pass touches that land on no item to a listener.
 */
package com.norraVik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 自定义gridview控件，用于在ScrollView下自适应设置gridview高度显示
 */
public class AdjustHeightGridView extends GridView {

	public AdjustHeightGridView(Context context) {
		super(context);
	}

	public AdjustHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdjustHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 still fits the size bits of a MeasureSpec, and AT_MOST with that
		// bound lets GridView report the full height of every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	private OnTouchBlankPositionListener blankPositionListener = null;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (blankPositionListener == null) {
			return super.onTouchEvent(ev);
		}

		if (!isEnabled()) {
			return isClickable() || isLongClickable();
		}
		int index = this.pointToPosition((int) ev.getX(), (int) ev.getY());
		// pointToPosition gives -1 for a point on no item; the base handler still runs so press
		// state stays consistent, but the listener's result decides whether the event is consumed.
		if (index == -1) {
			super.onTouchEvent(ev);
			return blankPositionListener.onBlankTouch(ev.getActionMasked());
		} else {
			return super.onTouchEvent(ev);
		}
	}

	public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
		blankPositionListener = listener;
	}

	public interface OnTouchBlankPositionListener {
		abstract boolean onBlankTouch(int ev);
	}
}
