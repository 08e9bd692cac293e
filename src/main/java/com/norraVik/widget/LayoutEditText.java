/*
 * A labelled input field: the inflated layout holds an intro TextView and an EditText, and their
 * intro text, hint and initial text come from XML attributes. Inflation must come before
 * applyAttributes, which finds the children by id.
 */
package com.norraVik.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.zallarix.iminc.AppAttrs;

@SuppressLint("Recycle")
/**
 *
 * 通用样式设置 编辑框
 *
 */
public class LayoutEditText extends RelativeLayout {
	/** The resource id of the edit text layout */
	private final int layoutResId = R.layout.layout_edittext;

	/*********************** view ********************/
	/** The root relative layout */
	private RelativeLayout rootLayout = null;
    /** The textview - for intro text */
    private TextView introView = null;
	/** The edittext - for input */
	private EditText editText = null;

	public LayoutEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(this.layoutResId, this);

		// Shares the layoutItem styleable with LayoutSwitchButton. Here index 0 is the intro text,
		// 2 the hint and 3 the initial text; index 1 is not read.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.layoutItem);

		applyAttributes(typedArray);
		typedArray.recycle();

	}
	/**
	 * Apply attributes to the child views
	 * @param typedArray
	 */
	private void applyAttributes(TypedArray typedArray) {
		rootLayout = (RelativeLayout) findViewById(R.id.rl);
		introView = (TextView) findViewById(R.id.tv);
		editText = (EditText) findViewById(R.id.et);

		// getString returns null for an absent attribute, which these views show as empty text.
		setIntroText(typedArray.getString(0));
		setHint(typedArray.getString(2));
		setText(typedArray.getString(3));
	}

	private void setIntroText(String s) {
		introView.setText(s);
	}
	private void setHint(String s) {
		editText.setHint(s);
	}
	private void setText(String s) {
		editText.setText(s);
	}

	/**
	 * Adds a watcher rather than replacing one, so repeated calls stack watchers.
	 */
	public void setOnTextChangedListener(TextWatcher textWatcher){
		editText.addTextChangedListener(textWatcher);
	}

	public String getText(){
		return editText.getText().toString();
	}
}
