/*
 * Task manager that accepts only StatefulTask instances and stops them by setting their state
 * instead of plain cancellation. Stopping active tasks sets state 3, removal by key does nothing,
 * and setTaskState and setStateForMatching drop waiting tasks and set the given state on running
 * ones, treating a requested state of 0 as no request.
 */
package com.norraVik.task.taskMgr;

import android.content.Context;

import com.norraVik.misc.Logger2;
import com.norraVik.task.callback.Filter;

public class CcStateTaskManager extends TaskManager {
	public CcStateTaskManager(Context context, int threadCount, String subName, int loopDelay, int mode) {
		super(context, threadCount, subName, loopDelay, mode);
	}

//-------------------------

	@Override
	protected synchronized boolean enqueueTask(BaseTask task, int pri) {
		// Any other task type is logged and refused, so nothing is queued and enqueueTask returns
		// false.
		if (!(task instanceof StatefulTask)) {
			Logger2.error("errorPoint", "CCStateTaskManager, addList error, taskKey=" + task.getTaskKey());
			return false;
		}

		return super.enqueueTask(task, pri);
	}

	@Deprecated
	@Override
	public void removeTask(String keyId) {
		//do nothing
	}

	@Override
	protected synchronized void cancelActive(){
		for (int i = 0; i < this.activeTasks.size(); i++) {
			StatefulTask task = (StatefulTask)this.activeTasks.getAt(i);
			// State 3 is what StatefulTask.cancel sets, and any non-zero state also fires the
			// task's cancel signal.
			task.setState(3);
		}
	}

	/**
	 * 从等待队列删除任务，并设置运行中且处于空闲状态的任务的状态
	 * @param taskState 状态
	 * @param msgID 任务关键字
	 * @return [任务已从等待队列删除或已设置状态, 运行中的任务已设置状态]
	 */
	public boolean[] setTaskState(int taskState, String msgID) {
		boolean[] state = {false, false};

		// 0 would not stop anything, so it returns {false, false} without touching either
		// collection.
		if (taskState == 0) {
			return state;
		}

		String taskKey = msgID;

		//in waiting queue
		if (this.waitQueue.containsKey(taskKey)) {
			//remove task
			state[0] = true;
			this.waitQueue.remove(taskKey);
		}

		StatefulTask task = (StatefulTask)this.activeTasks.get(taskKey);
		if(task != null){
			// Only a task whose state is still 0 is changed, so an already stopped task keeps its
			// first state and state[1] stays false.
			if(task.getState() == 0){
				task.setState(taskState);
				state[1] = true;
				state[0] = true;
			}
		}
		return state;
	}

	public void setStateForMatching(int taskState, Filter<StatefulTask> callback) {
		if (taskState == 0 || callback == null) {
			return;
		}

		// Both loops run backwards so removeAt does not shift entries still to be visited;
		// matching waiting tasks are dropped, matching active ones only get the new state.
		for (int i = this.waitQueue.size() - 1; i >= 0; i--) {
			if (callback.accept((StatefulTask)this.waitQueue.getAt(i))) {
				this.waitQueue.removeAt(i);
			}
		}

		for (int i = this.activeTasks.size() - 1; i >= 0; i--) {
			if (callback.accept((StatefulTask)this.activeTasks.getAt(i))) {
				StatefulTask task = (StatefulTask)this.activeTasks.getAt(i);
				task.setState(taskState);
			}
		}

	}
}
