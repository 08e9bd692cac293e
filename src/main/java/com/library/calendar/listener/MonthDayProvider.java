/*
 * Returns date fields for a pager position; adapters pass type 0 for months and 1 for weeks.
 */
package com.library.calendar.listener;

public interface MonthDayProvider {
    int[] getMonthDays(int type, int position);
}
