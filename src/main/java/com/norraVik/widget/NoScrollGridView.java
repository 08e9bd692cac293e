/*
 * GridView that consumes every ACTION_MOVE without dispatching it, so dragging never scrolls the
 * grid while down and up events still reach its items.
 */
package com.norraVik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class NoScrollGridView extends GridView
{
	public NoScrollGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_MOVE)
		{
			return true;
		}

		return super.dispatchTouchEvent(ev);
	}
}
