/*
 * A title row with a logo image and black text, inflated from a layout and filled from XML
 * attributes. Inflation must come before applyAttributes, which finds the children by id.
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
 * 用于显示标题文字和logo的自定义view
 *
 */
public class ImageTextRelativeLayout extends RelativeLayout {
	private int iconResId;
	private CharSequence text;
	private ImageView iconView;
	private TextView textView;

	public ImageTextRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.image_text_view_item, this);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.ImageTextRelativeLayout);
		applyAttributes(typedArray);
		typedArray.recycle();
	}

	/**
	 * 添加属性
	 * @param typedArray
	 */
	private void applyAttributes(TypedArray typedArray) {
		text = typedArray.getText(1);
		// If the attribute is absent, a default list-image drawable is used.
		iconResId = typedArray.getResourceId(0, R.drawable.icon_list_image);
		
		iconView = (ImageView) findViewById(R.id.imageView_logo);
		textView = (TextView) findViewById(R.id.txt);
		// Uses setImageResource (the image content), unlike ImageTextButton, which sets the icon's
		// background.
		iconView.setImageResource(iconResId);
		textView.setText(text);
		textView.setTextColor(Color.BLACK);
	}

	/**
	 * 设置文字
	 * @param str
	 */
	public void setText(String str) {
		textView.setText(str);
	}
}
