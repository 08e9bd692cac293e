package com.norraVik.viewData;

/**
 * Passes the day string to the superclass; text stays null until setText.
 */
public class TextItem  extends AttendanceDayMapViewData {
	private String text;

	public TextItem(String day )
	{
		super(day);
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text=text;
	}
}
