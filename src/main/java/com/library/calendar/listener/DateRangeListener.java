/*
 * Callback receiving a year, month and day when a date range is set.
 */
package com.library.calendar.listener;

public interface DateRangeListener {

    void onDateRangeSet(int year, int month, int day);

}
