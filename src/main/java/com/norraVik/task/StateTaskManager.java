/*
 * Runs stoppable transfer tasks one at a time. Waiting tasks sit in m_table and running ones in
 * m_runningList, both keyed by task key. Stop and cancel requests remove a waiting task outright;
 * for a running task they set a state code (1 stop, 2 cancel, 3 stop all), which the task itself
 * polls. getNeededSpace adds up the space still needed by download tasks in both lists.
 */
package com.norraVik.task;

import com.norraVik.core.CoService;

public class StateTaskManager extends CCTaskManager
{	
	private final static int MAX_TASK_THREAD = 1;
	
	public StateTaskManager(CoService _service)
	{
		super(_service, MAX_TASK_THREAD, "网盘下载任务", 133);
	}
	
	/**
	 * 添任务
	 */
	@Override
	public void addTask(CCTask _task)
	{
		if((_task != null) && (_task instanceof CCStopableTask))
		{
			super.addTask(_task);
		}
	}
	
	@Override
	protected synchronized boolean addList(CCTask _task)
	{
		boolean _result = false;
		// A key already waiting or already running is rejected and false is returned, so the same
		// transfer is never queued twice.
		if((m_table.containsKey(_task.getKey()) == false) && (m_runningList.containsKey(_task.getKey()) == false))
		{
			m_table.append(_task.getKey(), _task);
			_result = true;
		}
		return _result;
	}
	
	/**
	 * 停止任务
	 */
	public boolean[] stopTask(String _key)
	{
		// Index 0 means something was stopped or dropped, and index 1 means it was already
		// running. A running task not in state 0 gives {false, false}.
		boolean[] _result = { false, false };
		if((_key != null) && (_key.equals("") == false))
		{
			CCStopableTask _task = (CCStopableTask)m_table.remove(_key);
			if(_task != null)
			{
				_result[0] = true;
			}
			else
			{
				_task = (CCStopableTask)m_runningList.get(_key);
				if((_task != null) && (_task.getTaskState() == 0))	// 运行中
				{
					_task.setTaskState(1);	// 停止
					_result[1] = true;
					_result[0] = true;
				}
			}
		}
		return _result;
	}
	
	/**
	 * 取消任务
	 */
	public boolean cancelTask(String _key)
	{
		boolean _result = false;
		if((_key != null) && (_key.equals("") == false))
		{
			CCStopableTask _task = (CCStopableTask)m_table.remove(_key);
			if(_task == null)
			{
				// Unlike stopTask, cancel sets state 2 on a running task whatever its current
				// state is.
				_task = (CCStopableTask)m_runningList.get(_key);
				if(_task != null)
				{
					_task.setTaskState(2);	// 取消
					_result = true;
				}
			}
			else
			{
				_result = true;
			}
		}
		return _result;
	}
	
	/**
	 * 停止全部传输
	 */
	public void cancelAllTask()
	{
		clearList();
		// Only the state is set here, so running tasks may still be finishing when this method
		// returns.
		for(int _i = 0; _i < m_runningList.size(); _i++)
		{
			((CCStopableTask)m_runningList.getAt(_i)).setTaskState(3);
		}
	}
	
	/**
	 * 停止全部传输并等待任务循环结束
	 */
	public void waitForFinishAllTask()
	{
		clearList();
		for(int _i = 0; _i < m_runningList.size(); _i++)
		{
			((CCStopableTask)m_runningList.getAt(_i)).setTaskState(3);
		}
		// Same as cancelAllTask, but blocks until the task-handling loop has ended.
		this.waitForHandleTaskLoopFinish();
	}
	
	/**
	 * 是否包含一个Task
	 */
	public boolean containsTask(String _key)
	{
		boolean _result = false;
		if(_key != null)
		{
			_result = (m_table.containsKey(_key) || m_runningList.containsKey(_key));
		}
		return _result;
	}
	
	/**
	 * 还需要至少多少磁盘空间才能完成所有传输
	 */
	public long getNeededSpace()
	{
		long _neededSpace = 0;
		// Both waiting and running download tasks count toward the total, and other task types add
		// nothing.
		for(int _i = 0; _i < m_table.size(); _i++)
		{
			CCTask _baseTask = m_table.getAt(_i);
			if(_baseTask instanceof CCDownloadWebFileTask)
			{
				CCDownloadWebFileTask _task = (CCDownloadWebFileTask)_baseTask;
				_neededSpace += _task.getNeededSpace();
			}
		}
		
		for(int _i = 0; _i < m_runningList.size(); _i++)
		{
			CCTask _baseTask = m_runningList.getAt(_i);
			if(_baseTask instanceof CCDownloadWebFileTask)
			{
				CCDownloadWebFileTask _task = (CCDownloadWebFileTask)_baseTask;
				_neededSpace += _task.getNeededSpace();
			}
		}
		return _neededSpace;
	}
}
