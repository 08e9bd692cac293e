/*
 * Image view data with one extra rank, which stays -1 until setRank is called.
 */
package com.norraVik.viewData;

public class ListItemData2 extends ImageViewData
{
	private int rank = -1;


	public ListItemData2(int index, int type)
	{
		super(index, type);
	}

	public ListItemData2(String key)
	{
		super(key);
	}

	public void setRank(int rank)
	{
		this.rank = rank;
	}

	public int getRank()
	{
		return this.rank;
	}
}
