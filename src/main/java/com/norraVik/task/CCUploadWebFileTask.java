/*
 * Uploads one local chat file as a stoppable task, retries on failure, and on finishing records
 * the uploaded file's server data and updates the chat message and the UI. onHandle calls
 * processOneUpload while m_taskState stays 0, turns the outcome into m_result, and
 * onTaskFinishNotify acts on m_result. The progress callback reads m_taskState, which
 * StateTaskManager changes to stop or cancel the task, and writes m_isFileExist, which the finish
 * callback reports later. TmpWebFileMsgData holds the uploaded file's details, is found through a
 * built msgData string, and saves itself to the file-registing database.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.WebFile;
import com.norraVik.core.CoService;
import com.norraVik.db.WebFileResourceDB;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.OnHttpProcess;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.User;
import com.norraVik.objmgr.CCNotificationMgr;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.background.WebFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.entity.RowItemData;
import com.norraVik.protocol.NsOfflineFileList;

import java.io.File;

public class CCUploadWebFileTask extends CCStopableTask
{	
	public static final int RETRY_TIMES = 3;
	
	private CoService m_service = null;
	private CCObjectManager m_objMgr = null;
	private WebFileListBG m_webFileBG = null;
	private WebFileResourceDB m_resDB = null;
	private OfflineFileMgr m_webFileMgr = null;
	private ChatMsg m_msg = null;
	private WebFile m_webFile = null;
	private RowItemData m_uData = null;	
	private boolean m_isFileExist = true;	
	
	// -1: 已取消, 7: 已停止, 9: 上传失败, 10: 成功
	private int m_result = -1;

	/**
	 * 创建上传任务
	 */
	public CCUploadWebFileTask(CoService _service, OfflineFileMgr _webFileMgr, ChatMsg _msg, WebFile _file)
	{
		super(_service, "" + _file.getNsID());
		
		// This sets a process-wide system property, so it switches off HTTP keep-alive for every
		// later connection in the process, not only for this upload.
		System.setProperty("http.keepAlive", "false");
		
		m_service = _service;
		m_objMgr = m_service.getObjectManager();
		m_webFileBG = m_objMgr.getWebFileListBG();
		m_resDB = m_service.getDatabaseManager().getWebFileResourceDB();
		m_webFileMgr = _webFileMgr;
		m_msg = _msg;
		m_webFile = _file;
	}

	/**
	 * 开始处理上传，出错有重试机制
	 */
	@Override
	public void onHandle() 
	{
		m_taskState = 0;	// 运行中
		boolean _result = false;
		// _retryTimes starts at -1, so with RETRY_TIMES 3 it takes the values -1, 0, 1 and 2: at
		// most four attempts, the first try plus three retries. The loop ends early on success or
		// as soon as m_taskState leaves 0.
		for(int _retryTimes = -1; _result == false && m_taskState == 0 && _retryTimes < RETRY_TIMES; _retryTimes++)
		{
			_result = processOneUpload();
		}
		if(_result == true)
		{
			m_result = 10;
		}
		else
		{
			// After a failure the task state picks the result: 0 means every attempt failed,
			// including a local file deleted mid-upload, 1 and 3 become stopped (7) and 2 becomes
			// cancelled (-1). Any other state leaves m_result at its initial -1.
			switch(m_taskState)
			{
				case 0:	// 有可能在上传时候被删除了原文件
					m_result = 9;
					break;
				case 1:	// 已停止
					m_result = 7;
					break;
				case 2:	// 已取消
					m_result = -1;
					break;
				case 3:
					m_result = 7;
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * 处理一次传输
	 */
	public boolean processOneUpload() 
	{		
		// A new info object is built for each attempt, so every retry reports progress from a done
		// size of 0.
		OfflineFileMgr.UploadInfo _info = new OfflineFileMgr.UploadInfo();
		_info.setDoneSize(0L);
		_info.setFileSize(m_webFile.getFileSizeInB());
		final File _localFile = new File(m_webFile.getFilePath());
		
		OnHttpProcess _process = new OnHttpProcess()
		{
			// Holds the last percent sent to the UI, so an update goes out only when the whole
			// percent changes. With 2048 bytes in total, 512 and 600 both give 25, and only the
			// first of them notifies.
			int m_oldPercent = -1;

			@Override
			public boolean onProcess(long _currentsize, long _totalsize) 
			{
				// The product is computed in long before the division. A total size of 0 throws an
				// ArithmeticException here.
				int m_newPercent = (int)(_currentsize * 100 / _totalsize);
				if(m_newPercent != m_oldPercent)
				{
					m_oldPercent = m_newPercent;
					m_webFile.setPercent(m_newPercent);
					m_webFileBG.notifyFGUpdateWebFile(m_webFile);
				}
	
				// 上传过程中原文件被删除则中止
				m_isFileExist = _localFile.exists();					
				// Returning false aborts the upload once the task is no longer running or the
				// local file is gone. m_isFileExist keeps that reason for onTaskFinishNotify.
				return (m_taskState == 0) && m_isFileExist;
			}};
		
		boolean _result = m_webFileMgr.upload(m_webFile.getFilePath(), m_webFile.getFileName(), _info, _process);
		if(_result == true)
		{
			// A success only counts if the manager also returns the uploaded row data, because the
			// finish callback needs its file ID.
			m_uData = m_webFileMgr.getUploadData();
			if(m_uData == null)
			{
			    _result = false;
			}
		}	   
		return _result;
	}
	
	/**
	 * 传输完成后回调，需保存数据库，通知UI
	 */
	@Override
	public void onTaskFinishNotify(Context _service) 
	{
		// A cancelled task leaves the message, the file state and the UI untouched.
		if(m_result == -1)	// 被取消
		{
			return;
		}
		
		TmpWebFileMsgData _tmp = null;
		// On success this builds or reuses the TmpWebFileMsgData for this upload, saves and
		// registers it, then maps the server file ID to the local path in the resource database.
		if(m_result == 10)
		{
                RowItemData _uData = m_uData;
                _tmp = TmpWebFileMsgData.newTmpWebFileMsgData(m_service, m_msg, _uData, m_webFile.getHashkey());
                _tmp.saveToDB();                        
                m_webFileBG.registerWebFileMsg(_tmp);	
                m_resDB.insert(_uData.getFileId(), m_webFile.getFilePath());
		}
		else if(m_result == 7)
		{
			// 啥都不做
		}
		else if(m_result == 9)
		{
			m_webFile.setPercent(0);
			CCNotificationMgr.showUploadWebFileFailFotify(m_service, m_webFile);
		}
		
		// Stopped and failed results both mark the message as failed, store it and push it to the
		// UI.
		if(m_result != 10)
		{
			m_msg.setSendState(-1);	// 置状态为失败
			m_webFileBG.refreshDBForChatMsg(m_webFile.getHashkey(), m_msg);
			m_webFileBG.notifyFGUpdateChatMsg(m_webFile.getHashkey(), m_msg);
		}
		
		// The file state becomes the result code, which is 10, 7 or 9 at this point.
		m_webFile.setWebFileState(m_result);
		m_webFile.saveToDB();
		// State 3 is set by StateTaskManager's stop-all methods, so in that case the state is
		// saved but the UI gets no notice. The last argument is 3 if the local file still existed
		// at the last progress check and 2 if it did not.
		if(m_taskState != 3)
		{
			m_webFileBG.notifyFGUpdateWebFile(m_webFile);
			m_webFileBG.notifyFGTaskRunningResult(m_webFile, true, 
				(m_isFileExist == true)? 3 : 2
				);
		}
	}
	
	/**
	 * 临时在消息里附带的网盘数据类
	 */
	public static class TmpWebFileMsgData
	{
		private CoService m_service = null;
		
		/**
		 * The msgData string identifies the record: getRegistingMsgData looks the object up by it
		 * and removeFromDB deletes by it.
		 */
		private String m_msgData = null;	// 借此类构造msgData的缓存
		
		private String m_fileName = null;
		private String m_fileID = null;
		private int m_createTime = 0;
		private long m_fileSize = 0;
		private String m_hashkey = "";
		
		private String m_fingerprint = null;
		private ChatMsg m_msg = null;
		
		public TmpWebFileMsgData(CoService _service, String _msgData)
		{
			m_service = _service;
			m_msgData = _msgData;
		}
		
		/**
		 * 建立msgData
		 */
		public static String createMsgData(CoService _service, ChatMsg _msg, RowItemData _uData)
		{
			// Returns an empty string when either the message or the row data is null.
			String _msgData = "";
			if((_msg != null) && (_uData != null))
			{
				NsOfflineFileList.OfflineMsgData _data = new NsOfflineFileList.OfflineMsgData();
				_data.setName(_uData.getFileName());
				_data.setFileID(_uData.getFileId());
				_data.setFileSize(_uData.getFileSize());
				_data.setCreateTime(_uData.getCreateTime());
				
				int _uid = _service.getLSParser().m_userID;
				User _user = _service.getObjectManager().getUser(_uid);
				// Integer.parseInt throws NumberFormatException if the user's digid is not
				// numeric.
				_data.setDigitID(Integer.parseInt(_user.getDigid()));
				_data.setVersion(4);
				_data.setNickName(_user.getName());
				_data.setFileInfoSize(0L);
				_data.setNetMode("0");

				_msgData = _data.createMsgData();
			}
			
			return _msgData;
		}
		
		/**
		 * 查询或建立一个TmpWebFileMsgData
		 */
		public static TmpWebFileMsgData newTmpWebFileMsgData(CoService _service, ChatMsg _msg, RowItemData _uData, String _hashkey)
		{
			String _msgData = createMsgData(_service, _msg, _uData);
			CCLog.d("hmh, msg=" + _msgData);
			// Takes the object for this msgData from the background list and then overwrites all
			// of its fields. _uData and _msg are dereferenced here even when createMsgData
			// returned an empty string.
			TmpWebFileMsgData _tmp = _service.getObjectManager().getWebFileListBG().getRegistingMsgData(_msgData);
			_tmp.setFileName(_uData.getFileName());
			_tmp.setFileID(_uData.getFileId());
			_tmp.setCreateTime(_uData.getCreateTime());
			_tmp.setFileSize(_uData.getFileSize());
			_tmp.setHashkey(_hashkey);
			
			_tmp.setFingerPrint(_msg.getFingerprint());
			_tmp.setChatMsg(_msg);		
			
			return _tmp;
		}
				
		public void setFingerPrint(String _fp)
		{
			m_fingerprint = _fp;
		}
		
		public String getFingerprint()
		{
			return m_fingerprint;
		}
		
		public void setChatMsg(ChatMsg _msg)
		{
			m_msg = _msg;
		}
		
		public void setFileName(String _name)
		{
			m_fileName = _name;
		}
		
		public void setFileID(String _fileID)
		{
			m_fileID = _fileID;
		}
		
		public void setCreateTime(int _time)
		{
			m_createTime = _time;
		}
		
		public void setFileSize(long _size)
		{
			m_fileSize = _size;
		}
		
		public void setHashkey(String _hashkey)
		{
			m_hashkey = _hashkey;
		}
		
		public String getFileName()
		{
			return m_fileName;
		}
		
		public String getFileID()
		{
			return m_fileID;
		}
		
		public int getCreateTime()
		{
			return m_createTime;
		}
		
		public long getFileSize()
		{
			return m_fileSize;
		}
		
		public ChatMsg getChatMsg()
		{
			// When only the fingerprint and hashkey are known, the message is looked up in that
			// chat's message database and cached for later calls.
			if(m_msg == null && m_fingerprint != null && m_hashkey != null)
			{
				m_msg = m_service.getDatabaseManager().getMsgDB(m_hashkey).getMsgByFingerPrint(m_service, m_fingerprint);
			}
			return m_msg;
		}
		
		public String getMsgData()
		{
			return m_msgData;
		}
		
		public String getHashkey()
		{
			return m_hashkey;
		}
		
		public int getType()
		{
			// Returns -1 with no hashkey, 1 when the hashkey's type parses as 3, and 0 otherwise.
			return m_hashkey == null ? -1 : (CCobject.parseHashKeyType(m_hashkey) == 3)? 1:0;
		}
		
		public int getRecID()
		{
			return m_hashkey == null ? -1 : CCobject.parseHashKeyID(m_hashkey);
		}
		
		public void saveToDB()
		{
			m_service.getDatabaseManager().getFileRegistingDB().replace(this);
		}
		
		public void removeFromDB()
		{
			m_service.getDatabaseManager().getFileRegistingDB().delete(m_msgData);
		}
	}
	
	
}
