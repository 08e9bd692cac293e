/*
 * Moves one netdisk entry into a target folder and posts the server's result text as a process
 * message. executeTask makes the request and stores the text, which onFinish then sends.
 */
package com.norraVik.task.netdisk;

import android.content.Context;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.background.NetdiskFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.netdisk.MoveRequest;
import com.norraVik.offlinefile.netdisk.NetDiskCmd;
import com.norraVik.processPM.MemberListPM;

public class MoveFileTask extends OfflineTask
{
	private TransferTask sourceObject;
	private TransferTask targetObject;
	private String resultText;
	
	public MoveFileTask(NetdiskFileListBG _netDiskBS, OfflineFileMgr _fileMgr, TransferTask _sourceObject, TransferTask _targetObject)
	{
		super("move_" + _sourceObject.getKey(), CoService.getInstance(), _netDiskBS, _fileMgr);
		sourceObject = _sourceObject;
		targetObject = _targetObject;
		
		Logger2.wtf("netDiskInfo", "WPMoveFileTask,WPMoveFileTask, "
				+ sourceObject.getFileName() + " , " + sourceObject.getPriority() + " , "
				+ targetObject.getFileName() + " , " + targetObject.getPriority());
	}
	
	@Override
	public void executeTask()
	{
		NetDiskCmd.FileInfo fileInfo = new NetDiskCmd.FileInfo(sourceObject);
		// The target's priority value is passed as the destination of the move.
		resultText = MoveRequest.move(offlineMgr, fileInfo, targetObject.getPriority());
		Logger2.debug("netDiskInfo", "WPMoveFileTask,onTaskHandle, " + resultText);
	}
	
	@Override
	public void onFinish(Context context)
	{
		// Posted on both success and failure, carrying the target key and the result text.
		MemberListPM mlPM = MemberListPM.ofSubCmd(33);
		mlPM.setStringAt(0, targetObject.getKey()); // 目标位置
		mlPM.setSummary(resultText); // 移动结果。空=成功，否则为失败信息
		service.postProcessMessage(mlPM);
	}
}
