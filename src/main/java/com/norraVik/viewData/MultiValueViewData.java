/*
 * Avatar view data carrying many text fields for a staff or profile row, plus an optional ordered
 * list of values joined for display. putValue creates the values map on first use, so getValues
 * returns null until a value has been put. clearValues empties an existing map but keeps it.
 */
package com.norraVik.viewData;

import android.text.TextUtils;

import com.norraVik.misc.HashList;

public class MultiValueViewData extends AvatarViewData
{
	private String nickName = "";
	private String staffName = "";
	private String digitId = "";
	private String departmentId = "";
	private String level = "";
	private int position;

	/**
	 * Unlike most text fields here, headline has no initial value and stays null until set.
	 */
	private String headline;
	private String summary;
	private int count;
	private String note2;
	private String label;
	private String extra;

	private int rank;

	private HashList<Integer, String> values;


	public MultiValueViewData(String key)
	{
		super(key);

		// position starts at -1 and extra at null, unlike the empty-string defaults of summary,
		// note2 and label.
		this.position = -1;
		this.summary = "";
		this.count = 0;
		this.note2 = "";
		this.label = "";
		this.extra = null;

		this.rank = 0;
		this.values = null;
	}


	public int getPosition()
	{
		return this.position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public String getHeadline()
	{
		return this.headline;
	}

	public void setHeadline(String headline)
	{
		this.headline = headline;
	}

	public String getSummary()
	{
		return this.summary;
	}

	/**
	 * Falls back to the display name (the title the staff lists store) when summary is null or empty.
	 */
	public String getSummaryOrDefault()
	{
		final String summary = this.summary;
		if (TextUtils.isEmpty(summary))
		{
			return getDisplayName();
		} else
		{
			return summary;
		}
	}

	public void setSummary(String summary)
	{
		this.summary = summary;
	}

	public int getCount()
	{
		return this.count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public String getNote()
	{
		return this.note2;
	}

	public void setNote(String note)
	{
		this.note2 = note;
	}

	public String getExtra()
	{
		return this.extra;
	}

	public void setExtra(String extra)
	{
		this.extra = extra;
	}

	public int getRank()
	{
		return this.rank;
	}

	public void setRank(int rank)
	{
		this.rank = rank;
	}

	public void clearValues()
	{
		if (this.values != null)
		{
			this.values.clear();
		}
	}

	public void putValue(int index, String value)
	{
		// Created on first use; later calls append to the same map.
		if (this.values == null)
		{
			this.values = new HashList<Integer, String>();
		}
		this.values.append(index, value);
	}

	public HashList<Integer, String> getValues()
	{
		return this.values;
	}

	public String getLabel()
	{
		return this.label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * Joins the values in order with " | " between them and nothing after the last. For example A,
	 * B and C give "A | B | C", and a single value gives just that value; a null or empty map
	 * gives an empty string.
	 */
	public String joinValues()
	{
		String value = "";

		if (this.values != null && this.values.size() >= 1)
		{
			int ttlCount = this.values.size();
			int lastIndex = ttlCount - 1;
			StringBuilder sb = new StringBuilder();
			// Stops one short of the last value so the separator appears only between values.
			for (int index=0; index<lastIndex; index++)
			{
				sb.append(this.values.getAt(index));
				sb.append(" | ");
			}
			sb.append(this.values.getAt(lastIndex));
			value = sb.toString();
		}

		return value;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public String getDigitId() {
		return digitId;
	}

	public void setDigitId(String digitId) {
		this.digitId = digitId;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
