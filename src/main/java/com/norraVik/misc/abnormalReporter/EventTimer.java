/*
 * Singleton loop thread that checks a list of timed tasks every 200 ms. Each expired task fires
 * its ReportCallback with its expire time, type and arguments and is then removed. runTask returns
 * true only while tasks remain. reset empties the list and stops the thread.
 */
package com.norraVik.misc.abnormalReporter;

import com.norraVik.misc.HashList;
import com.norraVik.misc.LoopThread;

public class EventTimer extends LoopThread{
	private static EventTimer instance = null;
	private HashList<Integer, TimedTask> timedTasks = null;
	
	public synchronized static EventTimer getInstance(){
		if( instance == null ){
			instance = new EventTimer();
		}
		
		return instance;
	}
	
	private EventTimer(){
		super(true);
		this.setLoopDelay(200);
		
		this.timedTasks = new HashList<>();
	}
	
	@Override
	protected boolean runTask() {
		boolean result = false;
		
		if( this.timedTasks.size() != 0 ){
			long now = System.currentTimeMillis();
			
			// Walks from the end so removeAt(i) does not shift the indexes still to be visited.
			for(int i = this.timedTasks.size() - 1; i >= 0; --i){
				TimedTask task = this.timedTasks.getAt(i);
				
				if( task == null ){
					continue;
				}
				
				if( task.isExpired(now) ){
					task.fire();
					
					this.timedTasks.removeAt(i);
				}
			}
			
			// False when the pass emptied the list or when it was empty to begin with.
			result = (this.timedTasks.size() != 0);
		}
		
		return result;
	}

	@Override
	protected void onThreadStart() {		
	}

	@Override
	protected void onThreadFinish() {
	}
	
	public void reset(){
		this.timedTasks.clear();
		
		this.stopDetached();
	}
	
	
	private class TimedTask{
		private long expireTime; // absolute
		private int timeoutMillis;
		private int type;
		
		private ReportCallback callback; 
		private Object[] args;
		
		boolean isExpired(long now){
			boolean result = false;
			
			if( this.expireTime > now ){
				// now is changed
				
				result = true;
			}
			else{
				// Otherwise the task fires only once now has passed expireTime by more than
				// timeoutMillis; with expireTime 1000 and timeout 500 it fires at 1501, not at
				// 1500.
				long l = now - this.expireTime;
				
				if( l > this.timeoutMillis ){
					result = true;
				}
			}
			
			return result; 
		}
		
		void fire(){
			if( this.callback != null ){
				// Passes the absolute expire time as the callback's when value.
				this.callback.onReport(this.expireTime, this.type, this.args);
			}
		}
	}
}
