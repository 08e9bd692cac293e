/*
 * Wraps a bitmap as an inline text drawable; the constructor builds one BitmapDrawable and
 * getDrawable returns that same instance on every call.
 */
package com.norraVik.chatMsg.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public class BitmapSpan extends DynamicDrawableSpan
{
	private BitmapDrawable drawable;

	public BitmapSpan(Context context, Bitmap b, int verticalAlignment)
	{
		super(verticalAlignment);
		drawable = context != null ? new BitmapDrawable(context.getResources(), b) : new BitmapDrawable(b);
		int intrinsicWidth = drawable.getIntrinsicWidth();
		int intrinsicHeight = drawable.getIntrinsicHeight();

		// Negative intrinsic sizes, as with a null bitmap, are clamped to 0, so the bounds form an
		// empty box.
		if (intrinsicWidth <= 0)
		{
			intrinsicWidth = 0;
		}
		if (intrinsicHeight <= 0)
		{
			intrinsicHeight = 0;
		}

		drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
	}

	@Override
	public Drawable getDrawable()
	{
		return drawable;
	}
}
