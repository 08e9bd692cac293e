package com.zallarix.cc.uploadloglib.task.framework;

/**
 * 任务的状态维护 暂时用不到
 */
public class TaskState {
	/**
	 * 任务是否已经被暂停
	 */
	private boolean paused = false;

	/**
	 * 任务元信息
	 */
	private TaskMeta meta = null;
}
