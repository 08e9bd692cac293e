/*
 * Puts an animated GIF inline: an empty BitmapDrawable only carries the GifView's scaled size for
 * layout, while draw moves the canvas to the span's slot and has the GifView advance one frame and
 * draw itself on each call.
 */
package com.norraVik.chatMsg.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import com.norraVik.widget.GifView;

public class GifSpan extends DynamicDrawableSpan
{

	private Drawable drawable = null;
	private GifView gifView = null;
	private int height = 0;

	public GifSpan(GifView gifView)
	{
		super(ALIGN_BOTTOM);
		this.gifView = gifView;
		drawable = new BitmapDrawable();
		int width = gifView.getScaledWidth();
		int height = gifView.getScaledHeight();

		if (width <= 0)
		{
			width = 0;
		}
		if (height <= 0)
		{
			height = 0;
		}

		drawable.setBounds(0, 0, width, height);
		this.height = height;
	}

	@Override
	public Drawable getDrawable()
	{
		return drawable;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
	{
		// transY puts the image's bottom on the line bottom; e.g. bottom 120 with height 50 draws
		// from y 70.
		int transY = bottom - height;
		if (this.mVerticalAlignment == ALIGN_BASELINE)
		{
			transY -= paint.getFontMetricsInt().descent;
		}
		canvas.save();
		canvas.translate(x, transY);
		gifView.advanceFrame();
		gifView.draw(canvas);
		canvas.restore();
	}
}
