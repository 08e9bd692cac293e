/*
 * Callback that receives the confirmed day selection as one string.
 */
package com.norraVik.widget;

public interface OnDaysSelectEnsureListener
{
	public void onDaysSelected(String selectedDays);
}
