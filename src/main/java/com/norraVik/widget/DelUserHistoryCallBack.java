/*
 * Declares one no-argument callback method for implementers to receive.
 */
package com.norraVik.widget;

public interface DelUserHistoryCallBack
{
	public void onDelUserHistoryCallBack();
	
}
