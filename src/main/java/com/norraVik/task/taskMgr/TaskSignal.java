/*
 * Cancellation flag shared between a task and the work it runs: cancel sets a volatile flag that
 * any thread can read, then calls the registered listener, if any, on the cancelling thread.
 */
package com.norraVik.task.taskMgr;

import com.norraVik.task.callback.SimpleCallback;

public class TaskSignal {
	private volatile boolean cancelled = false;

	private SimpleCallback listener = null;

	public void setListener(SimpleCallback callback){
		this.listener = callback;
	}

	public void clearListener(){
		this.listener = null;
	}

	public void cancel(){
		this.cancelled = true;
		if(this.listener != null){
			this.listener.onComplete();
		}
	}

	public boolean isCancelled(){
		return this.cancelled;
	}
}
