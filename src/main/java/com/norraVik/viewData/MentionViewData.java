/*
 * Mention data for a row, holding a name, a description, a highlight flag and an all flag. It also
 * defines the text form used to embed a mention inside message text.
 */
package com.norraVik.viewData;

public class MentionViewData extends AttendanceDayMapViewData
{
	public static String MENTION_PATTERN = "@\u202c(([^\u202c]+?);)\u2007";

	public static String toMentionText(String mention)
	{
		return "@\u202c" + mention + ";\u2007";
	}

	private boolean highlighted;
	private String name;
	private boolean isAll;
	private String description = "";

	public MentionViewData(String layoutFilename)
	{
		super(layoutFilename);
		this.highlighted = false;
	}

	public boolean isHighlighted()
	{
		return this.highlighted;
	}

	public void setHighlighted(boolean highlighted)
	{
		this.highlighted = highlighted;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public boolean isAll()
	{
		return isAll;
	}

	public void setAll(boolean isAll)
	{
		this.isAll = isAll;
	}
}
