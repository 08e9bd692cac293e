/*
 * TextView that, on the first draw after its valid flag is cleared, lays out each string in a list
 * at the content width and passes the largest line count, capped at 6, to a listener.
 * setLineSpacing does not call super; it only stores the values used by these measuring layouts.
 */
package com.norraVik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

public class AppGuideInfoTextView extends TextView {
	private boolean lineCountValid = true;
	private List<String> texts = null;
	private float spacingAdd = 0.0f;
	private float spacingMultiplier = 0.0f;
	private OnLineCountListener lineCountListener = null;

	@Override
	public void setLineSpacing(float add, float multi) {
		spacingAdd = add;
		spacingMultiplier = multi;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		this.measureLineCount();
		super.onDraw(canvas);
	}

	private void measureLineCount() {
		if (this.lineCountValid) {
			return;
		}

		// The flag is set before the work, so the measurement runs once per invalidation even when
		// the list is empty and no callback fires.
		this.lineCountValid = true;
		if (texts == null || texts.size() == 0) {
			return;
		}

		int lineCount = 0;
		Layout layout = null;
		for (String text : texts) {
			layout = this.createLayout(text);
			// Example: strings needing 2, 4 and 3 lines report 4; a string reaching 6 or more ends
			// the loop and reports 6.
			if (lineCount < layout.getLineCount()) {
				lineCount = layout.getLineCount();
				if (lineCount >= 6) {
					lineCount = 6;
					break;
				}
			}
		}

		if (this.lineCountListener != null) {
			this.lineCountListener.onLineCount(lineCount);
		}
	}

	private Layout createLayout(String text) {
		// Uses the view's own paint and its width minus horizontal padding, so the line breaks
		// match the drawn text.
		return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, this.spacingMultiplier, this.spacingAdd, false);
	}

	public AppGuideInfoTextView(Context context) {
		super(context);
	}

	public AppGuideInfoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AppGuideInfoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	interface OnLineCountListener {
		abstract void onLineCount(int arg0);
	}

}
