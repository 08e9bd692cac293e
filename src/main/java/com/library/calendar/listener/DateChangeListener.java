/*
 * Callback reporting a month change and a chosen date, each as year, month and day.
 */
package com.library.calendar.listener;

public interface DateChangeListener {
    void onMonthChanged(int year, int month, int day);

    void onDateChosen(int year, int month, int day);
}
