/*
 * Base for tasks run by TaskManager: each carries a key the manager uses to look it up and refuse
 * duplicates, and its own TaskSignal that cancel sets.
 */
package com.norraVik.task.taskMgr;

import android.content.Context;

/**
 * 任务基类
 *
 */
public abstract class BaseTask {
	/**
	 * 唯一关键字. 用于提取任务和避免重复添加.
	 */
	private String taskKey = "";
	/**
	 * 用于取消任务
	 */
	protected TaskSignal cancelFlag = null;

	public BaseTask(String taskKey) {
		this.taskKey = taskKey;
		this.cancelFlag = new TaskSignal();
	}

	public String getTaskKey(){
		return this.taskKey;
	}

	/**
	 * 传递取消消息
	 */
	public void cancel(){
		this.cancelFlag.cancel();
	}

	protected boolean isCancelled(){
		return this.cancelFlag.isCancelled();
	}

	/**
	 * TaskManager calls reset each time it takes the task from the wait queue, just before
	 * dispatching it.
	 */
	public abstract void reset();

	public abstract void onFinish(Context context);
}
