/*
 * A settings row with a label on the left and a check/uncheck icon on the right, filled from XML
 * attributes. Click listeners are routed to the inner layout, not to this outer view.
 */
package com.norraVik.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.zallarix.iminc.AppAttrs;

/** 
 * 自定义RelativeLayout, 只包含左边一个TextView  和 右边一个IconView
 * 还可添加显示隐藏属性按钮开关 的功能
 * 
 */
@SuppressLint("Recycle")
public class LayoutSwitchButton extends RelativeLayout {
	/** The resource id of the switch button layout */
	private final int layoutResId = R.layout.layout_switch_button;
	/**
	 * Set only during construction, because setChecked is private; the icon reflects it.
	 */
	private boolean checked = false;
	
	/*********************** view ********************/
	/** The root relative layout */
	private RelativeLayout clickableLayout = null;
	/** The textview - for text */
	private TextView textView = null;
	/** The imageview - for Button */
	private ImageView iconView = null;
	
	public LayoutSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(this.layoutResId, this);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.layoutItem);
		
		applyAttributes(typedArray);
		typedArray.recycle();
	}
	
	/**
	 * Apply attributes to the child views
	 * @param typedArray
	 */
	private void applyAttributes(TypedArray typedArray) {
		clickableLayout = (RelativeLayout) findViewById(R.id.rl);
		textView = (TextView) findViewById(R.id.tv);
		iconView = (ImageView) findViewById(R.id.iv);

		setText(typedArray.getString(0));
		// Index 1 of the shared layoutItem styleable is a boolean here, while LayoutEditText uses
		// index 0 for its intro text.
		checked = typedArray.getBoolean(1, false);
		setChecked(checked);
	}

	private void setText(String s) {
		textView.setText(s);
	}
	private void setChecked(boolean c) {
		checked = c;
		// true shows the check drawable and false shows the uncheck drawable.
		iconView.setImageResource(checked ? R.drawable.check : R.drawable.uncheck);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// The listener goes to the inner layout found by id, so clicks that reach only the outer
		// view are not delivered to it. getClickableView returns the same inner view.
		clickableLayout.setOnClickListener(l);
	}

	public View getClickableView() {
		return clickableLayout;
	}
}
