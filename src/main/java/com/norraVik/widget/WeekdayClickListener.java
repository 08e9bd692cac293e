package com.norraVik.widget;

/**
 * Click on one date cell of a WorkCalendarPicker.
 */
public interface WeekdayClickListener {
    /**
     * @param dayTimestamp start of the clicked day, in seconds
     */
    void onWeekdayClick(int dayTimestamp);
}
