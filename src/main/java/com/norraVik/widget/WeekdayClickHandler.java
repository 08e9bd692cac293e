package com.norraVik.widget;

import android.view.View;

/**
 * Click handler of the seven date cells of a WorkCalendarPicker: finds the clicked cell and hands
 * its day to the picker's WeekdayClickListener.
 */
class WeekdayClickHandler implements View.OnClickListener {
    private final WorkCalendarPicker picker;

    WeekdayClickHandler(WorkCalendarPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        if (picker.weekdayListener == null) {
            return;
        }
        for (int i = 0; i < picker.dateLayouts.length; i++) {
            if (picker.dateLayouts[i] == v) {
                picker.weekdayListener.onWeekdayClick(picker.dayTimestamps[i]);
                return;
            }
        }
    }
}
