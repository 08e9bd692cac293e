/*
 * Draws a resource image inline without changing the line height of the surrounding text: getSize
 * reports the paint's own font metrics and the image width, and draw shifts the image vertically
 * from the line bottom.
 */
package com.norraVik.chatMsg.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan
{
	public CenteredImageSpan(Context context, final int resourceId)
	{
		super(context, resourceId);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm)
	{
		Drawable drawable = getDrawable();
		Rect rect = drawable.getBounds();
		if (fm != null)
		{
			Paint.FontMetricsInt pfm = paint.getFontMetricsInt();

			fm.ascent = pfm.ascent;
			fm.descent = pfm.descent;
			fm.top = pfm.top;
			fm.bottom = pfm.bottom;
		}
		return rect.right;
	}

	@Override
	public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float left, int top, int y, int bottom, @NonNull Paint paint)
	{
		Drawable drawable = getDrawable();

		// save and restore keep the translation from carrying over to later drawing on the canvas.
		canvas.save();

		int drawableSize = drawable.getIntrinsicHeight();
		int fontAsent = paint.getFontMetricsInt().ascent;
		int fontDescent = paint.getFontMetricsInt().descent;

		// E.g. bottom 100, bounds bottom 40, intrinsic height 40, ascent -30, descent 8: gap is 60
		// and transY is (40 - 8 - 30) / 2 + 60 = 61.
		int gap = bottom - drawable.getBounds().bottom;
		int transY = (drawableSize - fontDescent + fontAsent) / 2 + gap;
		canvas.translate(left, transY);

		drawable.draw(canvas);
		canvas.restore();
	}
}
