/*
 * A RelativeLayout row with a title and a checkbox, inflated from its own layout in the
 * constructor. Styled attributes supply the title (index 2), the initial checked state (index 1)
 * and the checkbox background (index 3). A tap anywhere on the row clicks the checkbox, and each
 * checked change is passed to an optional CheckedChangeListener.
 */
package com.norraVik.view.row;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.AppAttrs;
import com.zallarix.iminc.R;
import com.norraVik.misc.Logger2;

public class CheckBoxRow extends RelativeLayout {
	private final int layoutResId = R.layout.item_with_checkbox;
	private RelativeLayout rootLayout;
	private TextView titleText;
	private CheckBox checkBox;
	private CheckedChangeListener checkedListener;
	private String typeIndex;

	public CheckBoxRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this makes the row's children findable with findViewById in
		// applyAttributes.
		inflater.inflate(layoutResId, this);
		// RowFactory passes null attrs; the fallback values in applyAttributes then cover the
		// missing attributes.
		TypedArray array = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.LayoutItemWithCheckBox);
		applyAttributes(array);
	}

	private void applyAttributes(TypedArray array) {
		rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
		titleText = (TextView) findViewById(R.id.tv_title);
		setTitleText(array.getString(2));

		checkBox = (CheckBox) findViewById(R.id.cb_select);
		rootLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// performClick toggles the box and fires its listener, so a tap on the row and a
				// tap on the box behave the same.
				checkBox.performClick();
			}
		});
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Logger2.wtf("debugTest", "XYZ LayoutItemWithCheckBox(onCheckedChanged) : isChecked=" + isChecked);
				if (checkedListener != null) {
					checkedListener.onCheckedChange(isChecked);
				}
			}
		});
		// The listener is installed first, but checkedListener is still null during construction,
		// so the initial state reports nothing.
		setCheckBoxChecked(array.getBoolean(1, false));
		setCheckBoxBg(array.getResourceId(3, R.drawable.bg_checkbox_selector));
		// The TypedArray is recycled only after every attribute has been read.
		array.recycle();
	}

	public void setTitleText(String text) {
		titleText.setText(text);
	}

	public void setTypeIndex(String typeIndex) {
		this.typeIndex = typeIndex;
	}

	private void setCheckBoxBg(int resId) {
		checkBox.setBackgroundResource(resId);
	}

	public void setCheckBoxChecked(boolean isChecked) {
		// setChecked is called only on a real change, so callers can pass the current state
		// freely.
		if(isChecked != checkBox.isChecked()){
			checkBox.setChecked(isChecked);
		}
	}

	public void setCheckedBoxChangeListener(CheckedChangeListener listener) {
		checkedListener = listener;
	}


	public interface CheckedChangeListener {
		void onCheckedChange(boolean isChecked);
	}
}
