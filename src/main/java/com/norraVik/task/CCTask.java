/*
 * Base of every queued job: the key identifies duplicates, onHandle does the work, and
 * onTaskFinishNotify follows.
 */
package com.norraVik.task;

import android.content.Context;

public abstract class CCTask
{
	private String m_key = "";

	public CCTask(String _key)
	{
		m_key = _key;
	}

	public String getKey()
	{
		return m_key;
	}

	public abstract void onHandle();
	public abstract void onTaskFinishNotify(Context _service);

}
