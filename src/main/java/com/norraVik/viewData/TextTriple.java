/*
 * Holds three strings that default to empty; all three can be set, but only the second has a
 * getter.
 */
package com.norraVik.viewData;

public class TextTriple{

	private String first = "", second = "", third = "";

	public void setFirst(String first)
	{
		this.first = first;
	}

	public void setSecond(String second)
	{
		this.second = second;
	}

	public String getSecond()
	{
		return this.second;
	}

	public void setThird(String third)
	{
		this.third = third;
	}

}
