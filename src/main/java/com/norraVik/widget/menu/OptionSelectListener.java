/*
 * Receives the index TwoOptionMenu reports when a button is clicked.
 */
package com.norraVik.widget.menu;

public interface OptionSelectListener
{
	void onOptionSelected(int selectedIndex);
}
