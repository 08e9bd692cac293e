/*
 * Base task carrying a state value that other code sets through setTaskState. onHandle resets it
 * to CONTINUE_TASK each time the task runs, and the finish hook does nothing.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.core.CoService;

public class CCStopableTask extends CCTask
{
	protected CoService m_service = null;

	public static final int CONTINUE_TASK = 0;
	public static final int STOP_TASK = 1;
	public static final int CANCEL_TASK = 2;
	public static final int FINISH_TASK = 3;

	protected int m_taskState = CONTINUE_TASK;

	public CCStopableTask(CoService _service, String _key)
	{
		super(_key);

		m_service = _service;

		m_taskState = CONTINUE_TASK;
	}

	@Override
	public void onHandle()
	{
		m_taskState = CONTINUE_TASK;
	}

	@Override
	public void onTaskFinishNotify(Context _service)
	{

	}

	public void setTaskState(int _state)
	{
		m_taskState = _state;
	}

	public int getTaskState()
	{
		return m_taskState;
	}
}
