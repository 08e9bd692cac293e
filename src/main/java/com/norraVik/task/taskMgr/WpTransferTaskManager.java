/*
 * Single-thread manager that appends tasks in arrival order and stops transfers by setting states
 * on WpTransferTask instead of removing them. setUploadState, setWaitingState and setDownloadState
 * share one pattern, returning 0 when the key was dropped from the wait queue, 1 when an active
 * WpTransferTask got state 1, 5 or 2, -1 for an empty key, -2 for another active task type and -3
 * when the key is not found.
 */
package com.norraVik.task.taskMgr;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.task.netdisk.WpTransferTask;

public class WpTransferTaskManager extends TaskManager {
	public WpTransferTaskManager(CoService context) {
		super(context, 1, "WP_DOWNLOAD_UPLOAD_TASK", 133, 1);
	}

	@Deprecated
	@Override
	public void removeTask(String keyId) {
		//do nothing
	}

	public int setUploadState(String keyID) {
		int ret;

		if(TextUtils.isEmpty(keyID)){
			ret = -1;
		}else{
			BaseTask task;
			synchronized (this) {
				// A waiting task removed here gets no state change, so it never runs and its
				// onFinish is never called.
				task = this.waitQueue.remove(keyID);
			}
			if(task != null){
				ret = 0;
			}else{
				task = this.activeTasks.get(keyID);
				if(task == null){
					ret = -3;
				}else if(task instanceof WpTransferTask){
					((WpTransferTask) task).setState(1);
					ret = 1;
				}else{
					ret = -2;
				}
			}

		}

		return ret;
	}

	public int setWaitingState(String keyID) {
		int ret;

		if(TextUtils.isEmpty(keyID)){
			ret = -1;
		}else{
			BaseTask task;
			synchronized (this) {
				task = this.waitQueue.remove(keyID);
			}
			if(task != null){
				ret = 0;
			}else{
				task = this.activeTasks.get(keyID);
				if(task == null){
					ret = -3;
				}else if(task instanceof WpTransferTask){
					((WpTransferTask) task).setState(5);
					ret = 1;
				}else{
					ret = -2;
				}
			}

		}

		return ret;
	}

	public int setDownloadState(String keyID) {
		int ret;

		if(TextUtils.isEmpty(keyID)){
			ret = -1;
		}else{
			BaseTask task;
			synchronized (this) {
				task = this.waitQueue.remove(keyID);
			}
			if(task != null){
				ret = 0;
			}else{
				task = this.activeTasks.get(keyID);
				if(task == null){
					ret = -3;
				}else if(task instanceof WpTransferTask){
					((WpTransferTask) task).setState(2);
					ret = 1;
				}else{
					ret = -2;
				}
			}

		}

		return ret;
	}

	public void cancelAll() {
		this.clearQueue();
		// Only WpTransferTask entries get state 3; UploadTask.onFinish returns on state 3 without
		// changing its saved entry.
		for (int i = 0; i < this.activeTasks.size(); i++) {
			BaseTask task = this.activeTasks.getAt(i);
			if (task instanceof WpTransferTask) {
				((WpTransferTask) task).setState(3);
			}
		}
	}
}
