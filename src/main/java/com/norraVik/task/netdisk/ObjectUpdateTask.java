/*
 * Refreshes the stored info of one netdisk entry from the server and then acts on its transfer
 * state. executeTask fetches the info and records the old status. onFinish uses both to notify
 * listeners, queue a download or reset the entry, and finally schedules a refresh.
 */
package com.norraVik.task.netdisk;

import android.content.Context;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.background.NetdiskFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.FileItem;
import com.norraVik.offlinefile.netdisk.GetFileInfoOpt;
import com.norraVik.offlinefile.netdisk.NetDiskCmd;

/** 更新某个对象 */
public class ObjectUpdateTask extends OfflineTask
{
	private String keyID = "-1"; // key
	/**
	 * Status before the refresh, compared with the new status in onFinish.
	 */
	private int oldVersion = 0;

	public ObjectUpdateTask(CoService _service, NetdiskFileListBG netDiskBS, OfflineFileMgr _fileMgr, String _keyID)
	{
		super("objectUpdate_" + _keyID, _service, netDiskBS, _fileMgr);
		this.keyID = _keyID;
		Logger2.debug("netDiskInfo", "TASK_objectUpdate, onCreate, keyID=" + keyID);
	}

	@Override
	public void executeTask()
	{
		
		// Keys rejected here skip the server request, and success is not set by this method.
		if ("-1".equals(keyID) || TransferTask.isValidKey(keyID) || TransferTask.isInvalidSize(TransferTask.parseKeySize(keyID)) || TransferTask.parseKeyType(keyID) == -4){
			Logger2.error("errorPoint", "WPObjectUpdateTask, onTaskHandle, cannot objUpdate for keyID=" + keyID);
			return;
		}
		
		success = false;
		TransferTask task = backgroundMgr.getOrCreateItem(keyID);
		oldVersion = task.getStatus();
		NetDiskCmd.FileInfo item = new NetDiskCmd.FileInfo(task);
		FileItem fileItem = GetFileInfoOpt.getFileInfo(service, offlineMgr, item);
		if(fileItem != null){
			buildFileInfo(fileItem, task.getStatusKey());
		}
		// True only when the server returned info, even if buildFileInfo changed nothing.
		success = (fileItem != null);
	}

	@Override
	public void onFinish(Context context)
	{
		Logger2.debug("netDiskInfo", "TASK_objectUpdate, onNotify, keyID="+keyID+", result=" + success);
		
		// The "-1" key gets neither a notification nor a refresh.
		if("-1".equals(keyID)){
			return;
		}
		
		if(success){
			TransferTask task = backgroundMgr.getOrCreateItem(keyID);
			if (!"-1".equals(task.getStatusKey()) && oldVersion != task.getStatus())
			{
				backgroundMgr.sendKeyIds(task.getStatusKey(), new String[] { keyID });
			}
			int tickCount = task.getTickCount();
			int state = task.getTransferState();
			// Tick count 1 appends the download to the queue, while 3 puts it at the head. In both
			// cases, states 3 and 4 reset the entry and save it instead.
			if(tickCount == 1){
				if(state == 1){
					service.getWpTransferTaskMgr().addTask(new FileDownloadTask(service, backgroundMgr, offlineMgr, keyID));
				}else if(state == 4 || state == 3){
					task.reset(true);
					task.saveToStore();
				}
			}else if(tickCount == 3){
				if(state == 1){	
					service.getWpTransferTaskMgr().addTaskFirst(new FileDownloadTask(service, backgroundMgr, offlineMgr, keyID));
				}else if(state == 4 || state == 3){
					task.reset(true);
					task.saveToStore();
				}
			}
		}
		// Runs on failure too, for any key other than "-1".
		backgroundMgr.scheduleRefresh(keyID);
	}
}
