/*
 * Uploads a file attached to a chat message to the web file store and then records the outcome on
 * both messages. reset repeats uploadFile while the task state stays 0 and maps the result to
 * finalState: 10 on success, otherwise 9 for state 0, 7 for states 1 and 3, and -1 for state 2.
 * uploadFile takes its request parameters from the file message and keeps the server's reply in
 * fields. onFinish acts on finalState and the task state: it queues an upload record, or marks the
 * chat message failed, then updates and broadcasts the file message.
 */
package com.norraVik.task;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.chatMsg.ChatMessageBase;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.ChatMsgManagerBg;
import com.norraVik.core.CoService;
import com.norraVik.database.WebFileResDb;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.NotificationMgr;
import com.norraVik.objmgr.background.WebFileListBG;
import com.norraVik.offlinefile.OfflineFileErrors;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.FileItem;
import com.norraVik.task.taskMgr.StatefulTask;

import java.io.File;

public class UploadWebFileTask extends StatefulTask
{
	private CoService service = null;
	private CCObjectManager objectManager = null;
	private WebFileListBG backgroundNotifier = null;
	private WebFileResDb webFileSender = null;
	private OfflineFileMgr fileUploader = null;
	
	private ChatMsg chatMessage = null;
	private ChatMessageBase fileMessage = null;
	
	private FileItem uploadResult = null;
	private int serverFileId = -1;//上传文件成功返回的文件id
	private int transferResult = -1;
	private int errorCode = Integer.MIN_VALUE;
	private boolean fileExists = true;
	private int finalState = -1;
	
	public UploadWebFileTask(CoService coService, OfflineFileMgr uploader, ChatMsg message, ChatMessageBase fileMsg)
	{
		// The task key is the file message's chat type as a string.
		super("" + fileMsg.getChatType());
		// This is a JVM-wide system property and affects every later HTTP connection in the
		// process.
		System.setProperty("http.keepAlive", "false");
		
		this.service = coService;
		this.objectManager = service.getObjectManager();
		this.backgroundNotifier = objectManager.getBgY();
		this.webFileSender = this.service.getDatabaseManager().getReadStateTable();
		
		this.fileUploader = uploader;
		this.chatMessage = message;
		this.fileMessage = fileMsg;
	}
	
	@Override
	public void reset()
	{
		this.state = 0;
		
		int retryCount = -1;
		// As in the attachment upload, counts 0 to 3 allow at most four attempts, ending early on
		// success or a state change.
		while(errorCode != 0 && state == 0 && retryCount < 3)
		{
			retryCount += 1;
			errorCode = uploadFile();
		}
		
		// final states: 10 uploaded, 9 failed and may be retried, 7 failed
		if(errorCode == 0)
		{
			finalState = 10;
		}
		else
		{
			Logger2.error("CCUploadWebFileTask fail! errorCode = " + errorCode);
			// A state outside 0 to 3 leaves finalState at its previous value, -1 on a first run.
			switch(this.state)
			{
				case 0:{
					finalState = 9;
					break;
				}
				case 2:{
					finalState = -1;
					break;
				}
				case 1:{
					finalState = 7;
					break;
				}
				case 3:{
					finalState = 7;
					break;
				}
			}
		}
	}
	
	private int uploadFile()
	{
		OfflineFileMgr.UploadRequest request = new OfflineFileMgr.UploadRequest();
		request.setStartOffset(0);
		// The request reads its data size from getCreateTime, key from getAccountName, parent from
		// getMsgId and file id from getOwnerType, and the local file path comes from getRemark.
		request.setDataSize(fileMessage.getCreateTime());
		request.setChunkSize(10000);
		request.setKey(this.fileMessage.getAccountName());
		request.setParentId(this.fileMessage.getMsgId());
		request.setFileId(this.fileMessage.getOwnerType());
		
		final File localFile = new File(fileMessage.getRemark());
		com.norraVik.net.DownloadCallback callback = new com.norraVik.net.DownloadCallback()
		{
			int lastPercent = -1;
			
			@Override
			public boolean shouldContinue(long finish, long all)
			{
				// For example, 5000 of 20000 bytes gives 25, which is stored through setRetryCount
				// on the file message and broadcast.
				int percent = (int) (finish * 100 / all);
				if(percent != lastPercent)
				{
					fileMessage.setRetryCount(percent);
					backgroundNotifier.sendFileMsg(fileMessage);
				}
				
				// fileExists is refreshed on each callback; deleting the local file stops the
				// transfer.
				fileExists = localFile.exists();
				
				return state == 0 && fileExists;
			}
		};
		
		boolean success;
		Object[] result = this.fileUploader.uploadFile(this.fileMessage.getRemark(), request, callback, this.cancelFlag);
		
		// result[0] is the Boolean success flag, [1] the Integer server file id, [2] the FileItem
		// and [3] the Integer transfer code.
		success = (Boolean) result[0];
		serverFileId = (Integer) result[1];
		uploadResult = (FileItem) result[2];
		transferResult = (Integer) result[3];
		
		if(transferResult == 0 && serverFileId > 0)
		{
			// The server id goes into ownerType, which the next attempt's request reads as its
			// file id.
			this.fileMessage.setOwnerType(serverFileId);
		}
		// A reported code of 0 without success becomes Integer.MIN_VALUE, so reset does not treat
		// it as a success and keeps retrying.
		transferResult = (!success && transferResult == 0) ? Integer.MIN_VALUE : transferResult;
		
		return transferResult;
	}
	
	@Override
	public void onFinish(Context context)
	{
		//******** 处理上传结果 ********
		if(this.finalState == -1)
		{
			// finalState -1, reached when the state is 2, leaves both messages untouched.
			return;
		}
		
		if(this.finalState == 10)
		{
			FileItem uploadResult = this.uploadResult;
			
			// On success the record is inserted into the notice table and registered with the
			// background object, and the server path is mapped to the local path.
			UploadMsgInfo uploadMsgInfo = UploadMsgInfo.createUploadInfo(chatMessage, uploadResult, this.fileMessage);
			uploadMsgInfo.submitToQueue();
			backgroundNotifier.registerWebFileMsg(uploadMsgInfo);
			webFileSender.saveFileRes(uploadResult.getPath(), fileMessage.getRemark());
		}
		else if(finalState != 7 && finalState == 9)
		{
			fileMessage.setRetryCount(0);
			NotificationMgr.showSendResultNotify(this.service, this.fileMessage, false);
		}
		
		if(finalState != 10)
		{
			// For finalState 7 or 9 the chat message is marked with send state -1, saved, and
			// handed back as an upload task.
			chatMessage.setSendState(-1);
			backgroundNotifier.saveChatMsg(fileMessage.getAccountName(), chatMessage);
			backgroundNotifier.sendUploadTask(fileMessage.getAccountName(), chatMessage);
		}
		
		if(this.finalState == 10)
		{
			fileMessage.setContentType(10);
		}
		else if(this.finalState == 7)
		{
			fileMessage.setContentType(7);
		}
		else if(this.finalState == 9)
		{
			fileMessage.setContentType(9);
		}
		// register runs after the content type is set, so it sees the final 10, 7 or 9.
		fileMessage.register();
		
		// State 3 skips the broadcast and all error reporting.
		if(this.state != 3)
		{
			backgroundNotifier.sendFileMsg(fileMessage);
			// Space errors add a local chat message to the receiver's conversation. Every other
			// code, including 0 after a success unless 0 counts as a space error, sends a pause
			// command with the error code.
			if(OfflineFileErrors.SpaceErrors.isSpaceError(this.errorCode))
			{
				String showMessage = OfflineFileErrors.SpaceErrors.getErrorMessage(this.service, this.errorCode, this.chatMessage);
				if(!TextUtils.isEmpty(showMessage))
				{
					String content = showMessage;
					ChatMsg msg = this.service.getChatMsgManager().getChatMsgBuilder().createMsg(com.norraVik.objects.BaseChatObject.makeHashKey(this.chatMessage.getRecType(), this.chatMessage.getRecID()), ChatMsgManagerBg.generateMsgTime(), content);
					this.service.getChatMsgManager().receiveMsg(msg);
				}
			}
			else
			{
				backgroundNotifier.sendPauseCmd(fileMessage, true, this.errorCode);
			}
		}
	}
}
