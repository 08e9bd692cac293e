/*
 * Task whose int state doubles as a stop request: any non-zero state fires the cancel signal,
 * cancel sets state 3, and isCancelled is true whenever state is non-zero even if the signal has
 * not fired.
 */
package com.norraVik.task.taskMgr;

public abstract class StatefulTask extends BaseTask {

	protected int state = 0;

	protected StatefulTask(String taskKey) {
		super(taskKey);

		this.state = 0;
	}

	public void setState(int state) {
		this.state = state;
		if(this.state != 0){
			this.cancelFlag.cancel();
		}
	}

	public int getState() {
		return this.state;
	}

	@Override
	public void cancel() {
		this.state = 3;
		super.cancel();
	}

	@Override
	public boolean isCancelled() {
		if (this.state != 0) {
			return true;
		}
		return super.isCancelled();
	}
}
