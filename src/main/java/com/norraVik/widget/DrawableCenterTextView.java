/*
 * Centers the text and its left or right compound drawable as one block by moving the canvas by
 * half of the width left over. When both drawables exist, only the left one is measured.
 */
package com.norraVik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class DrawableCenterTextView extends AppCompatTextView
{
	public DrawableCenterTextView(Context context)
	{
		this(context, null);
	}
	
	public DrawableCenterTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Drawable[] drawableLeft = getCompoundDrawables();
		Drawable drawableLeftV = drawableLeft[0];
		Drawable drawableRight = drawableLeft[2];

		// 取文字左边的图(0左,1上,2右,3下)
		if (drawableLeftV != null || drawableRight != null)
		{
			float textWidth = getPaint().measureText(getText().toString());
			int drawablePadding = getCompoundDrawablePadding();
			float bodyWidth;

			if(drawableLeftV != null) {
				int drawableWidth = drawableLeftV.getIntrinsicWidth();
				bodyWidth = drawableWidth + (drawablePadding + textWidth);
			} else {
				int drawableWidth = drawableRight.getIntrinsicWidth();
				bodyWidth = drawableWidth + (drawablePadding + textWidth);
				// Right padding is set only when there is a right drawable. Example: width 300,
				// body 132 gives padding 168 and a shift of 84.
				setPadding(0, 0, (int) (getWidth() - bodyWidth), 0);
			}

			canvas.translate((getWidth() - bodyWidth) / 2, 0);

		}
		super.onDraw(canvas);
	}
}
