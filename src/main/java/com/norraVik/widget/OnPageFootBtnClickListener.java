/*
 * Callback that reports which footer button was clicked, by index.
 */
package com.norraVik.widget;

public interface OnPageFootBtnClickListener
{
	public void onClick(int index);
}
