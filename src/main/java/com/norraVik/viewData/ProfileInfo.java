/*
 * Simple holder for a key fixed at construction and a title, description and URL, which stay null
 * until set.
 */
package com.norraVik.viewData;

public class ProfileInfo
{
	private String key;
	private String title;
	private String description;
	private String url;


	/**
	 * The key has no setter, so it cannot change after construction.
	 */
	public ProfileInfo(String key)
	{
		this.key = key;
	}


	public String getKey()
	{
		return this.key;
	}

	public String getTitle()
	{
		return this.title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getUrl()
	{
		return this.url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}
}
