/*
 * Checks whether the offline file server is ready and passes the outcome to the background manager
 * as the mode.
 */
package com.norraVik.task.netdisk;

import android.content.Context;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.background.NetdiskFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;

/** 离线文件服务器的登录任务。检测离线文件服务器是否可以登录 */
public class LoginTask extends OfflineTask
{

	public LoginTask(CoService _service, NetdiskFileListBG netDiskBS, OfflineFileMgr _fileMgr)
	{
		super("login", _service, netDiskBS, _fileMgr);
	}
	
	@Override
	public void executeTask()
	{
		success = checkOfflineReady();
	}
	
	@Override
	public void onFinish(Context context)
	{
		Logger2.debug("netDiskInfo", "TASK_login, onTaskNotify, result=" + success);
		// Sends the readiness flag computed by executeTask.
		backgroundMgr.sendSetMode(success);
	}
}
