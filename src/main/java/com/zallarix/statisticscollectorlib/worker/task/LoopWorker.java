/*
 * Repeats doWork on one background thread, pausing between passes, until stopped or, with
 * stopWhenIdle, until it has been idle long enough. Each true result from doWork resets an idle
 * budget of 80 passes. Each false result uses one pass and sleeps 50 ms, so an idle worker stops
 * after about 4 seconds. onStart runs before the first pass and onStop after the last, both on the
 * worker thread.
 */
package com.zallarix.statisticscollectorlib.worker.task;

import android.os.SystemClock;

public abstract class LoopWorker extends BaseWorker
{
	private volatile boolean running = false;
	private boolean startRequested = false;
	private int idleCount = 0;
	private int interval = 50;
	private boolean stopWhenIdle = false;


	public LoopWorker(boolean stopWhenIdle)
	{
		this.stopWhenIdle = stopWhenIdle;
	}

	@Override
	protected abstract boolean doWork();

	protected abstract void onStart();

	protected abstract void onStop();


	/**
	 * Left empty, so join called from outside does not wait; stop is the way to wait for the
	 * thread.
	 */
	@Override
	public void join()
	{
	}


	// override super
	@Override
	public synchronized boolean start()
	{
		boolean r = false;

		if(!running) {
			thread = new Thread() {
				public void run()
				{
					onStart();

					while(running) {
						boolean r2 = doWork();
						if(r2) {
							idleCount = 80;
							// An interval of 0 starts the next pass at once.
							if(interval != 0) {
								LoopWorker.this.sleep(interval);
							}
						} else if(idleCount > 0) {
							idleCount--;
							LoopWorker.this.sleep(50);
						} else if(stopWhenIdle) {
							// Takes the same lock as start. A start call therefore either comes
							// before this check and keeps the loop going, or sees running as false
							// afterwards and launches a new thread.
							synchronized(LoopWorker.this) {
								if(startRequested) {
									startRequested = false;
									continue;
								}
								running = false;
							}
							break;
						} else {
							LoopWorker.this.sleep(50);
						}
					}

					onStop();
				}
			};

			idleCount = 0;
			running = true;
			thread.start();

			r = true;
		} else {
			// Keeps a stopWhenIdle loop that is about to end running for one more pass.
			startRequested = true;
		}

		return r;
	}

	/**
	 * Sleeps the calling thread for n milliseconds.
	 */
	private void sleep(int n)
	{
		SystemClock.sleep(n);
	}


	public boolean stop()
	{
		boolean r = false;

		if(running && thread != null) {
			// The loop reads this volatile flag at its next check, so the current pass finishes
			// and onStop runs before join returns.
			running = false;
			super.join();
			idleCount = 0;

			r = true;
		}
		//else do nothing

		return r;
	}

	/**
	 * 设置工作间隔的的时间，单位毫秒。该参数只对工作继续有效时有效，
	 * 也就是说，当doWork()返回true时，将以该间隔时间执行下次任务。
	 * @param n 间隔时间，单位毫秒
	 */
	public void setInterval(int n)
	{
		this.interval = n;
	}
}
