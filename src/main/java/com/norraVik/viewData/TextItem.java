/*
 * Day-keyed item that adds a text and a remark, both null until set, to its superclass data.
 */
package com.norraVik.viewData;

public class TextItem  extends AttendanceDayMapViewData {
	private String text;
	private String remark;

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

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}
}
