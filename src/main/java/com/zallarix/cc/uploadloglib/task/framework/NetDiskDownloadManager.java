/*
 * A TaskManager with one worker that appends new tasks to the queue tail (insert policy 1). It
 * logs each non-null task it accepts and drops null ones.
 */
package com.zallarix.cc.uploadloglib.task.framework;

import com.zallarix.cc.uploadloglib.util.LogUtil;

/**
 * 单线程、插入到队尾的任务管理
 */
public class NetDiskDownloadManager extends TaskManager {

	/**
	 * 构造函数
	 */
	public NetDiskDownloadManager() {
		// In integer arithmetic the idle delay is 133, so the worker sleeps 133 ms after each
		// processed task.
		super(1, "网盘下载任务", 3000 * 1000 / 22500, 1);
	}

	/**
	 * 添加任务
	 */
    @Override
    public void addTask(Task task) {
    	if (task != null && task instanceof Task) {
    		LogUtil.logInfo("StateTaskManager(addTask) :添加任务, task=" + task + ", key=" + task.getKey());
    		super.addTask(task);
            }
    }
    
   

}
