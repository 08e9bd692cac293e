/*
 * Builds a form row that shows one title, read from index 0 of the layoutItem styled attributes
 * and changeable later with setText.
 */
package com.norraVik.widget.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.zallarix.iminc.res.StyleableAttrs;

@SuppressLint("Recycle")
public class HintTitleItem extends RelativeLayout
{
	private TextView titleView = null;
	public HintTitleItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_hint_title, this);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.layoutItem);
		readAttributes(ta);
		ta.recycle();
	}
	
	private void readAttributes(TypedArray ta)
	{
		titleView = (TextView) findViewById(R.id.tv);
		// An absent attribute yields null, which leaves the title empty.
		setText(ta.getString(0));
	}
	public void setText(String text)
	{
		titleView.setText(text);
	}
}
