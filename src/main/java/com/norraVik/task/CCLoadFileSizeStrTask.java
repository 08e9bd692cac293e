/*
 * Computes a readable size string for a file on the background step, and hands it with the path to
 * the callback on finish.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.misc.CCFileSizeParser;

import java.io.File;

public class CCLoadFileSizeStrTask extends CCTask
{

	private OnLoadFileSizeStrFinish m_loadFinish = null;

	private String m_fullPath = "";
	private String m_sizeStr = "";

	public CCLoadFileSizeStrTask(String _fullPath, OnLoadFileSizeStrFinish _loadFinish)
	{
		super(_fullPath);
		m_fullPath = _fullPath;
		m_loadFinish = _loadFinish;
	}

	@Override
	public void onHandle()
	{
		File tmp = new File(m_fullPath);
		// File.length returns 0 for a missing file, so a missing path still gets whatever
		// CCFileSizeParser produces for 0.
		m_sizeStr = CCFileSizeParser.parseLongSizeToString(tmp.length());

	}

	@Override
	public void onTaskFinishNotify(Context _service)
	{
		// A null or empty string skips the callback; a non-empty one requires the callback to be
		// non-null.
		if (m_sizeStr == null || "".equals(m_sizeStr))
		{
		}
		else
		{

			m_loadFinish.onLoadFileSizeFinish(m_fullPath, m_sizeStr);

		}
	}

}
