/*
 * Callback reporting an expand change, with true meaning the calendar opened.
 */
package com.library.calendar.listener;

public interface ExpandListener {

    void onExpandChanged(boolean opened);

}
