/*
 * Template for one unit of background work. execute asks needWork first, then runs work and
 * reports the outcome to onWorkDone. Exceptions are logged, not propagated. A failure in needWork
 * skips work entirely, while a failure in work is reported as false.
 */
package com.zallarix.cc.uploadloglib.autoUpload.util;

import com.zallarix.cc.uploadloglib.util.LogUtil;

public abstract class WorkComponent {
	
	private String name;

	protected abstract boolean needWork() throws Exception;

	protected abstract boolean work() throws Exception;

	protected abstract void onWorkDone(boolean isSucceed) throws Exception;

	public void execute() {
		try {
			if (!this.needWork()) {
				LogUtil.logInfo(String.format("WorkComponent[%s] no need to work.", name));
				return;
			}
		} catch (Exception e) {
			LogUtil.logError(String.format("WorkComponent[%s] crash pre work, error=%s.", name, e.getMessage()));
			return;
		}
		boolean workResult = false;
		try {
			workResult = work();
		} catch (Exception e) {
			LogUtil.logError(e.toString());
		}
		
		try {
			onWorkDone(workResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
