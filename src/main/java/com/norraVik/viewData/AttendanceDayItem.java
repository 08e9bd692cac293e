/*
 * Holds one day's entry for an attendance member: a day index, optional title and note, a
 * selection flag, and an AttendanceGroupData built in the constructor with the day index as its
 * id, so getDetail never returns null.
 */
package com.norraVik.viewData;

import android.support.annotation.NonNull;

public class AttendanceDayItem
{
	private int slot;
	private int dayIndex;
	private String title;
	private String note;
	private boolean selected;
	/**
	 * Created once per item and never reassigned, so getDetailName, getDetailSortOrder and
	 * setDetailSortOrder all work on the same object.
	 */
	private AttendanceGroupData detail;


	public AttendanceDayItem(int slot, int dayIndex)
	{
		this.slot = slot;
		this.dayIndex = dayIndex;
		this.detail = new AttendanceGroupData(dayIndex);
	}


	public int getDayIndex()
	{
		return dayIndex;
	}

	public String getTitle()
	{
		return this.title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getNote()
	{
		return this.note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	@NonNull
	public AttendanceGroupData getDetail()
	{
		return detail;
	}

	public String getDetailName()
	{
		return detail.getName();
	}

	public int getDetailSortOrder()
	{
		return detail.getSortOrder();
	}

	public void setDetailSortOrder(int sortOrder)
	{
		detail.setSortOrder(sortOrder);
	}
}
