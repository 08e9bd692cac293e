/*
 * Two-thread manager whose wakeLoops starts a thread only when the login state id is neither 0 nor
 * 1; tasks added in those states stay queued until wakeLoops runs in another state.
 */
package com.norraVik.task.taskMgr;

import com.norraVik.core.CoService;

public class DelayedLoadTaskManager extends TaskManager {

	public DelayedLoadTaskManager(CoService context) {
		super(context, 2, "延迟加载任务", 133);
	}

	@Override
	public void wakeLoops() {
		int appState = ((CoService)this.context).getLoginStateManager().getCurrentStateId();
		if (appState != 1 && appState != 0) {
			super.wakeLoops();
		}
	}

	@Override
	public boolean runNext() {
		return super.runNext();
	}

}
