/*
 * Renames one netdisk entry on the server. An empty result text counts as success and updates the
 * local name; any other text is posted to the user as an error.
 */
package com.norraVik.task.netdisk;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.background.NetdiskFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.netdisk.NetDiskCmd;
import com.norraVik.offlinefile.netdisk.RenameRequest;
import com.norraVik.processPM.MemberListPM;

public class RenameFileTask extends OfflineTask
{
	private TransferTask fileTask;
	private String newName;
	private String resultText;
	
	public RenameFileTask(NetdiskFileListBG _netDiskBS, OfflineFileMgr _fileMgr, TransferTask _fileTask, String _newName)
	{
		super("rename_" + _fileTask.getKey(), CoService.getInstance(), _netDiskBS, _fileMgr);
		fileTask = _fileTask;
		newName = _newName;
	}
	
	@Override
	public void executeTask()
	{
		NetDiskCmd.FileInfo fileInfo = new NetDiskCmd.FileInfo(fileTask);
		// The returned text is empty on success, or holds the failure message.
		resultText = RenameRequest.rename(offlineMgr, newName, fileInfo);
		Logger2.debug("netDiskInfo", "WPRenameFileTask,onTaskHandle, " + resultText);
	}
	
	@Override
	public void onFinish(Context context)
	{
		if(TextUtils.isEmpty(resultText))
		{
			// The local name changes only after the server accepted the rename, and the refresh
			// then shows it.
			fileTask.setFileName(this.newName);
			backgroundMgr.scheduleRefresh(fileTask.getKey());
		}else{
			// On failure the entry keeps its old name and only the message is posted.
			MemberListPM mlPM =MemberListPM.ofSubCmd(31); 
			mlPM.setSummary(resultText);
			service.postProcessMessage(mlPM);
		}
	}
}
