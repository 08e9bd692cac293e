package com.library.calendar.view;

import android.content.Context;
import android.content.res.TypedArray;

import com.library.calendar.listener.DateChangeListener;
import com.library.calendar.util.DateUtils;
import com.library.calendar.util.HolidayManager;

/**
 * 月日历页
 *
 * Six week rows, Sunday first, holding the month of the select date and the days of the last and
 * next month around it. A tap on one of those outer days goes to the DateChangeListener:
 * onMonthChanged for the last month, onDateChosen for the next.
 */
public class MonthView extends CalendarView {
    private static final int ROW_COUNT = 6;

    private DateChangeListener lastOrNextClickListener;
    private HolidayManager holidayManager;

    public MonthView(Context context, TypedArray typedArray) {
        super(context, typedArray);
        holidayManager = HolidayManager.getInstance(context);
    }

    public void setLastOrNextClickListener(DateChangeListener listener) {
        this.lastOrNextClickListener = listener;
    }

    /**
     * 1-based row of the select date in the month grid.
     */
    public int getWeekRow() {
        return HolidayManager.getWeekIndex(selectYear, selectMonth, selectDay) + 1;
    }

    @Override
    protected int getRowCount() {
        return ROW_COUNT;
    }

    @Override
    protected int[] getCellDate(int row, int column) {
        int firstWeekday = HolidayManager.getFirstWeekday(selectYear, selectMonth);
        int day = row * 7 + column - (firstWeekday - 1) + 1;
        int daysInMonth = DateUtils.getDaysInMonth(selectYear, selectMonth);
        if (day < 1) {
            int[] last = DateUtils.previousDay(selectYear, selectMonth, 1);
            return new int[]{last[0], last[1], DateUtils.getDaysInMonth(last[0], last[1]) + day, 0};
        }
        if (day > daysInMonth) {
            int[] next = DateUtils.nextDay(selectYear, selectMonth, 1);
            return new int[]{next[0], next[1], day - daysInMonth, 0};
        }
        return new int[]{selectYear, selectMonth, day, 1};
    }

    @Override
    protected void onCellClicked(int[] date) {
        if (date[3] == 1) {
            super.onCellClicked(date);
            return;
        }
        if (!lastNextMonthClickable || lastOrNextClickListener == null) {
            return;
        }
        boolean isLastMonth = date[0] < selectYear || (date[0] == selectYear && date[1] < selectMonth);
        if (isLastMonth) {
            lastOrNextClickListener.onMonthChanged(date[0], date[1], date[2]);
        } else {
            lastOrNextClickListener.onDateChosen(date[0], date[1], date[2]);
        }
    }

    @Override
    protected boolean isHoliday(int row, int column) {
        int[] holidays = holidayManager.getHolidaysOfMonth(selectYear, selectMonth);
        int index = row * 7 + column;
        return index < holidays.length && holidays[index] != 0;
    }
}
