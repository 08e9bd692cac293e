/*
 * Creates page views; the adapters cast each result to MonthView or WeekView.
 */
package com.library.calendar.listener;

import com.library.calendar.view.CalendarView;

public interface PageFactory {
    CalendarView createPage();
}
