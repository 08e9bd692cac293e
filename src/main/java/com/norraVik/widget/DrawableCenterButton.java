/*
 * Centers the left compound drawable and the text together as one block: it measures their
 * combined width, sets right padding for the rest of the width, and moves the canvas by half of
 * that remaining space.
 */
package com.norraVik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class DrawableCenterButton extends Button
{

	public DrawableCenterButton(Context context)
	{
		super(context);
	}

	public DrawableCenterButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DrawableCenterButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Drawable[] drawables = getCompoundDrawables();
		if (drawables != null)
		{
			// 取文字左边的图(0左,1上,2右,3下)
			Drawable drawableLeft = drawables[0];
			if (drawableLeft != null)
			{
				float textWidth = getPaint().measureText(getText().toString());
				int drawablePadding = getCompoundDrawablePadding();
				int drawableWidth = drawableLeft.getIntrinsicWidth();
				float bodyWidth = textWidth + drawableWidth + drawablePadding;

				// Example: width 300, text 100, drawable 24, padding 8 gives a body of 132, right
				// padding 168 and a shift of 84. Any other padding is reset to 0.
				setPadding(0, 0, (int) (getWidth() - bodyWidth), 0);
				canvas.translate((getWidth() - bodyWidth) / 2, 0);
			}
		}
		super.onDraw(canvas);
	}
}
