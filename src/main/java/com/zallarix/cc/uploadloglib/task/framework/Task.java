package com.zallarix.cc.uploadloglib.task.framework;

/**
 * 单个任务
 */
public class Task {

	/**
	 * 区分键, 用于避免在同一时间队列中出现重复的调度
	 */
	protected String key = null;
	protected TaskState state = null;

	/**
	 * 当前任务被调度的次数
	 */
	protected int retryCount = 0;

	/**
	 * 构造任务
	 */
	public Task(String key) {
		this.key = key;
		this.retryCount = 0;
		this.state = new TaskState();
	}

	/**
	 * 任务被取出处理时调用
	 */
	public void reset() {
		// TaskManager calls this on its worker thread when dequeuing, so subclasses override it to
		// do the task's work.
		this.retryCount = 0;
	}

	/**
	 * 单个任务结束的时候将会被调用
	 */
	public void finish() {
	}

	/**
	 * 得到任务唯一表示
	 * @return the key
	 */
	public String getKey() {
		return key;
	}



}
