/*
 * Minimal task with an int state: reset returns it to 0, and setting any non-zero state fires the
 * inherited cancel signal through a second reference to the same TaskSignal; finishing does
 * nothing.
 */
package com.norraVik.task.taskMgr;

import android.content.Context;

public class StateTask extends BaseTask {
	private int state;
	private TaskSignal cancelFlag2;

	protected StateTask() {
		super(null);
		this.cancelFlag2 = this.cancelFlag;
	}

	@Override
	public void reset() {
		state = 0;
	}

	@Override
	public void onFinish(Context context) {
		// do nothing
	}

//------------------------------------------

	public void setState(int state) {
		this.state = state;
		if (this.state != 0) {
			this.cancelFlag2.cancel();
		}
	}
}
