/*
 * Builds a form row with an intro label and an editable field; the styled attributes set the
 * label, hint and initial text, and the methods pass through to the inner EditText.
 */
package com.norraVik.widget.form;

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
import com.zallarix.iminc.res.StyleableAttrs;

@SuppressLint("Recycle")
public class EditTextItem extends RelativeLayout
{
	private TextView titleView = null;
	private EditText edit = null;
	public EditTextItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_edit_text, this);
		TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.layoutItem);
		readAttributes(ta);
		ta.recycle();
	}
	
	private void readAttributes(TypedArray ta)
	{
		titleView = (TextView) findViewById(R.id.tv);
		edit = (EditText) findViewById(R.id.et);
		// Reads layoutItem indexes 0, 2 and 3 for label, hint and text; the lookups above depend
		// on the inflate done in the constructor.
		setIntroText(ta.getString(0));
		setHint(ta.getString(2));
		setText(ta.getString(3));
	}
	
	public void setIntroText(String text)
	{
		titleView.setText(text);
	}
	
	public void setHint(String hint)
	{
		edit.setHint(hint);
	}
	
	public void setText(String str)
	{
		edit.setText(str);
	}
	
	public void setOnTextChangedListener(TextWatcher listener)
	{
		// Adds rather than replaces, so each call stacks another watcher on the field.
		edit.addTextChangedListener(listener);
	}
	
	public String getText()
	{
		return edit.getText().toString();
	}
	
	public void setSelection(String text)
	{
		// Puts the caret at the given string's length, e.g. after setText(s) pass s to move it to
		// the end; a string longer than the field's text makes EditText throw.
		edit.setSelection(text.length());
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		// Only the inner EditText changes state; the row's own enabled flag is not touched.
		edit.setEnabled(enabled);
	}
}
