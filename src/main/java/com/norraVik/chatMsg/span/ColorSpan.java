/*
 * Clickable span that paints its text in a fixed color and, when a listener was given, clears the
 * TextView highlight and passes clicks to it; with no listener a click does nothing.
 */
package com.norraVik.chatMsg.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class ColorSpan extends ClickableSpan{

	private int color;
	private OnSpanClickListener listener = null;
	
	/**
	 * 构造函数
	 * @param color
	 * @param listener 点击事件监听器
	 */
	public ColorSpan(int color, OnSpanClickListener listener) {
		super();
		
		this.color = color;
		this.listener = listener;
	}
	
	/**
	 * 构造函数
	 * @param color
	 */
	public ColorSpan(int color) {
		this(color, null);
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		// super is not called, so ClickableSpan's default link color and underline are not
		// applied.
		ds.setColor(color);
	}

	@Override
	public void onClick(View widget) {
		if (listener != null) {
			((TextView) widget).setHighlightColor(0);
			listener.onSpanClick(widget);
		}
	}

}
