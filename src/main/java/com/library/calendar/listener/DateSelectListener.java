/*
 * Callback receiving a selected date packed into an int array.
 */
package com.library.calendar.listener;

public interface DateSelectListener {

    void onDateSelected(int[] date);

}
