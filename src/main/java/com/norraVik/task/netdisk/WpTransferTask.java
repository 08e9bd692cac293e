/*
 * Adds a run state to offline tasks: executeTask resets state to 0 before calling doWork, and
 * setState lets other code change it while work runs, which subclasses treat as a request to stop.
 */
package com.norraVik.task.netdisk;

import android.content.Context;

import com.norraVik.core.CoService;
import com.norraVik.objmgr.background.NetdiskFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;

public abstract class WpTransferTask extends OfflineTask {
	int state = 0;			// 初始值为 正常执行状态

	WpTransferTask(String _key, CoService _service, NetdiskFileListBG bgListMgr, OfflineFileMgr offlineFileMgr) {
		super(_key, _service, bgListMgr, offlineFileMgr);
	}

	@Override
	public void executeTask() {
		state = 0;
		doWork();
	}

	protected abstract void doWork();


	@Override
	public void onFinish(Context context){
		// do nothing
	}

	public void setState(int _state){
		state = _state;
	}
}
