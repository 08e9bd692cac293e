package com.norraVik.widget.DateTimePicker;

/**
 * Wheel changed listener interface.
 */
interface OnWheelChangedListener {
	
	/**
	 * Callback method to be invoked when current item changed
	 * @param wheel the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
	 */
	void onValueChanged(WheelView wheel, int oldValue, int newValue);
}
