/*
 * Sends one company-name query with a fixed one-element id list and fixed arguments, then logs; it
 * keeps no reply, and onFinish does nothing.
 */
package com.norraVik.task.netdisk;

import android.content.Context;
import android.util.Log;

import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.objmgr.background.NetdiskFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.protocol.QueryNickNamesProtocol;

public class PermissionListTask extends OfflineTask
{
	public PermissionListTask(CoService service, NetdiskFileListBG backgroundMgr, OfflineFileMgr offlineMgr)
	{
		super("getpermissionlist", service, backgroundMgr, offlineMgr);
	}

	@Override
	public void executeTask()
	{
		ConcurrentObjectList<Integer> list = new ConcurrentObjectList<Integer>();
		list.add(2001546);
		// No reply is awaited or stored here, so this task never sets success.
		QueryNickNamesProtocol.sendQueryCompanyNames(list, 5384848, 12);
		Log.e("lalala", "onTaskHandle: WPGetPermissionMembersTask ");
	}

	@Override
	public void onFinish(Context context)
	{

	}
}
