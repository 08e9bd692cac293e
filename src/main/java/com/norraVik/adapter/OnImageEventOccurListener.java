/*
 * Callbacks for image resize, double tap, long click and touch release.
 */
package com.norraVik.adapter;

public interface OnImageEventOccurListener {

	public void onResizeImage();
	
	public void onDoubleTap();
	
	public void onLongClick();
	
	public void onTouchUp();
	
}
