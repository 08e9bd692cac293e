/*
 * Worker thread for a TaskManager: each loop pass asks the manager to run its next waiting task,
 * while the index and sub-name only label the start and end log lines.
 */
package com.norraVik.task.taskMgr;

import com.norraVik.misc.LoopThread;
import com.norraVik.misc.Logger2;

public class HandleTaskLoop extends LoopThread{
	private TaskManager taskManager = null;
	private int index = 0;
	private String threadSubName = "";

	public HandleTaskLoop(TaskManager taskManager, int index, String subName, int loopDelay){
		super(true);
		this.taskManager = taskManager;
		this.setLoopDelay(loopDelay);
		this.index = index;
		this.threadSubName = "(" + subName + ")";
	}

	@Override
	public boolean start(){
		// Returns true only when the superclass start did, which TaskManager.wakeLoops uses to
		// stop after the first thread it starts.
		boolean result = super.start();
		if(result){
			Logger2.info("HandleTaskLoop,start task thread" + index + threadSubName);
		}
		return result;
	}

	@Override
	protected void onThreadStart(){
	}

	@Override
	protected boolean runTask() {
		// runNext returns false when no task was waiting.
		return this.taskManager.runNext();
	}

	@Override
	protected void onThreadFinish(){
		Logger2.info("HandleTaskLoop,end task thread" + index + threadSubName);
	}
}
