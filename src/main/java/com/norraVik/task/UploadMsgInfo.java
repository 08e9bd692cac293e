/*
 * Holds the record of an uploaded web file, which is inserted into the notice table and later
 * matched back to its chat message. buildMsgData serializes an OfflineMsgData that carries a JSON
 * description of the file. createUploadInfo builds that string, gets an instance from the
 * background list object's getMsgData, and copies file and message fields onto it. The chat
 * message can be left unset and recovered later by getChatMsg from the session key and source
 * nick. UploadShortVideoTask reuses buildMsgData and the package-private setters.
 */
package com.norraVik.task;

import com.norraVik.chatMsg.ChatMessageBase;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.parser.WebFileParser;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.GroupObject;
import com.norraVik.offlinefile.OfflineMsgData;
import com.norraVik.offlinefile.model.FileItem;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadMsgInfo
{
	private String msgData = null;
	private String localPath = null;
	private String fileId = null;
	private int uploadResult = 0;
	private long fileSize = 0;
	private String srcNick = "";
	private String sessionKey = null;
	private ChatMsg chatMsg = null;
	private int pendingState = 0;
	
	public UploadMsgInfo(String data)
	{
		this.msgData = data;
	}
	
	/**
	 * Returns "" when chatMsg or fileItem is null. Otherwise fileMsg must be non-null, and the
	 * account's digit id must parse as an int: the parse at setSrcNum sits outside the try, so a
	 * non-numeric id throws NumberFormatException to the caller.
	 */
	static String buildMsgData(ChatMsg chatMsg, FileItem fileItem, ChatMessageBase fileMsg)
	{
		String msgData = "";
		
		if(chatMsg != null && fileItem != null)
		{
			CoService coService = CoService.getInstance();
			
			OfflineMsgData data = new OfflineMsgData();
			data.setFileName(fileItem.getName());
			data.setFileId(fileItem.getPath());
			data.setFileSize(fileItem.getFileSize());
			data.setCreateTime(fileItem.getDuration());
			
			// Any nonzero owner id marks the item as a directory.
			boolean isDir = (fileItem.getOwnerId() != 0) ? true : false;
			int selfId = coService.getMsgKeyHolder().userId;
			GroupObject self = coService.getObjectManager().getAccount(selfId);
			data.setSrcNum(Integer.parseInt(self.getDigitId()));
			data.setVersion(4);
			data.setSrcNick(self.getNickname());
			data.setInfoSize(0);
			
			JSONObject json = new JSONObject();
			String fileName = fileItem.getName();
			{
				// directory names end with a separator
				if(isDir && !fileName.endsWith("/") && !fileName.endsWith("\\"))
				{
					// For example, a directory named "docs" becomes "docs\", while "docs/" or
					// "docs\" is left unchanged.
					fileName = fileName + "\\";
				}
				Logger2.wtf("webFile~", "TmpWebFileMsgData,createMsgData, " + fileName);
			}
			
			// If a put or the second parse throws, the exception is swallowed and setJsonBase64 is
			// skipped, so the data is still serialized below but without the JSON part.
			try
			{
				// The version goes into the JSON as the string "4", while setVersion above takes
				// the int 4.
				json.put("ver", "" + 4);
				json.put("file_name", fileName);
				json.put("file_size", fileItem.getFileSize());
				json.put("file_id", fileItem.getPath());
				json.put("create_time", fileItem.getDuration());
				json.put("src_num", Integer.parseInt(self.getDigitId()));
				json.put("src_nick", self.getNickname());
				json.put("dir_id", fileMsg.getOldState());
				json.put("dir_info_size", "0");
				json.put("ns_file_id", fileMsg.getOwnerType());
				json.put("msg_time", chatMsg.getClientTime());
				json.put("msg_send_uid", chatMsg.getSendID());
				json.put("relative_path", fileMsg.getRemark());
				json.put("file_is_dir", isDir ? 1 : 0);
				json.put("check_code", "");
				
				data.setJsonBase64(json.toString());
			}
			catch(NumberFormatException | JSONException e)
			{
			}
			
			msgData = data.serialize();
		}
		
		return msgData;
	}
	
	public static UploadMsgInfo createUploadInfo(ChatMsg chatMsg, FileItem fileItem, ChatMessageBase fileMsg)
	{
		CoService coService = CoService.getInstance();
		
		String msgData = buildMsgData(chatMsg, fileItem, fileMsg);
		
		Logger2.debug("webFile~", "CCUploadWebFileTask, msgData= " + msgData);
		
		// The instance comes from the background object, not from the constructor. Because
		// fileItem.getName follows, this method needs non-null arguments even though buildMsgData
		// tolerates nulls.
		UploadMsgInfo uploadInfo = coService.getObjectManager().getBgY().getMsgData(msgData);
		String fileName = fileItem.getName();
		{
			boolean isDir = (fileItem.getOwnerId() != 0) ? true : false;
			// This repeats buildMsgData's separator rule, so the local path matches file_name in
			// the JSON.
			if(isDir && !fileName.endsWith("/") && !fileName.endsWith("\\"))
			{
				fileName = fileName + "\\";
			}
		}
		uploadInfo.setLocalPath(fileName);
		uploadInfo.setFileId(fileItem.getPath());
		// uploadResult takes the same getDuration value written as create_time, and pendingState
		// below takes getOwnerType, the value written as ns_file_id.
		uploadInfo.setUploadResult(fileItem.getDuration());
		uploadInfo.setFileSize(fileItem.getFileSize());
		uploadInfo.setSrcNick(fileMsg.getAccountName());
		uploadInfo.setSessionKey(chatMsg.getFingerprint());
		uploadInfo.setPendingState(fileMsg.getOwnerType());
		uploadInfo.setChatMsg(chatMsg);
		
		return uploadInfo;
	}
	
	public void setSessionKey(String sessionKey)
	{
		this.sessionKey = sessionKey;
	}
	
	void setChatMsg(ChatMsg chatMsg)
	{
		this.chatMsg = chatMsg;
	}
	
	public void setLocalPath(String localPath)
	{
		this.localPath = localPath;
	}
	
	public void setFileId(String fileId)
	{
		this.fileId = fileId;
	}
	
	public void setUploadResult(int uploadResult)
	{
		this.uploadResult = uploadResult;
	}
	
	public void setFileSize(long fileSize)
	{
		this.fileSize = fileSize;
	}
	
	public void setSrcNick(String srcNick)
	{
		this.srcNick = srcNick;
	}
	
	void setPendingState(int pendingState)
	{
		this.pendingState = pendingState;
	}
	
	public String getLocalPath()
	{
		return this.localPath;
	}
	
	public String getFileId()
	{
		return this.fileId;
	}
	
	public int getUploadResult()
	{
		return this.uploadResult;
	}
	
	public long getFileSize()
	{
		return this.fileSize;
	}
	
	public ChatMsg getChatMsg()
	{
		// looked up lazily from the cache when only the key is known
		if(chatMsg == null && sessionKey != null && srcNick != null)
		{
			// srcNick picks the message table and sessionKey is looked up as the fingerprint. A
			// hit is cached in chatMsg, so later calls skip the query; a miss leaves null and the
			// lookup is tried again on the next call. srcNick starts as "", so only an explicit
			// null blocks the lookup.
			chatMsg = CoService.getInstance().getDatabaseManager().getMsgTable(srcNick).getMsgByFingerprint(CoService.getInstance(), sessionKey);
		}
		
		return chatMsg;
	}
	
	public String getMsgData()
	{
		return this.msgData;
	}
	
	public String getSrcNick()
	{
		return this.srcNick;
	}
	
	public int getPendingState()
	{
		return this.pendingState;
	}
	
	public void submitToQueue()
	{
		CoService.getInstance().getDatabaseManager().getNoticeTable().insert(this);
	}
	
	public int getFileType()
	{
		// The category is derived from localPath, which stays null until setLocalPath is called.
		return WebFileParser.getFileCategory(localPath);
	}
}
