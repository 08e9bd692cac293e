/*
 * Callback invoked with the year, month and day of a clicked date.
 */
package com.library.calendar.listener;

public interface DateClickListener {

    void onDateClicked(int year, int month, int day);

}
