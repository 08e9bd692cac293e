/*
 * TextView that inserts hard line breaks so every line fits the content width, breaking at any
 * character rather than at words. onMeasure keeps the unsplit text, the width it was split for and
 * the result. It splits again only when one of these changes, then puts the split text in before
 * normal measuring.
 */
package com.norraVik.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自动适应换行的textview
 *
 */
public class AutoSplitTextView extends TextView {

	private boolean autoSplitEnabled = true;
	private int lastWidth = 0;
	private String lastText = null;
	private String splitResult = null;

	public AutoSplitTextView(Context context) {
		super(context);
	}

	public AutoSplitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public AutoSplitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAutoSplitEnabled(boolean autoSplitEnabled) {
		this.autoSplitEnabled = autoSplitEnabled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Before the first layout the size is 0, so the first measure pass shows the text unsplit.
		if (getWidth() > 0 && getHeight() > 0 && this.autoSplitEnabled) {
			int contentWidth = getWidth() - this.getPaddingLeft() - this.getPaddingRight();
			String text = getText().toString();
			// The view shows the split of lastText: split the original again, so it reflows to a new width.
			if (text.equals(this.splitResult)) {
				text = lastText;
			}
		
			if (this.lastWidth != contentWidth || lastText == null || !lastText.equals(text) || this.splitResult == null) {

				this.lastWidth = contentWidth;
				lastText = text;
				splitResult = splitToFit(this, text);
			}

			if (!TextUtils.isEmpty(this.splitResult)) {
				this.setText(this.splitResult);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** 
	 * 自动调节换行
	 * @param textView 
	 * @param text 未插入换行的原文本
	 * @return 按控件宽度插入换行后的文本
	 */
	private String splitToFit(TextView textView, String text) {
		Paint paint = textView.getPaint();
		float width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

		// 去掉所有"\r"后逐行处理
		String[] paragraphs = text.replaceAll("\r", "").split("\n");
		StringBuilder builder = new StringBuilder();
		for (String str : paragraphs) {
			float originWidth = paint.measureText(str);
			if (originWidth <= width) {
				builder.append(str);
			} else {
				float sumWidth = 0f;
				// While the running width fits, characters are added; on overflow a newline goes
				// in, the sum resets and i steps back so that character starts the next line.
				// Example: width 100 and 30 px characters: three fit (90), the fourth gives 120
				// and is moved down.
				for (int i = 0; i != str.length(); i++) {
					String value = String.valueOf(str.charAt(i));
					sumWidth += paint.measureText(value);
					if (sumWidth <= width) {
						builder.append(str.charAt(i));
					} else {
						builder.append("\n");
						sumWidth = 0f;
						i--;
					}
				}
			}
			builder.append("\n");
		}

		// 去掉结尾多加的"\n"
		if (!text.endsWith("\n")) {
			builder.deleteCharAt(builder.length() - 1);
		}
		return builder.toString();
	}

}
