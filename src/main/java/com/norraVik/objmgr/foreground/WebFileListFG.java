/*
 * Keeps the display state for offline web files, keyed by nsID, and passes user actions to the
 * background as WebFilePM or ObjectDataPM messages through BaseActivity.sendMessage. Replies
 * return through the two handlers added in registerBackGroundMsgHandlers, which update the shared
 * WebFileFGData objects in m_list and then notify the chat adapter or the list adapter. Those
 * handlers must be registered, and setAdapter or setAdapterForList called, before replies can
 * reach the screen. A server-side file list is held in m_curWebFileList and shown in pages. Sender
 * nicknames are fetched once per sendID and then spread to every file waiting on that sender.
 */
package com.norraVik.objmgr.foreground;


import com.norraVik.core.ListenerDispatcher;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.widget.BaseAdapter;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ChatActivity;
import com.norraVik.adapter.CCMsgAdapter;
import com.norraVik.chatMsg.WebFile;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.norraVik.misc.CCFileTypeUtil;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.objects.CCobject;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.processPM.WebFilePM;
import com.norraVik.widget.menu.WebFileSaveMenu;

import java.io.File;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;

public class WebFileListFG implements BaseListFGInterface
{
	/**
	 * Number of rows the current list exposes after each refresh or reset; getCurWebFileListCount
	 * caps the visible rows at this until increForCurWebFileListCount raises it.
	 */
	public final static int DEFAULT_INIT_WEBFILE_LIST_ITEM_COUNT = 30;
	/**
	 * Step added to the visible row count each time increForCurWebFileListCount finds more files
	 * than are shown.
	 */
	public final static int INCREMENT_WEBFILE_LIST_ITEM_COUNT = 10;
	
	public final static int MAX_TRANSPOND_COUNT = 9;

	/**
	 * Mutable view model for one web file. setDataByPM fills it from a background reply, and the
	 * flag fields record which requests the foreground has already sent for it.
	 */
	public static class WebFileFGData
	{
		/**
		 * Starts at -1, but the only constructor always overwrites it with the key used in m_list.
		 */
		private int m_nsID = -1;

		// WebFileInfo
		private String m_fingerprint = null;

		private String m_fileID = null;

		private String m_fileName = null; // 文件名

		private String m_fileSize = null; // 文件大小（格式化后）

		private long m_fileSizeInB = 0; // 文件大小（B）

		private long m_folderFileSize = 0; // 文件夹内文件大小（B），只有文件夹时使用

		private int m_createTime = -1; // webfile的创建时间（秒）

		private int m_digitID = 0; // 全局唯一的文件id

		private int m_netMode = 0; // 网络模式

		private int m_recType = 0; // 接收状态

		private int m_sendID = -1;

		private int m_webFileState = -1; // 用来描述离线文件的不同状态;初始为-1

		private int m_percent = 0; // 文件传输进度

		private String m_filePath = ""; // 文件路径，用于文件下载完成后打开文件

		private boolean m_isMoveDiskAllowed = true; // 是否可以再保存

		private boolean m_isSendRequest = false; // 该离线文件是否已经向网络层请求具体信息

		private String m_hashkey = null;

		private int m_fileType = -1; // 文件类型

		private int m_saveState = -1;
		private int m_remainTime = 0; // 这里存放权限的剩余时间

		private String m_sendNickName = null;
		private boolean m_isSendRequestSendName = false; // 是否已请求发送者昵称

		private boolean m_isContainContent = true; // 是否包含文件内容

		public WebFileFGData(int _nsID)
		{
			m_nsID = _nsID;
		}

		public int getNsID()
		{
			return m_nsID;
		}

		/**
		 * Copies every field from the reply except the request flags. A null message leaves the
		 * object unchanged.
		 */
		public void setDataByPM(WebFilePM _pm)
		{
			if(_pm != null)
			{
				setFingerPrint(_pm.getFingerprint());
				setWebFileID(_pm.getFileID());
				setFileName(_pm.getFileName());
				setFileSize(_pm.getFileSize());
				setFileSizeInB(_pm.getFileSizeInB());
				setFolderFileSize(_pm.getWebFileFolderFileSize());
				setCreateTime(_pm.getCreateTime());
				setDigitID(_pm.getDigitID());
				setNetMode(_pm.getNetMode());
				setRecType(_pm.getRecType());
				setSendID(_pm.getSendID());
				setWebFileState(_pm.getWebFileState());
				setPercentage(_pm.getPercent());
				setFilePath(_pm.getFilePath());
				setIsMoveDiskAllowed(_pm.isMoveDiskAllowed());
				setHashkey(_pm.getHashkey());
				setFileType(_pm.getFileType());
				setSaveState(_pm.getSaveState());
				setRemainTime(_pm.getRemainTime());

				String _sendName = _pm.getSenderName();
				// A name is only written when the reply carries a non-empty one, so a nickname
				// resolved earlier through the ObjectDataPM path is not wiped by a later update
				// that has no name.
				if(_sendName != null && _sendName.length() != 0)
				{
					setSendNickName(_sendName);	// 在搜索离线文件时：如果有，用，没有，自己添
				}

				setIsContainContent(_pm.isContainContent());
			}
		}

		public void setFingerPrint(String _fp)
		{
			this.m_fingerprint = _fp;
		}

		public String getFingerPrint()
		{
			return m_fingerprint;
		}

		public void setWebFileState(int _state)
		{
			m_webFileState = _state;
		}

		public int getWebFileState()
		{
			return m_webFileState;
		}

		/**
		 * Writes the same m_percent field as setPercentage, so either setter can be read back
		 * through either getter.
		 */
		public void setWebFilePercent(int _percent)
		{
			m_percent = _percent;
		}

		public int getWebFilePercent()
		{
			return m_percent;
		}

		public void setFilePath(String _filePath)
		{
			m_filePath = _filePath;
		}

		public String getFilePath()
		{
			return m_filePath;
		}

		public void setIsMoveDiskAllowed(boolean _flag)
		{
			m_isMoveDiskAllowed = (_flag);
		}

		public boolean isMoveDiskAllowed()
		{
			return m_isMoveDiskAllowed;
		}

		public void setIsSendRequest(boolean _flag)
		{
			m_isSendRequest = _flag;
		}

		public boolean isSendRequest()
		{
			return m_isSendRequest;
		}

		public void setWebFileID(String _id)
		{
			this.m_fileID = _id;
		}

		public String getWebFileID()
		{
			return m_fileID;
		}

		public void setFileName(String _fileName)
		{
			m_fileName = _fileName;
		}

		public String getFileName()
		{
			return m_fileName;
		}

		public void setFileSize(String _fileSize)
		{
			m_fileSize = _fileSize;
		}

		public String getFileSize()
		{
			return m_fileSize;
		}

		public void setFileSizeInB(long _fileSize)
		{
			m_fileSizeInB = _fileSize;
		}

		public long getFileSizeInB()
		{
			return m_fileSizeInB;
		}

		public void setFolderFileSize(long _folderFileSize)
		{
			m_folderFileSize = _folderFileSize;
		}

		public long getFolderFileSize()
		{
			return m_folderFileSize;
		}

		public void setCreateTime(int _time)
		{
			m_createTime = _time;
		}

		public int getCreateTime()
		{
			return m_createTime;
		}

		public void setDigitID(int _digitID)
		{
			m_digitID = _digitID;
		}

		public int getDigitID()
		{
			return m_digitID;
		}

		public void setNetMode(int _netMode)
		{
			m_netMode = _netMode;
		}

		public int getNetMode()
		{
			return m_netMode;
		}

		public void setRecType(int _type)
		{
			m_recType = _type;
		}

		public int getRecType()
		{
			return m_recType;
		}

		public void setSendID(int _sendID)
		{
			this.m_sendID = _sendID;
		}

		public int getSendID()
		{
			return m_sendID;
		}

		public void setHashkey(String _hashkey)
		{
			m_hashkey = _hashkey;
		}

		public String getHashkey()
		{
			return m_hashkey;
		}

		public void setPercentage(int _percent)
		{
			m_percent = _percent;
		}

		public int getPercentage()
		{
			return m_percent;
		}

		public void setFileType(int _type)
		{
			m_fileType = _type;
		}

		public int getFileType()
		{
			return m_fileType;
		}

		public void setSaveState(int _saveState)
		{
			m_saveState = _saveState;
		}

		public int getSaveState()
		{
			return m_saveState;
		}

		/**
		 * Maps m_saveState to display text. A null activity or -1 gives "", 1 gives forever, and 3
		 * gives drawback. States 0 and 5 give a remaining-days text while m_remainTime is positive
		 * and the invalid text otherwise. Any other state, such as 2 or 4, also gives the invalid
		 * text.
		 */
		public String getSaveStateDescription(BaseActivity _act)
		{
			String _result = "";
			if(_act == null) { return _result; }

			switch(m_saveState)
			{
				case -1: // 未初始化
					_result = "";
					break;
				case 0:
				case 5:
					if(m_remainTime <= 0)
					{
						_result = _act.getStringRes(R.string.web_file_save_invalid);
					}
					else
					{
						_result = _act.getStringRes(R.string.web_file_save_remain_short) + WebFile.getRemainDay(m_remainTime) + _act.getStringRes(R.string.web_file_save_remain_postfix);
					}
					break;
				case 1:
					_result = _act.getStringRes(R.string.web_file_save_forever);
					break;
				case 3:
					_result = _act.getStringRes(R.string.web_file_save_drawback);
					break;
				default:
					_result = _act.getStringRes(R.string.web_file_save_invalid);
					break;
			}

			return _result;
		}

		public void setRemainTime(int _time)
		{
			m_remainTime = _time;
		}

		public int getRemainTime()
		{
			return m_remainTime;
		}

		public void setSendNickName(String _name)
		{
			m_sendNickName = _name;
		}

		public String getSendNickName()
		{
			return m_sendNickName;
		}

		/**
		 * Treats both null and "" as not yet resolved. The refresh handler uses this to decide
		 * whether a listed file needs its request flag reset.
		 */
		public boolean isSendNickNameInit()
		{
			return m_sendNickName != null && !m_sendNickName.equals("");
		}

		public void setIsSendRequestForSendNickName(boolean _flag)
		{
			m_isSendRequestSendName = _flag;
		}

		public boolean isSendRequestForSendNickName()
		{
			return m_isSendRequestSendName;
		}

		public void setIsContainContent(boolean _flag)
		{
			m_isContainContent = _flag;
		}

		public boolean getIsContainContent()
		{
			return m_isContainContent;
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////

	private HashList<Integer, WebFileFGData> m_list = null; // 以nsID为主键
	/**
	 * Fingerprint to nsID links, filled by putWebFileMsgConnection together with m_webfileMap and
	 * cleared with it.
	 */
	private Hashtable<String, Integer> m_msgMap = null; // m_msgMap存放fingerPrint与nsID的对应关系
	/**
	 * Checked on each SUB_UPDATE so the chat adapter is only redrawn for files that belong to a
	 * shown message.
	 */
	private HashSet<Integer> m_webfileMap = null; // m_webfileMap存放与Message关联的nsID

	private CCMsgAdapter m_adapter = null;

	/**
	 * Files of the last accepted list refresh, in server order; the entries are the same objects
	 * held in m_list.
	 */
	private HashList<Integer, WebFileFGData> m_curWebFileList = null; // 服务器中存放的离线文件
	private int m_curWebFileListCount = DEFAULT_INIT_WEBFILE_LIST_ITEM_COUNT;
	private BaseAdapter m_adapterForList = null;

	/**
	 * Files waiting for a nickname, grouped by sendID. Having an entry for a sendID means a
	 * force-get for that sender is in flight, so later files only join the group.
	 */
	private HashList<Integer, HashList<Integer, WebFileFGData>> m_refreshSendNameData = null;   // sendID->WebFileFGData 用于获取发消息人的昵称
	private Hashtable<Integer, String> m_sendIDToNameMap = null;    // sendID->sendName
	/**
	 * Stored by notifyBGRefreshCurWebFileList and compared against each SUB_REFRESH_WEBFILE_LIST
	 * reply.
	 */
	private String m_hashkeyForRefreshWebFileList = null;   // 用于判断刷新结果是否属于当前请求的object

	private int m_currentSortType = 0;

	// ///////////////////////////////////////////////////////////////////////////////////////////

	public WebFileListFG()
	{
		m_list = new HashList<Integer, WebFileFGData>();
		m_msgMap = new Hashtable<String, Integer>();
		m_webfileMap = new HashSet<Integer>();
		m_refreshSendNameData = new HashList<Integer, HashList<Integer, WebFileFGData>>();
		m_curWebFileList = new HashList<Integer, WebFileFGData>();
		m_sendIDToNameMap = new Hashtable<Integer, String>();
	}

	public void setAdapter(CCMsgAdapter _adapter)
	{
		this.m_adapter = _adapter;
	}

	// ============== 当前文件列表【优化】 ====================

	public HashList<Integer, WebFileFGData> getCurWebFileList()
	{
		return m_curWebFileList;
	}

	/**
	 * Returns the smaller of the list size and the page limit, for example 30 for 45 files or 12
	 * for 12 files.
	 */
	public int getCurWebFileListCount()
	{
		return m_curWebFileList.size() >= m_curWebFileListCount ? m_curWebFileListCount : m_curWebFileList.size();
	}

	/**
	 * Only grows when files are hidden beyond the limit. With 45 files the limit goes 30→40→50
	 * over two calls, and a third call returns false. With exactly 30 files it returns false at
	 * once.
	 */
	public boolean increForCurWebFileListCount()
	{
		boolean _result = false;
		if(m_curWebFileList.size() > m_curWebFileListCount)
		{
			_result = true;
			m_curWebFileListCount += INCREMENT_WEBFILE_LIST_ITEM_COUNT;
			if(m_adapterForList != null) m_adapterForList.notifyDataSetChanged();
		}

		return _result;
	}

	public void resetCurWebFileListCount()
	{
		m_curWebFileListCount = DEFAULT_INIT_WEBFILE_LIST_ITEM_COUNT;
	}

	/**
	 * Resets the page limit as well, so a new list always starts at the default row count.
	 */
	public void clearCurWebFileList()
	{
		m_curWebFileList.clear();
		resetCurWebFileListCount();
	}

	public void setAdapterForList(BaseAdapter _adapter)
	{
		m_adapterForList = _adapter;
	}

	// ============== 当前文件列表【优化】 ======================

	public void putWebFileMsgConnection(String _fp, int _nsID)
	{
		if(_fp != null)
		{
			m_msgMap.put(_fp, _nsID);
			m_webfileMap.add(_nsID);
		}
	}

	public void clearWebFileMsgConnection()
	{
		m_msgMap.clear();
		m_webfileMap.clear();
		CCLog.d("WebFileListFG, 清除离线文件与消息的关联");
	}

	public boolean containWebFileMsgConnection(int _nsID)
	{
		return m_webfileMap.contains(_nsID);
	}

	/**
	 * Creates and stores an empty entry on a miss, so callers always get a non-null object. Use
	 * getWebFileFGDataIfExist when a lookup must not add an entry.
	 */
	public WebFileFGData getWebFileFGData(int _nsID)
	{
		WebFileFGData _data = m_list.get(_nsID);
		if(_data == null)
		{
			_data = new WebFileFGData(_nsID);
			m_list.append(_nsID, _data);
		}
		return _data;
	}

	public WebFileFGData getWebFileFGDataIfExist(int _nsID)
	{
		return m_list.get(_nsID);
	}
	
	public int getCurWebFileListSortType() {
		return m_currentSortType;
	}

	@Override
	public void registerBackGroundMsgHandlers(BaseActivity _activity)
	{
		// Top activity is read on every message, so toasts only appear while the chat screen is in
		// front. State changes apply whatever screen is shown.
		final BaseActivity _activity2 = _activity;
		// ======================== WebFilePM ===========================
		_activity.addMessageHandler(21, new ListenerDispatcher.ListenerCallback() {

			@Override
			public void onMessage(Message _msg)
			{
				String _currentAct = _activity2.getMainApp().getActivityTracker().getTopName();
				boolean _isChatAct = false;
				if(_currentAct != null && _currentAct.equals(ChatActivity.class.getName())) _isChatAct = true;

				WebFilePM _pm = WebFilePM.genProcessMsg(_msg.getData());
				switch(_pm.getSubCMD())
				{
					case WebFilePM.SUB_UPDATE: // 更新
					{
						// Creates the entry if the reply is for an nsID the foreground has not
						// seen yet. It then marks it as requested, so callers that check
						// isSendRequest do not ask again.
						int _nsID = _pm.getNsID();
						WebFileFGData _data = getWebFileFGData(_nsID);
						_data.setDataByPM(_pm);
						_data.setIsSendRequest(true);

						if(containWebFileMsgConnection(_nsID) && (m_adapter != null)) m_adapter.notifyDataSetChanged();

						if(m_curWebFileList.containsKey(_nsID) && (m_adapterForList != null)) m_adapterForList.notifyDataSetChanged();
					}
					break;

					case WebFilePM.SUB_SAVE_IN_WEBDISK: // 保存到网盘
					{
						WebFileFGData _data = m_list.get(_pm.getNsID());
						if(_data != null)
						{
							// Re-enables saving that notifyBGSaveInWebDisk disabled when it sent
							// the request, whatever the result code.
							_data.setIsMoveDiskAllowed(true);

							if(_isChatAct)
							{
								// Only codes 1 and 3 produce a toast; other codes update the flag
								// silently.
								switch(_pm.getCheckResultBeforeTask())
								{
									case 1:
										_activity2.showToast(_activity2.getStringRes(R.string.file_was_drawback));
										break;

									case 3:
										if(_pm.isInWebDisk())
										{
											_activity2.showToast(_activity2.getStringRes(R.string.success_to_save_in_webdisk));
										}
										else
										{
											_activity2.showToast(_activity2.getStringRes(R.string.fail_to_save_in_webdisk));
										}
										break;
								}
							}
						}
					}
					break;

					case WebFilePM.SUB_TASK_RUNNING_RESULT: // 下载前检查结果
					{
						WebFileFGData _data = m_list.get(_pm.getNsID());
						if(_data != null)
						{
							if(_isChatAct)
							{
								// Code 0 means not enough space. isStartTask picks the message for
								// a resumed download over the one for a new download. Codes other
								// than 0 and 1 show nothing.
								switch(_pm.getCheckResultBeforeTask())
								{
									case 1:
										_activity2.showToast(_activity2.getStringRes(R.string.file_was_drawback));
										break;

									case 0:
										if(_pm.isStartTask())
										{
											_activity2.showToast(_activity2.getStringRes(R.string.not_enough_space_for_continue_download));
										}
										else
										{
											_activity2.showToast(_activity2.getStringRes(R.string.not_enough_space_for_download));
										}
										break;
								}
							}
						}
					}
					break;

					case WebFilePM.SUB_REMOVE_WEBFILE: // 删除
						// Removes the entry from m_list only; m_curWebFileList and the message
						// maps are not touched here.
						m_list.remove(_pm.getNsID());
						break;

					case WebFilePM.SUB_REFRESH_WEBFILE_LIST: // 刷新当前列表
					{
						// The sort type is taken from every refresh reply, before the hashkey
						// check, so it is updated even when the list itself is dropped.
						m_currentSortType = _pm.getWebFileRefreshSortFlag();
						
						String _hashkey = _pm.getHashkey();
						if(_hashkey == null) _hashkey = "";
						// Replies for any hashkey other than the one last requested are dropped,
						// so a late reply cannot overwrite the list of the object now shown. A
						// null key and an empty key are treated as the same key.
						if(_hashkey.equals(m_hashkeyForRefreshWebFileList == null ? "" : m_hashkeyForRefreshWebFileList))
						{
							LinkedList<Integer> _nsIDList = _pm.getWebFileList();
							clearCurWebFileList();
							// Rebuilds the list in the order the reply gives. Entries are shared
							// with m_list, so later SUB_UPDATE replies change rows already shown.
							for(int _i = 0; _i < _nsIDList.size(); ++_i)
							{
								int _nsID = _nsIDList.get(_i);
								WebFileFGData _data = getWebFileFGData(_nsID);
								// Clearing the flag makes the file eligible to be requested again,
								// which lets its sender name be filled in.
								if(!_data.isSendNickNameInit()) _data.setIsSendRequest(false); // 如果发送者的昵称没有初始化，那么需要初始化
								m_curWebFileList.append(_nsID, _data);
							}
							// Redundant after clearCurWebFileList but keeps the page limit at the
							// default before the adapter redraws.
							resetCurWebFileListCount();
							if(m_adapterForList != null) m_adapterForList.notifyDataSetChanged();
						}
					}
					break;
				}
			}
		});

		// ============================ ObjectDataPM ======================================

		_activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {

			@Override
			public void onMessage(Message _msg)
			{
				ObjectDataPM _pm = ObjectDataPM.genProcessMsg(_msg.getData());
				switch(_pm.getSubCMD())
				{
					case ObjectDataPM.SUB_UPDATE: // 对象数据更新
					{
						// Only the first object in the reply is examined. Only types 0 and 99, the
						// two types notifyBGRefreshSendNickName asks for, with a non-empty name
						// are applied.
						int _type = _pm.getType(0);
						int _id = _pm.getCCObjectID(0);
						String _name = _pm.getName(0);
						if(_name != null && !_name.equals("") && ((_type == 0) || (_type == 99)))
						{
							// Removing the group lets the next nickname request for this sender
							// start a new fetch. The name is also cached in m_sendIDToNameMap so
							// it can be applied at once next time.
							HashList<Integer, WebFileFGData> _set = m_refreshSendNameData.remove(_id);
							if(_set != null)
							{
								CCLog.i("测试, SUB_UPDATE, id=" + _id + ", nickName=" + _name + ", size=" + _set.size());
								m_sendIDToNameMap.put(_id, _name);

								boolean _needRefreshCurList = false;
								for(int _i = 0; _i < _set.size(); ++_i)
								{
									WebFileFGData _file = _set.getAt(_i);
									_file.setSendNickName(_name);
									// One match is enough to require a redraw, so the containsKey
									// check stops after the first file found in the current list.
									if(!_needRefreshCurList)
									{
										if(m_curWebFileList.containsKey(_file.getNsID())) _needRefreshCurList = true;
									}
								}

								if(_needRefreshCurList && m_adapterForList != null) m_adapterForList.notifyDataSetChanged();
							}
						}
					}
					break;
				}
			}
		});
	}

	@Override
	public void clean()
	{
		// Clears only m_list. The current list, message links and nickname groups keep their own
		// references.
		m_list.clear();
	}

	/**
	 * After this, callers that check isSendRequest will ask the background again for every known
	 * file.
	 */
	public void resetAllWebFileSendRequest() // 重置所有的离线文件，使其重新刷新
	{
		for(int _i = 0; _i < m_list.size(); ++_i)
		{
			m_list.getAt(_i).setIsSendRequest(false);
		}
		CCLog.d("WebFileListFG, 重置离线文件请求刷新的状态");
	}

	/**
	 * Sends the request only; the result comes back as SUB_UPDATE and is applied by the handler
	 * above.
	 */
	public void notifyBGRefresh(BaseActivity _act, int _nsID, boolean _refreshFromNs)
	{
		WebFilePM _pm = WebFilePM.genProcessMsg(WebFilePM.SUB_UPDATE);
		_pm.setNsID(_nsID);
		_pm.setIsRefreshFromNs(_refreshFromNs);
		_act.sendMessage(_pm);
	}

	/**
	 * Goes through getWebFileFGData, so an unknown nsID gets an empty entry whose save flag starts
	 * true.
	 */
	public void notifyBGSaveInWebDisk(BaseActivity _act, int _nsID)
	{
		WebFileFGData _data = getWebFileFGData(_nsID);
		CCLog.d("WebFileListFG, 请求保存到网盘, nsID=" + _nsID + ", isAllowed=" + _data.isMoveDiskAllowed() + ", netState=" + _act.getMainApp().getCCGlobalStateFG().getCurrentState());

		if(!_data.isMoveDiskAllowed())
		{
			_act.showToast(_act.getStringRes(R.string.saving_in_webdisk));
		}
		else if(_act.getMainApp().getCCGlobalStateFG().getCurrentState() != 3) // 3: 网络正常
		{
			_act.showToast(_act.getStringRes(R.string.save_fail_check_net_and_retry));
		}
		else
		{
			WebFilePM _pm = WebFilePM.genProcessMsg(WebFilePM.SUB_SAVE_IN_WEBDISK);
			_pm.setNsID(_nsID);
			_act.sendMessage(_pm);
			// Cleared after sending so a second tap shows the in-progress toast instead of sending
			// a duplicate. The SUB_SAVE_IN_WEBDISK reply sets it back.
			_data.setIsMoveDiskAllowed(false);
		}
	}

	/**
	 * Checks the same network state value as notifyBGSaveInWebDisk and sends nothing unless it
	 * equals 3.
	 */
	public void notifyBGStartDownload(BaseActivity _act, int _nsID)
	{
		CCLog.d("WebFileListFG, 请求启动下载, nsID=" + _nsID + ", netState=" + _act.getMainApp().getCCGlobalStateFG().getCurrentState());
		if(_act.getMainApp().getCCGlobalStateFG().getCurrentState() != 3)
		{
			_act.showToast(_act.getStringRes(R.string.download_fail_check_net_and_retry));
		}
		else
		{
			WebFilePM _pm = WebFilePM.genProcessMsg(WebFilePM.SUB_DOWNLOAD);
			_pm.setNsID(_nsID);
			_act.sendMessage(_pm);
		}
	}

	/**
	 * Stop and cancel requests are sent without a network check, unlike start, continue and
	 * sharing-time requests.
	 */
	public void notifyBGStopDownload(BaseActivity _act, int _nsID)
	{
		CCLog.d("WebFileListFG, 请求暂停下载, nsID=" + _nsID);
		WebFilePM _pm = WebFilePM.genProcessMsg(WebFilePM.SUB_STOP_DOWNLOAD);
		_pm.setNsID(_nsID);
		_act.sendMessage(_pm);
	}

	public void notifyBGStopUpload(BaseActivity _act, int _nsID)
	{
		CCLog.d("WebFileListFG, 请求暂停上传, nsID=" + _nsID);
		WebFilePM _pm = WebFilePM.genProcessMsg(WebFilePM.SUB_STOP_UPLOAD);
		_pm.setNsID(_nsID);
		_act.sendMessage(_pm);
	}

	public void notifyBGContinueUpload(BaseActivity _act, int _nsID)
	{
		CCLog.d("WebFileListFG, 请求继续上传, nsID=" + _nsID + ", netState=" + _act.getMainApp().getCCGlobalStateFG().getCurrentState());
		if(_act.getMainApp().getCCGlobalStateFG().getCurrentState() != 3)
		{
			_act.showToast(_act.getStringRes(R.string.net_error_please_check));
		}
		else
		{
			WebFilePM _pm = WebFilePM.genProcessMsg(WebFilePM.SUB_CONTINUE_UPLOAD);
			_pm.setNsID(_nsID);
			_act.sendMessage(_pm);
		}
	}

	public void notifyBGCancelUpload(BaseActivity _act, int _nsID)
	{
		CCLog.d("WebFileListFG, 请求取消上传, nsID=" + _nsID);
		WebFilePM _pm = WebFilePM.genProcessMsg(WebFilePM.SUB_CANCEL_UPLOAD);
		_pm.setNsID(_nsID);
		_act.sendMessage(_pm);
	}

	public void showSaveMenu(BaseActivity _act, int _nsID, int _defaultType)
	{
		CCLog.d("WebFileListFG, 显示SaveMenu, nsID=" + _nsID + ", defType=" + _defaultType);
		WebFileSaveMenu.showPhysicalMenu(_act, _nsID, _defaultType);
	}

	/**
	 * The save state and day count go to the background unchecked. The handlers shown here have no
	 * case for a reply to this request.
	 */
	public void notifyBGSetSharingTime(BaseActivity _act, int _nsID, int _saveState, int _saveDay)
	{
		CCLog.d("WebFileListFG, 请求设置共享时间, nsID=" + _nsID + ", saveState=" + _saveState + ", saveDays=" + _saveDay + ", netState=" + _act.getMainApp().getCCGlobalStateFG().getCurrentState());
		if(_act.getMainApp().getCCGlobalStateFG().getCurrentState() != 3)
		{
			_act.showToast(_act.getStringRes(R.string.net_error_please_check));
		}
		else
		{
			WebFilePM _pm = WebFilePM.genProcessMsg(WebFilePM.SUB_SET_SHARING_TIME);
			_pm.setNsID(_nsID);
			_pm.setSaveState(_saveState);
			_pm.setSaveDays(_saveDay);
			_act.sendMessage(_pm);
		}
	}

	// =================================== RefreshSendNick 相关 ===================

	public void notifyBGRefreshSendNickName(BaseActivity _act, int _nsID)
	{
		// Does nothing for an nsID not already in m_list.
		WebFileFGData _data = getWebFileFGDataIfExist(_nsID);
		if(_data != null)
		{
			int _sendID = _data.getSendID();
			String _nickName = m_sendIDToNameMap.get(_sendID);

			// A cached name is applied at once, but the file is still queued below, so a fresh
			// name from the reply can replace it.
			if(_nickName != null)
			{
				_data.setSendNickName(_nickName);
				if(m_adapterForList != null) m_adapterForList.notifyDataSetChanged();
			}

			// An existing group means a fetch for this sender is pending, so the file just waits
			// for that reply instead of sending another.
			HashList<Integer, WebFileFGData> _set = m_refreshSendNameData.get(_sendID);
			if(_set != null)
			{
				_set.append(_data.getNsID(), _data);
			}
			else
			{
				HashList<Integer, WebFileFGData> _newSet = new HashList<Integer, WebFileFGData>();
				m_refreshSendNameData.append(_sendID, _newSet);

				_newSet.append(_data.getNsID(), _data);

				int _objType = 0;
				if(_act.getMainApp().getEnterpriseData() != null && _act.getMainApp().getEnterpriseData().getID() == _sendID)
				{
					_objType = 99; // 发送者是自己
				}
				// Object type 99 is used when the sender ID equals the enterprise data ID, and 0
				// otherwise. The same pair is accepted by the ObjectDataPM handler.
				String _hashkey = CCobject.makeHashKey(_objType, _sendID);
				_act.sendMessage(ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_FORCE_GET, _hashkey));
			}
		}
	}

	/**
	 * Drops every pending group. A nickname reply that arrives later finds no group and changes
	 * nothing, apart from not being cached.
	 */
	public void clearRefreshSendNickNameWebFile()
	{
		for(int _i = 0; _i < m_refreshSendNameData.size(); ++_i)
		{
			HashList<Integer, WebFileFGData> _set = m_refreshSendNameData.getAt(_i);
			if(_set != null)
			{
				for(int _j = 0; _j < _set.size(); ++_j)
				{
					WebFileFGData _webfile = _set.getAt(_j);
					if(_webfile != null) _webfile.setIsSendRequestForSendNickName(false);
				}
			}
		}

		m_refreshSendNameData.clear();
	}

	// =================================== 刷新当前列表 ===================

	public void notifyBGRefreshCurWebFileList(BaseActivity _act, String _hashkey)
	{
		// The list is emptied before the reply arrives, but the adapter is not notified here. A
		// null or empty hashkey sends a refresh without a key.
		m_curWebFileList.clear();
		WebFilePM _pm = WebFilePM.genProcessMsg(WebFilePM.SUB_REFRESH_WEBFILE_LIST);
		if(_hashkey == null || _hashkey.equals(""))
		{
			_pm.setWebFileRefreshFlag(false);
		}
		else
		{
			_pm.setWebFileRefreshFlag(true);
			_pm.setHashkey(_hashkey);
		}
		// The raw value is stored; the handler compares it with null read as "", so null and ""
		// match the same replies.
		m_hashkeyForRefreshWebFileList = _hashkey;
		_act.sendMessage(_pm);
	}
	
	
	
	/**
	 * The sort type recorded in m_currentSortType only changes when the resulting refresh reply is
	 * handled.
	 */
	public void notifyBGSortCurWebFileList(BaseActivity _act, int _sortType) {
		
		WebFilePM _pm =  WebFilePM.genProcessMsg(WebFilePM.SUB_SORT_WEBFILE_LIST);
		
		_pm.setWebFileRefreshSortFlag(_sortType);
		
		_act.sendMessage(_pm);
		
	}

	// ================================== 打开第三方应用 ===================

	public void openWithOtherApp(BaseActivity _act, int _nsID)
	{
		// An unknown nsID gets an empty entry with path "". An empty path shows no toast and opens
		// nothing.
		String _filePath = getWebFileFGData(_nsID).getFilePath();
		CCLog.d("WebFileListFG, 请求用第三方打开, nsID=" + _nsID + ", filePath=" + _filePath);
		if(_filePath != null && !_filePath.equals(""))
		{
			File _f = new File(_filePath);
			if(!_f.exists())
			{
				_act.showToast(_act.getStringRes(R.string.web_file_miss_or_broken));
			}
			else
			{
				File _file = new File(_filePath);
				openWithOtherApp(_act, _file);
			}
		}
	}

	/**
	 * Picks the MIME type from the file path and asks the system to view the file in a new task.
	 * If starting the activity throws, for example when no app handles the type, a toast is shown
	 * instead.
	 */
	public static void openWithOtherApp(BaseActivity _act, File _file)
	{
		String _type = CCFileTypeUtil.getFileType(_file.getAbsolutePath());

		Intent _intent = new Intent();
		_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_intent.setAction(Intent.ACTION_VIEW);
		_intent.setDataAndType(Uri.fromFile(_file), _type);

		try
		{
			_act.startActivity(_intent);
		}
		catch(Exception _e)
		{
			_act.showToast(_act.getStringRes(R.string.no_app_for_this_file));
		}
	}
}
