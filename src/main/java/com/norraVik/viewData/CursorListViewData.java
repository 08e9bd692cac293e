/*
 * Keeps an ordered map of items keyed by int, plus a cursor that starts at -1. Each method that
 * changes the items calls onChanged afterwards; here that hook does nothing, and a subclass may
 * override it to react.
 */
package com.norraVik.viewData;

import com.norraVik.misc.HashList;

public class CursorListViewData<T> extends ImageViewData
{
	private int cursor = -1;

	/**
	 * Package-visible, so RecordListViewData looks up positions in it directly.
	 */
	HashList<Integer, T> items = null;


	CursorListViewData(int index, int type)
	{
		super(index, type);

		this.items = new HashList<Integer, T>();
	}

	CursorListViewData(String key)
	{
		super(key);

		this.items = new HashList<Integer, T>();
	}

	/**
	 * Takes the position first and the key second, the reverse of the order items.insert receives
	 * them.
	 */
	public void insertItem(int index, int key, T item)
	{
		this.items.insert(key, index, item);
		onChanged();
	}

	public void putItem(int key, T item)
	{
		this.items.append(key, item);
		onChanged();
	}

	public void replaceItem(int key, T item)
	{
		this.items.addFirst(key, item);
		onChanged();
	}

	public T removeItem(int key)
	{
		T item = this.items.remove(key);
		onChanged();
		return item;
	}

	public boolean hasItem(int key)
	{
		return this.items.containsKey(key);
	}

	public T getItemAt(int index)
	{
		return this.items.getAt(index);
	}

	public T getItem(int key)
	{
		return this.items.get(key);
	}

	public void clearItems()
	{
		this.items.clear();
		onChanged();
	}

	public int getItemCount()
	{
		return this.items.size();
	}

	void onChanged()
	{
	}

	public void setCursor(int cursor)
	{
		this.cursor = cursor;
	}

	public int getCursor()
	{
		return this.cursor;
	}
}
