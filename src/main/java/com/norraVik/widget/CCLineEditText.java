/*
 * EditText that draws a 1.5dp line, white at first, under its last text line and sets fixed dp
 * padding at construction; setLineColor recolors the line.
 */
package com.norraVik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zallarix.iminc.R;

/**
 * 编辑框增加下划线
 */

public class CCLineEditText extends EditText {
	private Context context = null;
	private Paint mPaint = null;

	public CCLineEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public CCLineEditText(Context context) {
		this(context, null);
	}

	public CCLineEditText(Context context, AttributeSet attrs) {
		// Passes the platform editTextStyle so instances made from code or XML keep the normal
		// EditText look.
		this(context, attrs, android.R.attr.editTextStyle);
	}

	private void init(Context context) {
		this.context = context;

		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(dpToPx(1.5f));
		mPaint.setColor(context.getResources().getColor(R.color.white));
		mPaint.setAntiAlias(true);
		// Replaces any padding from XML or style, because init runs after the superclass
		// constructor.
		this.setPadding((int) dpToPx(7f), (int) dpToPx(5f), (int) dpToPx(7f), (int) dpToPx(5f));
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The line's y is line height times line count plus bottom padding; for example, two lines
		// of 40px with 10px padding put it at 90px.
		int lineInterval = getLineHeight() * getLineCount() + getPaddingBottom();
		canvas.drawLine(0, lineInterval, getWidth(), lineInterval, mPaint);
	}

	/**
	 * dp到px的转换
	 */
	private float dpToPx(float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 so the int casts round to nearest; for example, 7dp at density 2 gives 14.5,
		// which the padding cast turns into 14.
		return dpValue * scale + 0.5f;
	}

	public void setLineColor(int color) {
		mPaint.setColor(color);
	}
}
