/*
 * Runs a loop thread that drains one TaskHandler: each readiness check the loop makes calls
 * handleTask and passes its result back. Start and finish are logged with the task id and tag.
 */
package com.norraVik.core;

import com.norraVik.misc.Logger2;
import com.norraVik.misc.LoopThread;
import com.norraVik.task.TaskHandler;

//多任务处理分发线程
public class HandleTaskLoop extends LoopThread {
	private TaskHandler taskHandler = null;
	private int taskId = 0;
	
	private String tag = "";
	
	public HandleTaskLoop(TaskHandler taskHandler, int taskId, String tag, int priority) {
		super(true);
		
		this.taskHandler = taskHandler;
		setLoopPriority(priority);
		
		this.taskId = taskId;
		// The tag is wrapped in parentheses once here, so tag "net" with id 3 ends the log line as
		// "3(net)".
		this.tag = "(" + tag + ")";
	}

	//启动线程
	@Override
	public boolean onStart() {
		boolean ret = super.onStart();
		if(ret) {
			Logger2.debug("启动任务处理线程" + taskId + tag);
		}
		
		return ret;
	}

	@Override
	protected boolean isReady() {
		return taskHandler.handleTask();
	}

	@Override
	protected void onFinish() {
		//结束任务处理线程
		Logger2.debug("结束任务处理线程" + taskId + tag);
	}

	@Override
	protected void onIdle() {
	}
}
