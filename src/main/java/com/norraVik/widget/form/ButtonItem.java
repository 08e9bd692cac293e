/*
 * Builds a form row from a layout: a title plus a button whose text, click handling and enabled
 * look are controlled through this view. Both strings come from the layoutItem styled attributes
 * when the row is inflated.
 */
package com.norraVik.widget.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.zallarix.iminc.res.StyleableAttrs;

@SuppressLint("Recycle")
public class ButtonItem extends RelativeLayout
{
	private TextView titleView = null;
	private TextView button = null;

	public ButtonItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_button, this);

		TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.layoutItem);
		readAttributes(ta);
		ta.recycle();
	}

	private void readAttributes(TypedArray ta)
	{
		titleView = (TextView) findViewById(R.id.tv);
		button = (TextView) findViewById(R.id.btn);

		// Index 0 of the layoutItem attributes sets the title and index 4 the button text; an
		// absent attribute yields null, which leaves the text empty.
		setText(ta.getString(0));
		setBtnText(ta.getString(4));
	}

	public void setText(String text)
	{
		titleView.setText(text);
	}

	public void setBtnText(String text)
	{
		button.setText(text);
	}

	@Override
	public void setOnClickListener(OnClickListener listener)
	{
		button.setOnClickListener(listener);
	}

	public View getClickableView()
	{
		return button;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// The background swap gives the disabled look, and the button is disabled too so it
		// ignores taps.
		button.setBackgroundResource(enabled ? R.drawable.cc_btn_light_blue : R.drawable.cc_btn_lightblue_enabled_false);
		button.setEnabled(enabled);
	}
}
