/*
 * Keyed task queue served by a fixed set of HandleTaskLoop threads. The add methods insert into
 * waitQueue, refusing keys already waiting or active, then wake threads until one start call
 * succeeds; each thread calls runNext, which moves the head task into activeTasks, resets it and
 * sends it to the dispatcher, whose listener calls onFinish and removes the task from activeTasks.
 * Changes to the collections made by enqueueTask, runNext and removal take the manager's lock,
 * while reset and onFinish run outside it. mode decides whether normal-priority tasks go to the
 * front or the back.
 */
package com.norraVik.task.taskMgr;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.misc.HashList;
import com.norraVik.misc.IntIntObjectListener;
import com.norraVik.misc.MessageDispatcher;
import com.norraVik.task.callback.Filter;

/**
 * 任务管理器。管理任务的增删，监控执行状态，多线程
 *
 */
public class TaskManager {
	/**
	 * 上下文对象
	 */
	Context context = null;

	/**
	 * 任务队列
	 */
	HashList<String, BaseTask> waitQueue = null;

	/**
	 * Tasks taken by runNext and not yet finished, keyed like waitQueue; enqueueTask checks it too
	 * so a running key cannot be queued again.
	 */
	HashList<String, BaseTask> activeTasks = null;

	/**
	 * 线程个数
	 */
	private int threadCount = 0;

	/**
	 * 任务线程
	 */
	private HandleTaskLoop[] loops = null;

	/**
	 * 任务消息分发器
	 */
	private MessageDispatcher dispatcher = null;

	/**
	 * 0 puts normal-priority tasks at the front of the queue, 1 at the back; any other value also
	 * appends.
	 */
	private int mode = 0;

	public TaskManager(Context context, int threadCount, String subName, int loopDelay){
		this.context = context;
		this.threadCount = threadCount;
		// A thread count of 0 is treated as 1 so there is a loop to run tasks.
		if(this.threadCount == 0){
			this.threadCount = 1;
		}

		this.waitQueue = new HashList<String, BaseTask>();
		this.activeTasks = new HashList<String, BaseTask>();

		this.loops = new HandleTaskLoop[this.threadCount];
		for(int i = 0; i < this.threadCount; i++){
			this.loops[i] = new HandleTaskLoop(this, i, subName, loopDelay);
		}

		this.dispatcher = new MessageDispatcher();
		// The dispatcher's one listener finishes tasks; runNext sends each started task through
		// it.
		this.dispatcher.registerCallback(new IntIntObjectListener(){
			@Override
			public void onEvent(int what, int arg0, Object param) {
				onTaskFinished((BaseTask)param);
			}
		});
	}

	public TaskManager(Context context, int threadCount, String subName, int loopDelay, int mode){
		this(context, threadCount, subName, loopDelay);
		this.mode = mode;
	}

	/**
	 * 以普通优先级添加任务
	 * @param task
	 */
	public void addTask(BaseTask task){
		// A duplicate key is ignored by enqueueTask, but a thread is woken either way.
		this.enqueueTask(task, 0);

		this.wakeLoops();
	}

	/**
	 * 把任务添加到队列前端
	 * @param task
	 */
	public void addTaskFirst(BaseTask task){
		this.enqueueTask(task, 1);

		this.wakeLoops();
	}

	public void addTaskLast(BaseTask task){
		this.enqueueTask(task, -1);

		this.wakeLoops();
	}

	/**
	 * 唤醒某一个任务处理线程
	 */
	void wakeLoops(){
		for(int i = 0; i < this.threadCount; i++){
			// Stops at the first loop whose start returns true, so each call starts at most one
			// thread.
			if(this.loops[i].start()) break;
		}
	}

	/**
	 * 执行队列中第一个任务(由任务处理线程调用)
	 * @return 若返回false，则任务队列中无可执行的任务了
	 */
	public boolean runNext(){
		BaseTask task;
		// Taking the task and registering it as active happen under one lock, so enqueueTask never
		// finds the key in neither collection during the move and cannot queue a duplicate.
		synchronized(this){
			task = this.pollWaitingTask();
			if(task != null) this.activeTasks.append(task.getTaskKey(), task);
		}
		if(task != null){
			// reset runs outside the lock, after the task is already in activeTasks.
			task.reset();

			dispatcher.sendMessage(0, 0, 0, task);
			return true;
		}

		return false;
	}

	/**
	 * 任务完成的回调
	 * @param task
	 */
	private void onTaskFinished(BaseTask task){
		// onFinish runs before the key leaves activeTasks, so the same key cannot be enqueued
		// again until onFinish has returned.
		task.onFinish(this.context);
		synchronized(this){
			this.activeTasks.remove(task.getTaskKey());
		}
	}

	/**
	 * Only waiting tasks are dropped; tasks already running carry on.
	 */
	synchronized void clearQueue(){
		this.waitQueue.clear();
	}

	synchronized void cancelActive(){
		for(int i = 0; i < this.activeTasks.size(); i++){
			BaseTask task = this.activeTasks.getAt(i);
			task.cancel();
		}
	}

	public void stop(){
		this.clearQueue();
		for(int i = 0; i < this.threadCount; i++){
			this.loops[i].stop();
		}
	}

	public void start(){
		this.clearQueue();
		for(int i = 0; i < this.threadCount; i++){
			this.loops[i].stopDetached();
		}
	}

	public void setLoopsActive(boolean isActive){
		this.clearQueue();
		this.cancelActive();

		for(int i = 0; i < this.threadCount; i++){
			if(isActive){
				this.loops[i].stop();
			} else {
				this.loops[i].stopDetached();
			}
		}
	}

	synchronized boolean enqueueTask(BaseTask task, int pri){
		String key = task.getTaskKey();
		if(waitQueue.containsKey(key) || this.activeTasks.containsKey(key)) return false;

		// Example with mode 0: adding A then B at priority 0 leaves B first, so B runs first; with
		// mode 1, A runs first. Priority 1 always goes to the front and -1 always to the back.
		if(pri > 0 || (pri == 0 && this.mode == 0)){
			waitQueue.addFirst(key, task);
		} else if(pri < 0 || (pri == 0 && this.mode == 1)){
			waitQueue.append(key, task);
		} else {
			waitQueue.append(key, task);
		}
		return true;
	}

	public boolean containsTask(String taskKey){
		// Empty or null keys are never reported as present.
		if(TextUtils.isEmpty(taskKey)){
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

	private synchronized BaseTask pollWaitingTask(){
		if(this.waitQueue.size() == 0) return null;
		return this.waitQueue.removeFirst();
	}

	/**
	 * A waiting task is removed outright; an active one is only cancelled and leaves activeTasks
	 * when it finishes.
	 */
	public synchronized void removeTask(String keyId){
		if(this.waitQueue.containsKey(keyId)){
			this.waitQueue.remove(keyId);
		}

		if(this.activeTasks.containsKey(keyId)){
			this.activeTasks.get(keyId).cancel();
		}
	}

	/**
	 * Visits waiting tasks from back to front, then active tasks the same way; the filter's return
	 * value is ignored.
	 */
	public void forEachTask(Filter<BaseTask> callback){
		//等待队列
		for (int i = this.waitQueue.size() - 1; i >= 0; i--) {
			BaseTask task = this.waitQueue.getAt(i);
			callback.accept(task);
		}

		for (int i = this.activeTasks.size() - 1; i >= 0; i--) {
			BaseTask task = this.activeTasks.getAt(i);
			callback.accept(task);
		}
	}
}
