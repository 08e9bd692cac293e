/*
 * Receives the list position from a row tap in UserPopupMenu, before the menu dismisses.
 */
package com.norraVik.widget;

public interface OnUserSelectedListener {
    void onUserSelected(int arg_position);
}
