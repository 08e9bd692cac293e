/*
 * List view data of SettingItem entries with selection, expansion, checked and paging fields; the
 * int constructor passes 100 as the index to the base class.
 */
package com.norraVik.viewData;

public class RecordListViewData extends CursorListViewData<SettingItem>
{
	private boolean selectable = false;
	private boolean expanded = false;

	private int pageSize = 0;
	private int maxItems = 0;

	private boolean checked = false;
	private int selectedIndex = 0;

	public void setSelectable(boolean selectable)
	{
		this.selectable = selectable;
	}

	public boolean isSelectable()
	{
		return this.selectable;
	}

	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}

	public boolean isExpanded()
	{
		return this.expanded;
	}

	/**
	 * Looks up the position of the item stored under key, through the items map shared with the
	 * base class.
	 */
	public int getIndexOf(int key)
	{
		return this.items.indexOfKeyValue(key);
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	public boolean isChecked()
	{
		return this.checked;
	}

	public void setSelectedIndex(int index)
	{
		this.selectedIndex = index;
	}

	public int getSelectedIndex()
	{
		return this.selectedIndex;
	}

	public RecordListViewData(int type)
	{
		super(100, type);
	}

	public RecordListViewData(String key)
	{
		super(key);
	}
}
