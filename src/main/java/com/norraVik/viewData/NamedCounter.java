/*
 * Pairs a changeable name with a count that starts at 0 and grows by one on each incrementCount
 * call.
 */
package com.norraVik.viewData;

public class NamedCounter {

	private int count = 0;
	private String name;

	public NamedCounter(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getCount()
	{
		return count;
	}

	public void incrementCount()
	{
		count += 1;
	}

}
