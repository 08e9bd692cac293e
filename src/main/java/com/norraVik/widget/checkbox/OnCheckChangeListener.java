package com.norraVik.widget.checkbox;

public interface OnCheckChangeListener {

	/**
	 * Called after the box's checked state has changed.
	 */
	public void onCheckChanged(BaseImageCheckBox _checkBox, boolean _isChecked);
}
