/*
 * Simple display record: a name fixed at construction, plus a subtitle, a note and a count that
 * default to empty strings and 0 and can be changed later.
 */
package com.norraVik.viewData;

public class NamedItem {
	private String name = "";
	private String subtitle = "";
	private String note = "";
	private int count = 0;

	public NamedItem(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

}
