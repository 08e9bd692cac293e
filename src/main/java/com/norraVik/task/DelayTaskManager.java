/*
 * Runs deferred-loading tasks on up to two threads, but refuses to start them while the state
 * machine reports state 0 or 1.
 */
package com.norraVik.task;

import com.norraVik.core.CoService;
import com.norraVik.stateMachine.CCStateMachine;

public class DelayTaskManager extends CCTaskManager
{	
	private final static int MAX_TASK_THREAD = 2;
	
	public DelayTaskManager(CoService _service)
	{
		super(_service, MAX_TASK_THREAD, "延迟加载任务", 133);
	}
	
	@Override
	public void startThread()
	{
		// The context is the CoService passed to the constructor, so this cast holds.
		CoService _service = (CoService) m_context;
		CCStateMachine _gs = _service.getCCStateMachine();
		int _state = _gs.getCurrentState();
		// 状态为 0 或 1 时不启动线程
		if(_state != 1 && _state != 0)
		{
			super.startThread();
		}
	}
	
	@Override
	public boolean onCCTaskHandle()
	{
		return super.onCCTaskHandle();
	}
}
