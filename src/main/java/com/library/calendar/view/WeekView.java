package com.library.calendar.view;

import android.content.Context;
import android.content.res.TypedArray;

import com.library.calendar.util.DateUtils;

/**
 * 周日历页
 *
 * One row of the seven days from the start day (a Sunday, as a timestamp in seconds).
 */
public class WeekView extends CalendarView {
    private int startDay;

    public WeekView(Context context, TypedArray typedArray) {
        super(context, typedArray);
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    @Override
    protected int getRowCount() {
        return 1;
    }

    /**
     * Each day is taken at noon, so a daylight-saving hour does not move it onto another date.
     */
    @Override
    protected int[] getCellDate(int row, int column) {
        int[] fields = DateUtils.toFields(startDay + column * 86400 + 43200);
        return new int[]{fields[0], fields[1], fields[2], 1};
    }
}
