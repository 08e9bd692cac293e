/*
 * Placeholder view data that reports an empty title and empty file paths and says it is both
 * loading and paused; its key, index and type getters only pass through to the superclass.
 */
package com.norraVik.viewData;

public class NullViewData extends ImageViewData
{
	private static final String TAG = NullViewData.class.getSimpleName();

	public NullViewData(String key)
	{
		super(key);
	}

	@Override
	public int getIndex()
	{
		return super.getIndex();
	}

	@Override
	public int getType()
	{
		return super.getType();
	}

	@Override
	public String getKey()
	{
		return super.getKey();
	}

	// ----------------------- information part ------------------------

	@Override
	public String getTitle()
	{
		return "";
	}

	@Override
	public String getFilePath()
	{
		return "";
	}

	@Override
	public String getThumbPath()
	{
		return "";
	}

	// ----------------------- state part ------------------------

	@Override
	public boolean isLoading()
	{
		return true;
	}

	@Override
	public boolean isPaused()
	{
		return true;
	}
}
