/*
 * A button built from an inflated layout holding an icon and a label, both filled from XML
 * attributes when constructed. Inflation must come before applyAttributes, which finds the
 * children by id. The two background setters switch which child is shown.
 */
package com.norraVik.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.zallarix.iminc.AppAttrs;

/**
 * 包含图标和文字的按钮
 *
 */
public class ImageTextButton extends RelativeLayout {
	private int iconResId;
	private CharSequence text;
	private ImageView iconView;
	private TextView textView;

	public ImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.image_text_button, this);
		// Attribute index 0 is the icon resource and index 1 is the text, as read in
		// applyAttributes.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.ImageTextButton);
		applyAttributes(typedArray);
		typedArray.recycle();
	}

	/**
	 * 添加属性
	 * @param typedArray
	 */
	private void applyAttributes(TypedArray typedArray) {
		text = typedArray.getText(1);
		// A missing icon attribute gives 0, which setBackgroundResource treats as no background.
		iconResId = typedArray.getResourceId(0, 0);
		
		iconView = (ImageView) findViewById(R.id.iv_btn);
		textView = (TextView) findViewById(R.id.txt_btn);
		iconView.setBackgroundResource(iconResId);
		textView.setText(text);
		// The colour is always white here, whatever the XML says; setTextColor can change it
		// later.
		textView.setTextColor(Color.WHITE);
	}

	/**
	 * 设置文字
	 * @param res
	 */
	public void setText(int res) {
		textView.setText(res);
	}

	public void setTextColor(int c) {
		textView.setTextColor(c);
	}

	public void setText(String str) {
		textView.setText(str);
	}

	@Override
	public void setBackgroundResource(int resid) {
		// Instead of the layout's own background, this sets the icon's background and hides the
		// label, so only the icon shows. setTextBackgroundResource does the reverse.
		iconView.setVisibility(VISIBLE);
		textView.setVisibility(GONE);
		iconView.setBackgroundResource(resid);
	}

	public void setTextBackgroundResource(int resid) {
		textView.setVisibility(VISIBLE);
		iconView.setVisibility(GONE);
		textView.setBackgroundResource(resid);
	}
}
