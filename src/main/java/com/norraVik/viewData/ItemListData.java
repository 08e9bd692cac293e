/*
 * A cursor-backed list of ListItemData that acts as a tree parent: its children are its items by
 * position.
 */
package com.norraVik.viewData;

import com.norraVik.adapter.tree.TreeParent;

public class ItemListData extends CursorListViewData<ListItemData> implements TreeParent
{
	@Override
	public Object getChild(int pos)
	{
		return getItemAt2(pos);
	}

	public ItemListData(int resId)
	{
		super(105, resId);
	}

	@Override
	public int childCount()
	{
		return this.getItemCount();
	}

	public ListItemData getItemAt2(int pos)
	{
		return (this.getItemAt(pos));
	}

	@Override
	public boolean hasChildren()
	{
		// Returns true even when the list holds no items.
		return true;
	}

	/**
	 * Position of the entry keyed by id in items.
	 */
	public int getItemPosition(int id)
	{
		return this.items.indexOfKey(Integer.valueOf(id));
	}
}
