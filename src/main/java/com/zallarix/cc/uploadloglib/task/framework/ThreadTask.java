/*
 * Runs processBatch once on a new thread per start call; ThreadLoopTask overrides start to loop.
 */
package com.zallarix.cc.uploadloglib.task.framework;

/**
 * 线程执行任务类
 */
public abstract class ThreadTask
{
	protected Thread thread = null;

	public boolean start(){
		thread = new Thread() {
			@Override
			public void run() {
				processBatch();
			}
		};
		thread.start();
		return true;
	}

	protected abstract boolean processBatch();
}
