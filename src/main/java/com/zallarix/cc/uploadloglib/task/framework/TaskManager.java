/*
 * Keeps a keyed queue of tasks and a fixed set of TaskWorker threads that drain it. addTask
 * enqueues under the object lock, then starts the first idle worker. A worker loop calls
 * dispatchNext, which moves the head task into doneTasks, runs its reset on the worker thread and
 * posts it to the main thread. There onTaskDone calls finish and releases the key. A key is
 * refused while it sits in either queue or doneTasks.
 */
package com.zallarix.cc.uploadloglib.task.framework;

import com.zallarix.cc.uploadloglib.util.HashList;

/**
 * 任务处理总管理
 */
public class TaskManager {

	/**
	 * 待处理任务队列
	 */
	protected HashList<String, Task> queue = null;

	/**
	 * 当前存在的线程数
	 */
	private int threadCount = 0;
	/**
	 * 任务处理线程
	 */
	private TaskWorker[] workers = null;
	/**
	 * 任务调度器
	 */
	private MessageDispatcher dispatcher = null;

	/**
	 * With 0, policy-0 tasks go to the front of the queue; any other value sends them to the back.
	 */
	private int insertPolicy = 0;
	/**
	 * 正在处理的任务
	 */
	protected HashList<String, Task> doneTasks = null;

	/**
	 * 构造函数
	 * @param count 同时处理的任务数
	 * @param name 任务名称
	 * @param retryInterval 处理线程每次处理任务后的等待时间
	 */
	public TaskManager(int count, String name, int retryInterval) {
		queue = new HashList<String, Task>();
		threadCount = count;

		// A count of 0 is raised to 1 so that at least one worker exists.
		if (threadCount == 0) {
			threadCount = 1;
		}

		workers = new TaskWorker[threadCount];
		for (int i = 0; i < threadCount; i++) {
			workers[i] = new TaskWorker(this, i, name, retryInterval);
		}

		dispatcher = new MessageDispatcher();
		// This is the dispatcher's first listener, so its id is 0, matching the what value 0 that
		// dispatchNext posts.
		dispatcher.addListener(new MessageListener() {
			@Override
			public void onMessage(int arg1, int arg2, Object obj) {
				onTaskDone((Task) obj);
			}
		});
		doneTasks = new HashList<String, Task>();
	}

	/**
	 * 构造函数
	 * @param count 同时处理的任务数
	 * @param name 任务名称
	 * @param retryInterval 处理线程每次处理任务后的等待时间
	 * @param insertPolicy 插入队列类型(0--插入到最前面,1--插入到最后面) , 默认插入到最前面
	 */
	public TaskManager(int count, String name, int retryInterval, int insertPolicy) {
		this(count, name, retryInterval);
		this.insertPolicy = insertPolicy;
	}

	/**
	 * 增加一个任务
	 */
	public void addTask(Task task) {
		// The enqueue result is ignored: a duplicate key is dropped silently, yet a worker is
		// still started.
		enqueue(task, 0);
		startIdleWorkers();
	}

	/**
	 * 依次尝试启动处理线程, 直到有一个成功启动
	 */
	protected void startIdleWorkers() {
		// Stops at the first worker whose start returns true, meaning one not already running. If
		// all are running, none is started and running workers pick the task up on a later poll.
		for (int i = 0; i < threadCount; i++) {
			TaskWorker worker = workers[i];
			if (worker.start()) {
				break;
			}
		}
	}

	/**
	 * 在处理线程可用的时候,调用dispatch取出任务进行处理.
	 * @return 如果有任务被取出进行处理返回true,否则返回false
	 */
	public boolean dispatchNext() {
		boolean result = false;

		Task task;
		// Polling and recording in doneTasks share one lock, so enqueue cannot accept the same key
		// in the gap between the two.
		synchronized (this) {
			task = pollTask();
			if (null != task) {
				doneTasks.append(task.getKey(), task);
			}
		}

		if (null != task) {
			// reset runs outside the lock on the worker thread and does the task's actual work.
			// Only after it returns is the task handed to the main thread.
			task.reset();
			//交给主线程做善后处理
			dispatcher.post(0, 0, 0, task);
			result = true;
		}

		return result;
	}

	protected void onTaskDone(Task task) {
		task.finish();
		synchronized (this) {
			// The key is released only after finish has run on the main thread, so a same-key task
			// cannot be queued before cleanup ends.
			doneTasks.remove(task.getKey());
		}
	}

	/**
	 * 将任务放到队列中进行排队处理.任何线程/非线程都可以调用
	 *
	 * @return 成功加入队列返回true ,否则返回false
	 */
	protected synchronized boolean enqueue(Task task, int policy) {
		boolean result = true;

		String key = task.getKey();
		if (queue.containsKey(key) || doneTasks.containsKey(key)) {
			result = false;
		} else {
			// Worked cases: policy -1 always appends. Policy 0 appends when insertPolicy is 1 and
			// prepends when it is 0. Policy 1 always prepends.
			if (policy < 0 || (policy == 0 && insertPolicy != 0)) { // 插入到最后面
				queue.append(key, task);
			} else {
				queue.prepend(key, task);
			}
		}

		return result;
	}

	/**
	 * 取出队首的任务, 队列为空时返回null
	 */
	protected synchronized Task pollTask() {
		if (queue.size() == 0) {
			return null;
		}
		// Taking the head means prepended tasks run newest-first and appended ones oldest-first.
		return queue.removeFirst();

	}

}
