/*
 * Plain holder for a group's attributes, keyed by an id fixed at construction. Every other field
 * changes only through its setter and starts as null or zero, except remark, which starts as an
 * empty string.
 */
package com.norraVik.viewData;

public class AttendanceGroupData
{
	private int id;
	private String name;
	/**
	 * Defaults to 0 until set; AttendanceDayItem reads and writes it through its own detail
	 * sort-order methods.
	 */
	private int sortOrder;
	private String remark = "";
	private String iconUrl;
	private String colorHex;

	private String code;
	private int level;
	private String subtitle;


	/**
	 * AttendanceDayItem passes its day index as this id.
	 */
	public AttendanceGroupData(int id)
	{
		this.id = id;
	}


	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	public String getIconUrl()
	{
		return iconUrl;
	}

	public void setIconUrl(String iconUrl)
	{
		this.iconUrl = iconUrl;
	}

	public String getColorHex()
	{
		return colorHex;
	}

	public void setColorHex(String colorHex)
	{
		this.colorHex = colorHex;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}
}
