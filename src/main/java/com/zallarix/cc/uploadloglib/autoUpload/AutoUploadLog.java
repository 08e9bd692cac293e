/*
 * Handles broadcasts carrying either of two action strings and runs the registered work components
 * on a background thread. A run starts only for a matching action, and only if it has never run or
 * at least the throttle interval has passed since lastRunTime. The AtomicBoolean `running` lets
 * only one worker thread exist at a time. That thread calls execute on each WorkComponent in list
 * order, then clears the flag.
 */
package com.zallarix.cc.uploadloglib.autoUpload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.cc.uploadloglib.autoUpload.util.TimeUtil;
import com.zallarix.cc.uploadloglib.autoUpload.util.WorkComponent;
import com.zallarix.cc.uploadloglib.util.LogUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * 自动上传日志类
 */
public class AutoUploadLog extends BroadcastReceiver implements Runnable {

	private AtomicBoolean running = new AtomicBoolean(false);
	private List<WorkComponent> components;
	private long lastRunTime;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent == null ? null : intent.getAction();
		boolean isActionCorrect = "com.zallarix.cc.uploadloglib.autoUpload.schedule".equals(action) 
				|| "com.zallarix.CC.uploadloglib.action.INSTANT".equals(action);
		LogUtil.logInfo("AutoUploadLog,onReceive action=" + action + ",isActionCorrect=" + isActionCorrect + ",time=" + TimeUtil.elapsedSince(lastRunTime));
		
		// A lastRunTime of 0 means no run yet, so the first matching broadcast always qualifies.
		// Example: a broadcast arriving 4 minutes after the last run is ignored.
		boolean isNeedRunComponents = lastRunTime == 0 || TimeUtil.elapsedSince(lastRunTime) >= 5*60*1000;//距离上次执行需要至少五分钟
		if (isNeedRunComponents && isActionCorrect) {
			LogUtil.logInfo("AutoUploadLog,onStartCommand runComponents");
			// The timestamp is updated even when startWorkThread finds a run already in progress,
			// so that broadcast still restarts the waiting window.
			lastRunTime = TimeUtil.currentTime();
			startWorkThread();
		}
	}

	
	private void startWorkThread() {
		// A broadcast that arrives while components are still executing starts no second thread.
		if (running.compareAndSet(false, true)) {//设置成功说明是开始执行
			new Thread(this).start();
		}
	}

	@Override
	public void run() {
		if (components == null || components.size() == 0) {
			// `running` is cleared on both exit paths so that later broadcasts can start a new
			// run.
			running.set(false);
			return;
		}
		
		for (WorkComponent c : components) {
			c.execute();
		}
		
		running.set(false);
	}

}
