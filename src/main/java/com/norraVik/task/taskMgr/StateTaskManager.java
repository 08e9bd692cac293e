/*
 * Manager limited to StateTask instances, with a shutdown that clears the wait queue, sets state 3
 * on every running task and then stops the threads.
 */
package com.norraVik.task.taskMgr;

import android.content.Context;

import com.norraVik.misc.Logger2;

public class StateTaskManager extends TaskManager {
	public StateTaskManager(Context context, int threadCount, String subName, int loopDelay, int mode) {
		super(context, threadCount, subName, loopDelay);
	}

//-------------------------

	@Override
	@Deprecated
	public void addTask(BaseTask task) {
		// null and other task types are dropped silently, and no thread is woken.
		if (task == null || !(task instanceof StateTask)) {
			return;
		}

		Logger2.info("StateTaskMgr, 添加任务, task=" + task + ", key=" + task.getTaskKey());
		super.addTask(task);
	}

	//===================================

	public void cancelAllAndStop() {
		this.clearQueue();
		for (int i = 0; i < this.activeTasks.size(); i++) {
			StateTask task = (StateTask)this.activeTasks.getAt(i);
			task.setState(3);
		}
		this.stop();
	}

	@Override
	public boolean containsTask(String taskKey) {
		// Unlike the base check, an empty key is still looked up; only null returns false at once.
		if(taskKey == null){
			return false;
		}

		if(this.waitQueue.containsKey(taskKey)){
			return true;
		}

		if(this.activeTasks.containsKey(taskKey)){
			return true;
		}

		return false;
	}
}
