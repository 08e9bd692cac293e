/*
 * Wraps a TextItem with a checked flag that starts false and changes only through setChecked.
 */
package com.norraVik.viewData;

public class CheckableItem {

	private TextItem item = null;
	private boolean checked = false;

	public CheckableItem(TextItem item)
	{
		this.item = item;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	public TextItem getItem()
	{
		return item;
	}
}
