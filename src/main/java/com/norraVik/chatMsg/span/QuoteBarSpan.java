/*
 * Quote span that indents every line by 10dp and paints a 2dp blue bar at the left, with the
 * span's color filling the rest of each line out to the canvas edge.
 */
package com.norraVik.chatMsg.span;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.QuoteSpan;

import com.norraVik.misc.ScreenInfo;

@SuppressLint("Recycle")
public class QuoteBarSpan extends QuoteSpan {
	private int marginPx = 5;
	private int barWidthPx = 2;

	/**
	 * c is the fill color handed to QuoteSpan and read back through getColor when drawing.
	 */
	public QuoteBarSpan(Context context, int c) {
		super(c);
		this.marginPx = ScreenInfo.dipToPx(10, context);
		this.barWidthPx = ScreenInfo.dipToPx(2, context);
	}

	@Override
	public int getLeadingMargin(boolean first) {
		return marginPx;
	}

	@Override
	public void drawLeadingMargin(Canvas canvas, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {

		// The shared paint's style and color are saved here and restored at the end, so text drawn
		// afterwards keeps its own settings.
		Paint.Style style = p.getStyle();
		int oldcolor = p.getColor();

		p.setStyle(Paint.Style.FILL);
		p.setColor(0xFF1890F8);
		canvas.drawRect(x, top, x + barWidthPx, bottom, p);

		p.setColor(this.getColor());
		// The fill reaches 2px below the line bottom, overlapping the top of the next line.
		canvas.drawRect(x + barWidthPx, top, canvas.getWidth(), bottom + 2, p);

		p.setStyle(style);
		p.setColor(oldcolor);
	}
}
