package com.norraVik.widget.DateTimePicker;

/**
 * Wheel scrolled listener interface.
 */
interface WheelScrollListener {
	
	/**
	 * Callback method to be invoked when wheel view scrolling is started
     *
	 * @param wheel the wheel view whose state has changed
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when wheel view scrolling is finished
     *
	 * @param wheel the wheel view whose state has changed
	 */
	void onScrollingFinished(WheelView wheel);

}
