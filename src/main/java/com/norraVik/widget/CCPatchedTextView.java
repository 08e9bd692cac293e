/*
 * TextView that catches ArrayIndexOutOfBoundsException from measuring, setGravity and setText,
 * then retries with the text as a plain String, which drops any spans. It also saves the padding
 * it has after construction and, below Lollipop, adds it back on top of the padding left by
 * setBackgroundResource.
 */
package com.norraVik.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class CCPatchedTextView extends TextView {
	private int[] paddings = null;

	public CCPatchedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		savePadding();
	}

	public CCPatchedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		savePadding();
	}

	public CCPatchedTextView(Context context) {
		super(context);

		savePadding();
	}

	private void savePadding() {
		paddings = new int[4];
		paddings[0] = getPaddingLeft();
		paddings[1] = getPaddingTop();
		paddings[2] = getPaddingRight();
		paddings[3] = getPaddingBottom();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		} catch (ArrayIndexOutOfBoundsException e) {
			// Resetting to plain text removes styled spans before measuring again; an exception
			// from this second attempt is not caught.
			setText(getText().toString());
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void setGravity(int gravity) {
		try {
			super.setGravity(gravity);

		} catch (ArrayIndexOutOfBoundsException e) {
			setText(getText().toString());
			super.setGravity(gravity);
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {

		try {
			super.setText(text, type);
		} catch (ArrayIndexOutOfBoundsException e) {
			// Retries through the one-argument setText with the plain String form, which comes
			// back to this method.
			setText(text.toString());
		}

	}

	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);

		// paddings is still null while the superclass constructor runs, so backgrounds set from
		// XML there are skipped.
		if (paddings != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// Each side gets the saved value added to whatever padding the new background left;
			// for example, a saved left of 8 and a background padding of 4 give 12.
			super.setPadding(getPaddingLeft() + paddings[0], getPaddingTop() + paddings[1], getPaddingRight() + paddings[2], getPaddingBottom() + paddings[3]);
		}
	}

}
