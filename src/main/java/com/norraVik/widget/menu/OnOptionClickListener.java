/*
 * Receives the chosen option index; MultiOptionNewMenu passes 0, 1, 2, or -1.
 */
package com.norraVik.widget.menu;

public interface OnOptionClickListener {
    void onOptionClick(int _optionIndex);
}
