/*
 * Runs chat image downloads on one thread. Only CCDownloadImageTask instances are accepted, and
 * any other task is silently dropped.
 */
package com.norraVik.task;

import android.content.Context;

public class DownloadImageTaskManager extends CCTaskManager
{
	private final static int MAX_TASK_THREAD = 1;

	public DownloadImageTaskManager(Context _context)
	{
		super(_context, MAX_TASK_THREAD, "聊天图片下载任务", 133);
	}

	@Override
	public void addTask(CCTask _task)
	{
		if(_task != null && _task instanceof CCDownloadImageTask)
		{
			super.addTask(_task);
		}
	}

	public void stopTask()
	{
		// Queued tasks are dropped. Running ones are only set to state 1 and stop when they next
		// check that state.
		m_table.clear();

		for(int i = 0; i < m_runningList.size(); i++)
		{
			CCDownloadImageTask _task = (CCDownloadImageTask) m_runningList.getAt(i);
			if(_task != null)
			{
				_task.setTaskState(1);	// 停止
			}
		}
	}
}
