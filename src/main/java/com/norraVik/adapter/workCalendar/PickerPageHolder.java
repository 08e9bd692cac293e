package com.norraVik.adapter.workCalendar;

import android.view.ViewGroup;

import com.norraVik.widget.WorkCalendarPicker;

/**
 * One page of CalendarPickerAdapter: a week strip whose date clicks go to the adapter's listener.
 */
class PickerPageHolder
{
	final WorkCalendarPicker view;

	PickerPageHolder(CalendarPickerAdapter adapter, ViewGroup collection)
	{
		this.view = new WorkCalendarPicker(adapter.activity);
		this.view.setOnClickWeekdayListener(adapter.listener);
	}

	/**
	 * Shows the week of the given time, in seconds.
	 */
	void setTime(int time)
	{
		this.view.setCurrentDate(time);
	}
}
