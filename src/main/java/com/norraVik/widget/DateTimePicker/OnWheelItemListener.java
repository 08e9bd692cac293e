package com.norraVik.widget.DateTimePicker;

/**
 * WheelView item listener.
 */
interface OnWheelItemListener {
	
	/**
	 * Callback method to be invoked when an item is selected
     *
	 * @param wheel the wheel view whose item is selected
	 * @param getIndex the index of the selected item
	 */
	void onItemSelected(WheelView wheel, int getIndex);

}
