/*
 * Binds one looping thread to a TaskManager, so each loop pass asks the manager to dispatch the
 * next queued task. Because it exits when idle, the thread ends once the queue stays empty. start
 * logs only when a new thread was actually launched.
 */
package com.zallarix.cc.uploadloglib.task.framework;

import com.zallarix.cc.uploadloglib.util.LogUtil;

/**
 * 任务处理类, 实现了和线程绑定
 */
public class TaskWorker extends ThreadLoopTask {

	/**
	 * 当前工作线程所属的工作管理者
	 */
	private TaskManager manager = null;

	/**
	 * 该处理线程的索引
	 */
	private int index = 0;
	private String label = "";

	/**
	 * 为 true 时降低线程优先级
	 */
	private boolean highPriority = false;

	@Override
	public boolean start() {
		boolean result = super.start();

		// thread is set even when start returned false, so the priority change applies to
		// whichever thread is current.
		if (null != thread) {
			if (highPriority) {
				thread.setPriority(Thread.MIN_PRIORITY);
			}
		}

		if (result) {
			LogUtil.logInfo("启动任务处理线程" + index + label);
		}

		return result;

	}

	@Override
	protected boolean processBatch() {
		return manager.dispatchNext();
	}

	@Override
	protected void onStop() {
		LogUtil.logInfo("结束任务处理线程" + index + label);
	}

	@Override
	protected void onStart() {
	}


	/**
	 * 构造函数
	 * @param manager 所属的manager
	 * @param index 自身的索引
	 * @param name 名字
	 * @param retryInterval 每次处理任务后的等待时间
	 */
	public TaskWorker(TaskManager manager, int index, String name, int retryInterval) {
		// true makes the loop exit once idle, so the manager must call start again for later
		// tasks.
		super(true);
		this.manager = manager;
		setIdleDelay(retryInterval);
		this.index = index;
		label = "(" + name + ")";
	}
}
