/*
 * Cuts the text to maxLines and ends it with "..." by measuring it itself instead of using the
 * platform ellipsize. Text changes and setMaxLines raise needsUpdate; the next onDraw measures
 * sourceText with a StaticLayout at the content width, swaps in the shortened text and clears the
 * flag before drawing.
 */
package com.norraVik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class CCEllipszingTextView extends TextView {
	private boolean needsUpdate;
	private int maxLines;
	private float lineSpacingAdd;
	private float lineSpacingMultiplier;
	private String sourceText;

	public CCEllipszingTextView(Context context) {
		super(context);
		// If nothing set maxLines during the superclass constructor it is still 0, so it falls
		// back to one line.
		if (maxLines == 0) maxLines = 1;
	}

	public CCEllipszingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (maxLines == 0) maxLines = 1;
	}

	public CCEllipszingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (maxLines == 0) maxLines = 1;
	}

	@Override
	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);
		this.maxLines = maxlines;
		this.needsUpdate = true;
	}

	/**
	 * Left empty so the platform never ellipsizes; ellipsize() does all the cutting.
	 */
	@Override
	public void setEllipsize(TextUtils.TruncateAt where) {
	}

	@Override
	public void setLineSpacing(float add, float mult) {
		this.lineSpacingAdd = add;
		lineSpacingMultiplier = mult;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		// Only a real change of content marks the view dirty, so setting the same string again
		// causes no new measuring.
		if (sourceText == null || !sourceText.equals(text.toString())) {
			sourceText = text.toString();
			needsUpdate = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (needsUpdate) {
			ellipsize();
			// ellipsize() calls setText, which raises needsUpdate again through onTextChanged;
			// clearing it after the call keeps the shortened text from being cut again on the next
			// draw.
			needsUpdate = false;
		}
		super.onDraw(canvas);
	}

	private void ellipsize() {
		Layout layout = buildLayout(sourceText);
		if (layout.getLineCount() > maxLines) {
			final String ellipsis = "...";
			String str = "";
			int line = 0;
			// With maxLines 3, the first two measured lines are copied whole, each followed by a
			// newline, and only the third is shortened.
			while (line < maxLines - 1) {
				str += sourceText.substring(layout.getLineStart(line), layout.getLineEnd(line)) + "\n";
				line++;
			}

			// looking for shorten text
			int start = layout.getLineStart(maxLines - 1);
			int end = layout.getLineEnd(maxLines - 1);

			// Drops one character at a time from the end of the last allowed line until it plus
			// "..." fits on one line; if not even "..." alone fits, "..." is appended anyway.
			for (int i = end; i >= start; i--) {
				String newtext = sourceText.substring(start, i) + ellipsis;
				if (buildLayout(newtext).getLineCount() == 1) {
					str += newtext;
					break;
				}
				if (i == start) str += ellipsis;
			}
			// After this, sourceText holds the shortened text.
			this.setText(str);
		}
	}

	private Layout buildLayout(String text) {
		return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingAdd, false);
	}

}
