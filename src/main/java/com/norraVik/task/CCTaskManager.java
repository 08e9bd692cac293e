/*
 * Queues CCTask objects by key and runs them on a fixed set of HandleTaskLoop threads, each of
 * which calls onCCTaskHandle. A task's onHandle runs on a loop thread, and its onTaskFinishNotify
 * arrives afterwards through a CCHandler message. m_table holds queued tasks and m_runningList
 * holds tasks from pop until finish, both guarded by this object's lock.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.core.HandleTaskLoop;
import com.norraVik.misc.CCHandler;
import com.norraVik.misc.HashList;
import com.norraVik.misc.OnHandler;

public class CCTaskManager
{
	// id/value
	protected HashList<String, CCTask> m_table = null;

	private int m_maxTaskThreadNum = 0;
	private HandleTaskLoop[] m_handleTaskLoop = null;
	private CCHandler m_handler = null;

	protected Context m_context = null;
	protected HashList<String, CCTask> m_runningList = null;

	public CCTaskManager(Context _context, int _maxTaskThreadNum, String _mgrName, int _taskInterval)
	{
		m_context = _context;

		m_maxTaskThreadNum = _maxTaskThreadNum;
		if (m_maxTaskThreadNum == 0) {
			m_maxTaskThreadNum = 1;
		}

		m_table = new HashList<String, CCTask>();
		m_handleTaskLoop = new HandleTaskLoop[m_maxTaskThreadNum];
		for (int i = 0; i < m_maxTaskThreadNum; i++) {
			m_handleTaskLoop[i] = new HandleTaskLoop(this, i, _mgrName, _taskInterval);
		}

		m_handler = new CCHandler();
		m_handler.registerCallBack(new OnHandler()
		{

			@Override
			public void onHandler(int _arg1, int _arg2, Object _obj)
			{
				onTaskFinish((CCTask) _obj);
			}
		});

		m_runningList = new HashList<String, CCTask>();
	}

	public void addTask(CCTask _task)
	{
		addList(_task);
		// addList's result is ignored, so a rejected duplicate still triggers startThread.
		startThread();
	}

	protected void startThread()
	{
		// 启动第一个可启动的处理线程
		for (int i = 0; i < m_maxTaskThreadNum; i++) {
			if (m_handleTaskLoop[i].startThread()) {
				break;
			}
		}
	}

	public boolean onCCTaskHandle()
	{
		boolean _rtn = false;

		CCTask _task = null;
		// Pop and entry into the running list share one lock, so a key is never absent from both
		// lists. The task runs outside the lock, so other threads can keep adding.
		synchronized (this) {
			_task = popList();
			if (_task != null) {
				m_runningList.append(_task.getKey(), _task);
			}
		}
		if (_task != null) {
			_task.onHandle();
			m_handler.sendMessage(0, 0, 0, _task);

			_rtn = true;
		}

		return _rtn;
	}

	public void waitForHandleTaskLoopFinish()
	{
		// Only queued tasks are cleared; the running list is left as it is.
		clearList();

		for (int i = 0; i < m_maxTaskThreadNum; i++) {
			m_handleTaskLoop[i].stopThread();
		}
	}

	public void taskLoopFinishNoWait()
	{
		clearList();

		for (int i = 0; i < m_maxTaskThreadNum; i++) {
			m_handleTaskLoop[i].stopThreadNoWait();
		}
	}

	protected void onTaskFinish(CCTask _task)
	{
		// The key stays in the running list until the finish hook returns, so a same-key task
		// added during the hook is rejected.
		_task.onTaskFinishNotify(m_context);
		synchronized (this) {
			m_runningList.remove(_task.getKey());
		}
	}

	protected synchronized boolean addList(CCTask _task)
	{
		boolean _rtn = false;

		// A key that is already queued or running is rejected, and the new task is discarded.
		if (m_table.containsKey(_task.getKey())) {
			_rtn = false;
		}
		else {
			if (m_runningList.containsKey(_task.getKey())) {
				_rtn = false;
			}
			else {
				m_table.addFirst(_task.getKey(), _task);
				_rtn = true;
			}
		}

		return _rtn;
	}

	protected synchronized CCTask popList()
	{
		CCTask _rtn = null;
		if (m_table.size() == 0) {
			_rtn = null;
		}
		else {
			_rtn = m_table.removeFirst();
		}

		return _rtn;
	}

	protected synchronized void clearList()
	{
		m_table.clear();
	}
}
