/*
 * Base for a thread that repeatedly calls processBatch. start spawns a new thread only when none
 * is running and reports whether it did. After work is found the loop sleeps idleDelay. Once work
 * runs dry it keeps polling every 50 ms for 80 rounds, then either exits (if exitWhenIdle) or
 * keeps sleeping.
 */
package com.zallarix.cc.uploadloglib.task.framework;

import android.os.SystemClock;

/**
 * 启动线程循环执行的任务
 * 在业务中, 如果想要有个线程来执行一段业务逻辑, 直接继承当前类进行实现即可
 */
public abstract class ThreadLoopTask extends ThreadTask
{
	/**
	 * 是否继续循环
	 */
	private boolean running = false;
	
	/**
	 * 如果需要退出的时候能够继续有一个比较长的等待时间，而不是立即结束
	 * 就用这个字段
	 */
	private int idleRounds = 0;
	
	/**
	 * 处理完一次后，到下一次操作前的等待时间
	 */
	private int idleDelay = 50;
	
	/**
	 * 任务结束时，直接退出
	 */
	private boolean exitWhenIdle = false;
	
	/**
	 * 任务处理线程
	 * 开启一个线程
	 */
	@Override
	public synchronized boolean start()
	{
		boolean result = false;
		if (!running) {
			thread = new Thread() {
				@Override
				public void run() {
					
					onStart();
					
					for (; running;) {
						if (processBatch()) {
							// 80 rounds of 50 ms give roughly four seconds of extra polling after
							// the last task before the thread may exit.
							idleRounds = 80;
							
							if (idleDelay != 0)
								sleepMillis(idleDelay);
						} else if (idleRounds > 0) {
							idleRounds --;
							sleepMillis(50);
						} else if (exitWhenIdle) {
							// This final check holds the same lock as start. A racing start either
							// sees running still true, leaving the task to this recheck, or waits,
							// sees false and spawns a new thread.
							synchronized (ThreadLoopTask.this) {
								if (!processBatch()) {
									running = false;
									break;
								}
								idleRounds = 80;
							}
						} else {
							sleepMillis(50);
						}
					}

					running = false;
					
					onStop();
					
				}
			};
			// Both fields are reset before the thread starts so that the new loop begins with its
			// condition true and a fresh idle count.
			idleRounds = 0;
			running = true;
			thread.start();
			result = true;
		}
		return result;
	}
	
	private void sleepMillis(int delay) {
		SystemClock.sleep(delay);
	}
	
	public void setIdleDelay(int delay) {
		idleDelay = delay;
	}
	
	@Override
	protected abstract boolean processBatch();
	
	protected abstract void onStart();
	protected abstract void onStop();
	
	/**
	 * 构造函数
	 * @param willExitWhenIdle 当没有可以进行处理的数据时,是否直接退出线程
	 */
	public ThreadLoopTask(boolean willExitWhenIdle)
	{
		exitWhenIdle = willExitWhenIdle;
	}

}
