/*
 * Submits selected netdisk entries for a chat session identified by a hash key, then adds one
 * local file message per returned entry. executeTask turns keys into ids and stores the returned
 * file and id lists. onFinish reports the outcome and, only on success, builds, registers and
 * queues each message.
 */
package com.norraVik.task.netdisk;

import android.content.Context;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.ChatMessageBase;
import com.norraVik.chatMsg.pack.BasePacker;
import com.norraVik.chatMsg.pack.ImagePacker;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.ChatSession;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.background.NetdiskFileListBG;
import com.norraVik.objmgr.background.WebFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.FileItem;
import com.norraVik.offlinefile.netdisk.ImUploadFileToUserOpt;
import com.norraVik.task.UploadMsgInfo;

import java.util.Arrays;
import java.util.List;

public class NetdiskToWebFileTask extends OfflineTask
{
	private String[] keyIds = null;
	private String hashKey = null;
	private List<FileItem> fileList = null;
	private List<Integer> nsIds = null;
	
	public NetdiskToWebFileTask(CoService _service, NetdiskFileListBG netDiskBS, OfflineFileMgr _fileMgr,
		String[] _keyIds, String _hashKey)
	{
		super("netdiskToWebFile_" + _hashKey, _service, netDiskBS, _fileMgr);
		keyIds = _keyIds;
		hashKey = _hashKey;
		
		Logger2.debug("netDiskInfo", "TASK_netdiskToWebFile, onCreate, hk=" + hashKey
				+ ", ids="+((_keyIds==null)?("null"):(Arrays.toString(_keyIds))));
	}
	
	@Override
	public void executeTask()
	{
		if(keyIds == null){
			Logger2.error("netDiskInfo", "TASK_netdiskToWebFile, error, m_keyIds=null");
			return;
		}
		
		// Each key is reduced to the number parseKeySize extracts from it, in the order the keys
		// were given.
		long [] realIds = new long[keyIds.length];
		for(int i = 0;i<realIds.length;i++){
			realIds[i] = TransferTask.parseKeySize(keyIds[i]);
		}
		
		ImUploadFileToUserOpt locOpt = new ImUploadFileToUserOpt(service, offlineMgr, realIds, hashKey);
		if (locOpt.parseResult())
		{
			fileList = locOpt.getFileList();
			nsIds = locOpt.getIdList();
			// Success needs both lists to have one entry per requested key, so index i in onFinish
			// pairs the same file with its id.
			success = nsIds != null && fileList != null && nsIds.size() == keyIds.length && nsIds.size() == fileList.size();
		}
	}
	
	@Override
	public void onFinish(Context context)
	{
		Logger2.debug("netDiskInfo", "TASK_netdiskToWebFile, onNotify, result=" + success + ", nsIDs=" + StringUtils.listToString(nsIds));
		backgroundMgr.sendCheck(hashKey, success);
		if (success)
		{
			WebFileListBG wfBS = service.getObjectManager().getBgY();
			int userId = service.getMsgKeyHolder().userId;
			String sessionKey = service.getObjectManager().getUser(userId).getHashKey();
			int curTime = TimeUtil.getElapsedSeconds();
			boolean isFavorite;
			for (int i = 0; i < nsIds.size(); ++i)
			{
				FileItem fi = fileList.get(i);
				int nsID = nsIds.get(i);
				int fileID = wfBS.nextTempId();
				// A non-zero owner id marks the entry as a favorite, which is then named with a
				// trailing backslash.
				isFavorite = (fi.getOwnerId() != 0);
				String fileName = fi.getName();
				

				if(null==fileName){
					fileName = "";
				}
				Logger2.verbose("debugTest", "WPNetdiskToWebFileTask, onTaskFinishNotify, "+fi.getOwnerId()+", "+isFavorite+", "+fileName);
				// A separator is appended only when the name does not already end in "/" or "\".
				// For example, "docs" becomes "docs\" and "docs/" stays as it is.
				if (isFavorite && !fileName.endsWith("/") && !fileName.endsWith("\\"))
				{
					fileName += "\\";
				}
				String json = wfBS.buildFileJson(service,fileName, fi.getFileSize(), fileID, curTime, "", isFavorite);
				String fileContent = BasePacker.buildTaggedMsg(7, ImagePacker.toJsonRecord(
					fileName, fi.getPath(), fileID + "", fi.getDuration() + "", fi.getFileSize() + "",
					userId + "", userId + "", isFavorite, json));
				ChatMsg cmsg = wfBS.createChatMsg(hashKey, fileContent, curTime);
				// Each message gets the next second, so messages from one batch keep their list
				// order by time.
				curTime += 1;
				cmsg.parseData();
				cmsg.setSourceName(ChatSession.identity(sessionKey));
				
				// The file record is keyed by the temp id from nextTempId and linked to the new
				// message's record id.
				ChatMessageBase msgBase = wfBS.getOrCreateFileByKey(fileID, userId, cmsg.getRecID());
				msgBase.setContentType(12);
				msgBase.setOwnerType(nsID); // 服务器结果fid
				msgBase.setOldState(fi.getParentId());
				msgBase.setDownloadState(1);
				msgBase.register();
				
				service.getChatMsgManager().receiveMsg(cmsg);
				UploadMsgInfo uploadInfo = UploadMsgInfo.createUploadInfo(cmsg, fi, msgBase);
				// The upload info is queued before it is registered with the web file list.
				uploadInfo.submitToQueue();
				wfBS.registerWebFileMsg(uploadInfo);
			}
		}
	}
}
