/*
 * Colors its text with the constructor's color; updateDrawState skips the base class's version and
 * only sets that color on the paint.
 */
package com.norraVik.chatMsg.span;

import android.text.TextPaint;
import android.view.View;

import com.norraVik.core.MainApp;

public class ColorClickableSpan extends BaseClickSpan
{
	private int color = 0;

	public ColorClickableSpan(MainApp app, int color)
	{
		super(app);
		this.color = color;
	}

	@Override
	public void updateDrawState(TextPaint ds)
	{
		ds.setColor(this.color);
	}

	@Override
	public void onClick(View view)
	{
	}
}
