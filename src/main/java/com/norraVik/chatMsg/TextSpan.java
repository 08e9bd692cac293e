/*
 * Mutable holder of three ints, start, count and end, each starting at 0, with no check tying them
 * together.
 */
package com.norraVik.chatMsg;

public class TextSpan
{
	private int start = 0;
	private int count = 0;
	private int end = 0;

	public int getStart()
	{
		return start;
	}

	public void setStart(int start)
	{
		this.start = start;
	}

	public int getEnd()
	{
		return end;
	}

	public void setEnd(int end)
	{
		this.end = end;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}
}
