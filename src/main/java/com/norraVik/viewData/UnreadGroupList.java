/*
 * Cursor list of GroupItem rows built with type 101. It adds a cached count of hidden rows and
 * conversions between list and adapter positions based on each row's isVisible flag. The cache is
 * marked dirty by onChanged or resetCache. The count and toAdapterPosition take hidden rows into
 * account only when getIndex() is 1.
 */
package com.norraVik.viewData;

public class UnreadGroupList extends CursorListViewData<GroupItem>{
	private int unreadCount = 0;
	private boolean cacheDirty = true;
	private boolean expanded = false;

	public UnreadGroupList(int count)
	{
		super(101, count);
	}

	/**
	 * Item count minus the number of hidden rows; for example, 10 rows with 3 hidden give 7.
	 */
	public int getUnreadCount()
	{
		return this.getItemCount() - this.countUnread();
	}

	/**
	 * Recounts the rows whose isVisible is false only when the cache is dirty; otherwise it
	 * returns the stored result.
	 */
	private int countUnread()
	{
		if ( getIndex() != 1 ) {
			return 0;
		}

		if (!cacheDirty)
		{
			return unreadCount;
		}
		else
		{
			cacheDirty = false;
			unreadCount = 0;
			int depCount = items.size();
			for (int i = 0; i < depCount; ++i)
			{
				GroupItem dep = items.getAt(i);
				if (!dep.isVisible())
				{
					unreadCount += 1;
				}
			}
			return unreadCount;
		}
	}

	public void resetCache()
	{
		cacheDirty = true;
	}

	@Override
	protected void onChanged()
	{
		resetCache();
	}

	/**
	 * Counts the hidden rows up to and including listPosition, then steps forward until that many
	 * further visible rows are passed. For example, with visibility T,F,T,T and listPosition 1,
	 * there is one hidden row, so it steps to row 2, which is visible, and returns 2.
	 */
	public int toAdapterPosition(int listPosition)
	{
		if ( this.getIndex() != 1 ) {
			return listPosition;
		}

		int hiddenCount = countVisibleBefore(listPosition);
		int offset = 0;

		// move forward until as many visible items as counted have been passed
		for (int i = 0; i < hiddenCount; )
		{
			offset += 1;
			if (items.getAt(listPosition + offset).isVisible())
			{
				i += 1;
			}
		}
		return listPosition + offset;
	}

	/**
	 * Counts the rows that are not visible, from 0 through toPosition inclusive.
	 */
	private int countVisibleBefore(int toPosition)
	{
		int visibleCount = 0;

		for (int i = 0; i <= toPosition; ++i)
		{
			GroupItem group = items.getAt(i);
			if (!group.isVisible())
			{
				visibleCount += 1;
			}
		}

		return visibleCount;
	}

	public boolean isExpanded() {
		return this.expanded;
	}

	/**
	 * Looks up the adapter position as a key, then counts the visible rows before it; returns -1
	 * for a missing key or a hidden row. For example, a key found at index 3 with rows 0 and 2
	 * visible gives 2.
	 */
	public int toListPosition(int adapterPosition)
	{
		int listPosition = -1;

		int i = items.indexOfKey(adapterPosition);
		if (i >= 0 && i < items.size() )
		{
			if (items.getAt(i).isVisible()) {
				listPosition = 0;
				for (int j = 0; j < i; ++j) {
					if (items.getAt(j).isVisible()) {
						listPosition += 1;
					}
				}
			}
		}

		return listPosition;
	}
}
