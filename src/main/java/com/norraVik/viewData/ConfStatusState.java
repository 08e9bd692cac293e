/*
 * Holds one status entry's display state as plain integer fields, keyed by the type given to the
 * constructor. Every field is set or read through a simple accessor with no logic, and -1 marks a
 * field that has not been assigned yet.
 */
package com.norraVik.viewData;

import com.zallarix.iminc.R;
import com.norraVik.objects.ViewCountItem;

public class ConfStatusState {

	/**
	 * Color resource ids in a fixed order: gray text, then the speaking color, then the no-connect
	 * color.
	 */
	public static final int[] STATUS_COLORS = {
			R.color.text_gray,
			R.color.conf_type_speaking,
			R.color.conf_type_no_connect,
	};

	/**
	 * Type is set once by the constructor and has no setter; the other -1 defaults stay until
	 * their setters run.
	 */
	private int type = -1;
	private int nameColor = -1;
	private int statusIndex = -1;
	private int sortIndex = -1;
	private int hintRes = -1;
	private int flags = 0;
	private int count = 0;
	private int mode = 0;

	private int pendingMode = -1;
	private int extraCount = 0;
	private ViewCountItem[] items = null;

	public ConfStatusState(int type)
	{
		this.type = type;
	}

	public int getType()
	{
		return this.type;
	}

	public void setStatusIndex(int index)
	{
		this.statusIndex = index;
	}

	public int getSortIndex()
	{
		return this.sortIndex;
	}

	public void setSortIndex(int index)
	{
		this.sortIndex = index;
	}

	public int getHintRes() {
		return this.hintRes;
	}

	public void setHintRes(int hintRes)
	{
		this.hintRes = hintRes;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public int getMode()
	{
		return this.mode;
	}

	public void setNameColor(int color)
	{
		this.nameColor = color;
	}

	public int getFlags() {
		return this.flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setExtraCount(int count)
	{
		this.extraCount = count;
	}

	public int getCount()
	{
		return this.count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}
}
