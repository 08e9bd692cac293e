/*
 * Reserves an empty 25dp by 25dp square inline in text: it reports its size to the layout and
 * draws nothing.
 */
package com.norraVik.chatMsg.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.norraVik.misc.ScreenInfo;

public class BlankSpan extends ReplacementSpan {

	private int width = 0;
	private int height = 0;

	public BlankSpan(Context context) {
		super();

		width = ScreenInfo.dipToPx(25, context);
		height = ScreenInfo.dipToPx(25, context);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// fm may be null; when given, the ascent is set to the full height and descent and bottom
		// to 0, so the blank space sits wholly above the baseline.
		if (null != fm) {
			fm.ascent = -height;
			fm.descent = 0;
			fm.bottom = 0;
		}

		return width;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		// nothing
	}

}
