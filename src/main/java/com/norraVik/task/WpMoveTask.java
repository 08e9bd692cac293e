/*
 * Moves a file or a directory referenced by a chat file message into the user's net disk and
 * reports the outcome. reset chooses one of three move operations. A file scale of 0 means a
 * directory move, done by the first directory operation when the message's old state is 0 and
 * otherwise by the second, which receives the path without its last character. Any other scale
 * moves a single file. onFinish revokes the web file message on success, marks it shown, and sends
 * a cancel command carrying the result.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.chatMsg.ChatMessageBase;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.GroupObject;
import com.norraVik.objmgr.background.WebFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.netdisk.NetDiskCmd.FileInfo;
import com.norraVik.offlinefile.netdisk.ImMoveDirToDisk2Opt;
import com.norraVik.offlinefile.netdisk.ImMoveDirToDiskOpt;
import com.norraVik.offlinefile.netdisk.ImMoveFileToDiskOpt;
import com.norraVik.protocol.WebFileProtocol;
import com.norraVik.task.taskMgr.BaseTask;

public class WpMoveTask extends BaseTask
{
	private CoService service = null;
	private WebFileListBG backgroundNotifier = null;
	private OfflineFileMgr fileUploader = null;
	private ChatMessageBase fileMessage = null;
	private boolean moveResult = false;
	
	public WpMoveTask(CoService coService, OfflineFileMgr uploader, ChatMessageBase fileMsg)
	{
		// The task key is "WPmove" followed by the message content.
		super("WPmove" + fileMsg.getContent());
		this.service = coService;
		this.backgroundNotifier = this.service.getObjectManager().getBgY();
		this.fileUploader = uploader;
		this.fileMessage = fileMsg;
		moveResult = false;
	}
	
	@Override
	public void reset()
	{
		int selfId = this.service.getMsgKeyHolder().userId;
		GroupObject self = this.service.getObjectManager().getAccount(selfId);
		// The user name passed to every move operation is the account's digit id.
		String userName = self.getDigitId();
		boolean moveScale = (this.fileMessage.getFileScale() == 0) ? true : false;
		if(moveScale)
		{
			// the path ends with a separator; drop it
			String content = this.fileMessage.getFilePath().substring(0, fileMessage.getFilePath().length() - 1);
			if(this.fileMessage.getOldState() == 0)
			{
				// The record is built from content, file path, progress and create time, the same
				// as for the single-file move.
				FileInfo record = new FileInfo(this.fileMessage.getContent(), this.fileMessage.getFilePath(), this.fileMessage.getProgress(), this.fileMessage.getCreateTime());
				moveResult = ImMoveDirToDiskOpt.moveDirToDisk(this.service, this.fileUploader, "" + this.fileMessage.getSourceType(), userName, this.fileMessage.getChatType(), record);
			}
			else
			{
				moveResult = ImMoveDirToDisk2Opt.moveDirToDisk(this.service, this.fileUploader, "" + this.fileMessage.getSourceType(), this.fileMessage.getOldState(), userName, this.fileMessage.getChatType(), content);
			}
		}
		else
		{
			FileInfo record = new FileInfo(this.fileMessage.getContent(), this.fileMessage.getFilePath(), this.fileMessage.getProgress(), this.fileMessage.getCreateTime());
			moveResult = ImMoveFileToDiskOpt.moveFileToDisk(this.service, this.fileUploader, "" + this.fileMessage.getSourceType(), userName, this.fileMessage.getChatType(), record);
		}
	}
	
	@Override
	public void onFinish(Context context)
	{
		// Only a successful move revokes the message and marks it sent. The shown flag and the
		// cancel command follow on every outcome, with moveResult telling the receiver which one
		// it was.
		if(moveResult)
		{
			WebFileProtocol.sendWebFileRevoke(this.service, fileMessage);
			if(!fileMessage.isSent())
			{
				fileMessage.setSent(true);
			}
		}
		
		fileMessage.setShown(true);
		Logger2.debug("WPmoveTask, notify, name=" + this.fileMessage.getFilePath() + " result=" + this.moveResult);
		backgroundNotifier.sendCancelCmd(fileMessage, this.moveResult, 0);
	}
}
