package com.norraVik.widget.checkbox;

public interface OnImageCheckBoxCheckedChangeListener {

	/**
	 * Called after the box's checked state has changed.
	 */
	public void onCheckedChanged(BaseImageCheckBox _checkBox, boolean _isChecked);
}
