/*
 * Carries web-file data as a process message whose fields all live in the Bundle inherited from
 * BaseSubProcessPM, each field under a short numeric string key. A sender builds one with
 * genProcessMsg(int) and a SUB_ code, or with genPMForUpdate from a WebFile, and then fills fields
 * through the setters. A receiver rewraps the Bundle with genProcessMsg(Bundle) and reads the
 * fields back through the matching getters. Lists are flattened into a count key plus one indexed
 * key per element, so each list's setter and getter must use the same key pair. Keys must match on
 * both sides, since a reader sees only what the writer stored.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.chatMsg.WebFile;
import com.norraVik.misc.HashList;

import java.util.LinkedList;
import java.util.List;

public class WebFilePM extends BaseSubProcessPM
{
	/**
	 * Message type code that genProcessMsg(int) hands to the base constructor. It is kept apart
	 * from the SUB_ codes below, which setSubCMD stores and which pick the operation within this
	 * type.
	 */
	public static final int ID = 21;

	/**
	 * Operation codes for setSubCMD are plain consecutive ints from 0 to 15, so a new operation
	 * needs a value that no sender or receiver already reads as another operation.
	 */
	public static final int SUB_UPDATE = 0;
	public static final int SUB_SAVE_IN_WEBDISK = 1;
	public static final int SUB_DOWNLOAD = 2;
	public static final int SUB_STOP_DOWNLOAD = 3;
	public static final int SUB_UPLOAD = 4;
	public static final int SUB_TASK_RUNNING_RESULT = 5;
	public static final int SUB_OLDNEW_NSID_CHANGE = 6;
	public static final int SUB_STOP_UPLOAD = 7;
	public static final int SUB_CONTINUE_UPLOAD = 8;
	public static final int SUB_CANCEL_UPLOAD = 9;
	public static final int SUB_SET_SHARING_TIME = 10;
	public static final int SUB_REMOVE_WEBFILE = 11;
	public static final int SUB_GET_WP_KEY = 12;
	public static final int SUB_REFRESH_WEBFILE_LIST = 13;
	public static final int SUB_TRANSPOND_WEBFILE = 14;
	public static final int SUB_SORT_WEBFILE_LIST = 15;

	/**
	 * Each field has its own key string; two fields sharing a key would overwrite each other in
	 * the same Bundle, so a new field needs an unused number.
	 */
	private static final String WEBFILE_ID = "1";					// 文件ID
	private static final String WEBFILE_TYPE = "2";					// webfile所属的类型
	private static final String WEBFILE_SEND_ID = "3";				// 发送者的ID
	private static final String WEBFILE_NAME = "4";					// 文件名
	private static final String WEBFILE_SIZE = "5";					// 文件的大小
	private static final String WEBFILE_WEBFILE_STATE = "6";		// 文件的状态
	private static final String WEBFILE_SAVE_STATE = "7";			// 文件的保存状态
	private static final String WEBFILE_PERCENT = "8";				// 下载/上传的百分比
	private static final String WEBFILE_FINGERPRINT = "9";			// 文件的指纹
	private static final String WEBFILE_NSID = "10";				// 网络文件对应的nsid
	private static final String WEBFILE_REMAIN_TIME = "11";			// 网络文件的剩余时间

	private static final String WEBFILE_IS_IN_WEBDISK = "12";		// 文件是否在网盘里面

	private static final String WEBFILE_FILE_TYPE = "13";			// 文件的类型
	private static final String WEBFILE_FILE_PATH = "14"; 	 		// filePath
	private static final String WEBFILE_SIZE_B = "15";				// 文件的大小,long型大小

	private static final String WEBFILE_HASHKEY = "16";				// hashkey
	private static final String WEBFILE_GROUP_KEY = "17";			// group key
	private static final String WEBFILE_BEFORE_TASK_CHECK = "18";	// 任务开始前的检查结果
	private static final String WEBFILE_DOWNLOAD_TASK_RUN = "19";	// 任务是否开始的标志
	private static final String WEBFILE_IS_MOVE_DISK_ALLOWED = "20";// 是否可以移动到网盘
	private static final String WEBFILE_UPLOAD_FILES = "21";		// 需要上传的文件
	private static final String WEBFILE_FILE_RECEIVER = "22";		// 文件接收者的hashkey
	private static final String WEBFILE_OLD_FINGERPRINT = "23";		// 旧的文件指纹
	private static final String WEBFILE_SAVE_DAYS = "24";			// 保存天数
	private static final String WEBFILE_NETMODE = "25";				// 网络模式
	private static final String WEBFILE_WPLOGIN_KEY = "26";			// WP的loginKey
	private static final String WEBFILE_FOLDER_FILESIZE = "27";		// 文件夹的文件大小

	private static final String WEBFILE_CREATE_TIME = "28";			// 网络文件的创建时间
	private static final String WEBFILE_DIGIT_ID = "29";			// 数字ID
	private static final String WEBFILE_REC_TYPE = "30";
	private static final String WEBFILE_OLD_NSID = "31";			// 旧的nsID
	private static final String WEBFILE_LIST_SIZE = "32";			// 档案列表的大小
	/**
	 * Prefix for indexed list entries, with the element index appended, so entry 1 becomes "33/1";
	 * the slash keeps these keys apart from the plain numeric keys, so "331" is never produced.
	 */
	private static final String WEBFILE_LIST_NSID = "33/";			// 档案列表的nsID
	private static final String WEBFILE_LIST_REFRESH_FROM_NET = "34";	// 档案列表是否从网络刷新

	private static final String WEBFILE_REFRESH_FLAG = "35";		// 刷新标志
	private static final String WEBFILE_SENDER_NAME = "36";			// 发送者名字

	private static final String WEBFILE_TRANSPOND_HK_SIZE = "37";
	/**
	 * Prefix for indexed transpond hashkeys, used like WEBFILE_LIST_NSID, so entry 0 is stored
	 * under "38/0".
	 */
	private static final String WEBFILE_TRANSPOND_HK = "38/";

	private static final String WEBFILE_OPT_RESULT = "39";

	private static final String WEBFILE_REFRESH_SORT_FLAG = "40";	//刷新顺序

	private static final String WEBFILE_REFRESH_FROM_NS = "41";		//是否从NS刷新

	private static final String WEBFILE_CONTAIN_CONTENT = "42";		//webfile是否包含内容

	/**
	 * Starts an empty message of this type carrying the given SUB_ code; fields are added
	 * afterwards with the setters.
	 */
	public static WebFilePM genProcessMsg(int _subID)
	{
		WebFilePM _pm = new WebFilePM(ID);
		_pm.setSubCMD(_subID);
		return _pm;
	}

	/**
	 * Wraps a received Bundle so its fields can be read with the getters; nothing is checked here,
	 * so absent keys show up as the Bundle defaults.
	 */
	public static WebFilePM genProcessMsg(Bundle _bundle)
	{
		return new WebFilePM(_bundle);
	}

	/****
	 * 生成更新webfile的process msg.
	 * @param _file 需要更新的网络文件
	 * @return 对应的进程消息
	 *  **/
	public static WebFilePM genPMForUpdate(WebFile _file)
	{
		// Copies the WebFile's current field values into the Bundle under SUB_UPDATE, so later
		// changes to the WebFile do not reach this message. Fields not set here, such as the
		// upload paths or the transpond hashkeys, read back as Bundle defaults.
		WebFilePM _pm = WebFilePM.genProcessMsg(SUB_UPDATE);

		_pm.setNsID(_file.getNsID());
		_pm.setFileID(_file.getFileID());
		_pm.setType(_file.getType());
		_pm.setSendID(_file.getSendID());
		_pm.setFileName(_file.getFileName());
		_pm.setFileSize(_file.getFileSize());
		_pm.setWebFileState(_file.getWebFileState());
		_pm.setSaveState(_file.getSaveState());
		_pm.setPercent(_file.getPercent());
		_pm.setFingerprint(_file.getFingerPrint());
		_pm.setRemainTime(_file.getRemainTime());
		_pm.setIsInWebDisk(_file.isInWebDisk());
		_pm.setFileType(_file.getFileType());
		_pm.setFileSizeInB(_file.getFileSizeInB());
		_pm.setHashkey(_file.getHashkey());
		_pm.setMsgGroupKey(_file.getGroupKey());
		_pm.setFilePath(_file.getFilePath());
		_pm.setIsMoveDiskAllowed(_file.isMoveDiskAllowed());
		_pm.setNetMode(_file.getNetMode());
		_pm.setCreateTime(_file.getCreateTime());
		_pm.setDigitID(_file.getDigitID());
		_pm.setSenderName(_file.getSenderName());
		_pm.setIsContainContent(_file.isContainContent());

		return _pm;
	}

	public WebFilePM(int _id)
	{
		super(_id);
	}

	public WebFilePM(Bundle _bundle)
	{
		super(_bundle);
	}

	public void setFileID(String _id)
	{
		m_bundle.putString(WEBFILE_ID, _id);
	}

	/**
	 * Getters return the Bundle default when a key was never set: null for strings and arrays, 0
	 * for int and long, and false for boolean. A receiver therefore cannot tell an unset int from
	 * a real 0.
	 */
	public String getFileID()
	{
		return m_bundle.getString(WEBFILE_ID);
	}

	public void setType(int _type)
	{
		m_bundle.putInt(WEBFILE_TYPE, _type);
	}

	public int getType()
	{
		return m_bundle.getInt(WEBFILE_TYPE);
	}

	public void setNsID(int _id)
	{
		m_bundle.putInt(WEBFILE_NSID, _id);
	}

	public int getNsID()
	{
		return m_bundle.getInt(WEBFILE_NSID);
	}

	public void setSendID(int _id)
	{
		m_bundle.putInt(WEBFILE_SEND_ID, _id);
	}

	public int getSendID()
	{
		return m_bundle.getInt(WEBFILE_SEND_ID);
	}

	public void setFileName(String _name)
	{
		m_bundle.putString(WEBFILE_NAME, _name);
	}

	public String getFileName()
	{
		return m_bundle.getString(WEBFILE_NAME);
	}

	public void setFileType(int _type)
	{
		m_bundle.putInt(WEBFILE_FILE_TYPE, _type);
	}

	public int getFileType()
	{
		return m_bundle.getInt(WEBFILE_FILE_TYPE);
	}

	/**
	 * Size as a string, held next to the long byte count of setFileSizeInB; the two are set
	 * separately and nothing here keeps them in step.
	 */
	public void setFileSize(String _size)
	{
		m_bundle.putString(WEBFILE_SIZE, _size);
	}

	public String getFileSize()
	{
		return m_bundle.getString(WEBFILE_SIZE);
	}

	public void setWebFileState(int _state)
	{
		m_bundle.putInt(WEBFILE_WEBFILE_STATE, _state);
	}

	public int getWebFileState()
	{
		return m_bundle.getInt(WEBFILE_WEBFILE_STATE);
	}

	public void setSaveState(int _state)
	{
		m_bundle.putInt(WEBFILE_SAVE_STATE, _state);
	}

	public int getSaveState()
	{
		return m_bundle.getInt(WEBFILE_SAVE_STATE);
	}

	public void setPercent(int _percent)
	{
		m_bundle.putInt(WEBFILE_PERCENT, _percent);
	}

	public int getPercent()
	{
		return m_bundle.getInt(WEBFILE_PERCENT);
	}

	public void setFingerprint(String _fp)
	{
		m_bundle.putString(WEBFILE_FINGERPRINT, _fp);
	}

	public String getFingerprint()
	{
		return m_bundle.getString(WEBFILE_FINGERPRINT);
	}

	public void setRemainTime(int _time)
	{
		m_bundle.putInt(WEBFILE_REMAIN_TIME, _time);
	}

	public int getRemainTime()
	{
		return m_bundle.getInt(WEBFILE_REMAIN_TIME);
	}

	public void setIsInWebDisk(boolean _flag)
	{
		m_bundle.putBoolean(WEBFILE_IS_IN_WEBDISK, _flag);
	}

	public boolean isInWebDisk()
	{
		return m_bundle.getBoolean(WEBFILE_IS_IN_WEBDISK);
	}

	public void setFilePath(String _filePath)
	{
		m_bundle.putString(WEBFILE_FILE_PATH, _filePath);
	}

	public String getFilePath()
	{
		return m_bundle.getString(WEBFILE_FILE_PATH);
	}

	public void setFileSizeInB(long _fileSizeInB)
	{
		m_bundle.putLong(WEBFILE_SIZE_B, _fileSizeInB);
	}

	public long getFileSizeInB()
	{
		return m_bundle.getLong(WEBFILE_SIZE_B);
	}

	public void setHashkey(String _hk)
	{
		m_bundle.putString(WEBFILE_HASHKEY, _hk);
	}

	public String getHashkey()
	{
		return m_bundle.getString(WEBFILE_HASHKEY);
	}

	public void setMsgGroupKey(int _key)
	{
		m_bundle.putInt(WEBFILE_GROUP_KEY, _key);
	}

	public int getMsgGroupKey()
	{
		return m_bundle.getInt(WEBFILE_GROUP_KEY);
	}

	public void setCheckResultBeforeTask(int _result)
	{
		m_bundle.putInt(WEBFILE_BEFORE_TASK_CHECK, _result);
	}

	public int getCheckResultBeforeTask()
	{
		return m_bundle.getInt(WEBFILE_BEFORE_TASK_CHECK);
	}

	public void setIsStartTask(boolean _flag)
	{
		m_bundle.putBoolean(WEBFILE_DOWNLOAD_TASK_RUN, _flag);
	}

	public boolean isStartTask()
	{
		return m_bundle.getBoolean(WEBFILE_DOWNLOAD_TASK_RUN);
	}

	public void setIsMoveDiskAllowed(boolean _flag)
	{
		m_bundle.putBoolean(WEBFILE_IS_MOVE_DISK_ALLOWED, _flag);
	}

	public boolean isMoveDiskAllowed()
	{
		return m_bundle.getBoolean(WEBFILE_IS_MOVE_DISK_ALLOWED);
	}

	/**
	 * Upload paths go in as one array entry rather than through the count-plus-index keys used by
	 * the lists further down.
	 */
	public void setUploadFilePath(String[] _filePathArr)
	{
		m_bundle.putStringArray(WEBFILE_UPLOAD_FILES, _filePathArr);
	}

	public String[] getUploadFilePath()
	{
		return m_bundle.getStringArray(WEBFILE_UPLOAD_FILES);
	}

	public void setFileReceiverHashkey(String _hashkey)
	{
		m_bundle.putString(WEBFILE_FILE_RECEIVER, _hashkey);
	}

	public String getFileReceiverHashkey()
	{
		return m_bundle.getString(WEBFILE_FILE_RECEIVER);
	}

	public void setOldFingerprint(String _fp)
	{
		m_bundle.putString(WEBFILE_OLD_FINGERPRINT, _fp);
	}

	public String getOldFingerPrint()
	{
		return m_bundle.getString(WEBFILE_OLD_FINGERPRINT);
	}

	public void setSaveDays(int _days)
	{
		m_bundle.putInt(WEBFILE_SAVE_DAYS, _days);
	}

	public int getSaveDays()
	{
		return m_bundle.getInt(WEBFILE_SAVE_DAYS);
	}

	public void setNetMode(int _netMode)
	{
		m_bundle.putInt(WEBFILE_NETMODE, _netMode);
	}

	public int getNetMode()
	{
		return m_bundle.getInt(WEBFILE_NETMODE);
	}

	public void setWebFileFolderFileSize(long _fileSize)
	{
		m_bundle.putLong(WEBFILE_FOLDER_FILESIZE, _fileSize);
	}

	public long getWebFileFolderFileSize()
	{
		return m_bundle.getLong(WEBFILE_FOLDER_FILESIZE);
	}

	// 创建时间
	public void setCreateTime(int _time)
	{
		m_bundle.putInt(WEBFILE_CREATE_TIME, _time);
	}

	public int getCreateTime()
	{
		return m_bundle.getInt(WEBFILE_CREATE_TIME);
	}

	public void setDigitID(int _id)
	{
		m_bundle.putInt(WEBFILE_DIGIT_ID, _id);
	}

	public int getDigitID()
	{
		return m_bundle.getInt(WEBFILE_DIGIT_ID);
	}

	public void setRecType(int _type)
	{
		m_bundle.putInt(WEBFILE_REC_TYPE, _type);
	}

	public int getRecType()
	{
		return m_bundle.getInt(WEBFILE_REC_TYPE);
	}

	public void setOldNsID(int _nsID)
	{
		m_bundle.putInt(WEBFILE_OLD_NSID, _nsID);
	}

	public int getOldNsID()
	{
		return m_bundle.getInt(WEBFILE_OLD_NSID);
	}

	public void setWPLoginKey(String _key)
	{
		m_bundle.putString(WEBFILE_WPLOGIN_KEY, _key);
	}

	public String getWPLoginKey()
	{
		return m_bundle.getString(WEBFILE_WPLOGIN_KEY);
	}

	public void setSenderName(String _name)
	{
		m_bundle.putString(WEBFILE_SENDER_NAME, _name);
	}

	public String getSenderName()
	{
		return m_bundle.getString(WEBFILE_SENDER_NAME);
	}

	/**
	 * Only the keys of the HashList are written, not the WebFile values: the count goes under
	 * WEBFILE_LIST_SIZE and key i goes under "33/" + i. For keys 7 and 12 the Bundle gets "32"=2,
	 * "33/0"=7 and "33/1"=12. A null list is written as count 0, so the reader returns an empty
	 * list.
	 */
	public void setWebFileList(HashList<Integer, WebFile> _list)
	{
		int _size;
		if (_list == null)
		{
			_size = 0;
		} else
		{
			_size = _list.size();
		}
		m_bundle.putInt(WEBFILE_LIST_SIZE, _size);
		// The zero check keeps the loop from running on a null list, where _list.size() would
		// fail.
		if (_size != 0)
		{
			for (int _i = 0; _i < _list.size(); _i++)
			{
				m_bundle.putInt(WEBFILE_LIST_NSID + _i, _list.keyAt(_i));
			}
		}
	}

	/**
	 * Rebuilds the key list in stored order by reading the count and then each indexed key; with
	 * no count stored, getInt gives 0 and the result is empty. Entries beyond the count, left by
	 * an earlier and longer write into the same Bundle, are ignored.
	 */
	public LinkedList<Integer> getWebFileList()
	{
		LinkedList<Integer> _idList = new LinkedList<Integer>();
		int _size = m_bundle.getInt(WEBFILE_LIST_SIZE);
		for (int _i = 0; _i < _size; _i++)
		{
			int _nsID = m_bundle.getInt(WEBFILE_LIST_NSID + _i);
			_idList.add(_nsID);
		}
		return _idList;
	}

	public void setWebFileListSourceFromNet(boolean _is)
	{
		m_bundle.putBoolean(WEBFILE_LIST_REFRESH_FROM_NET, _is);
	}

	public boolean getWebFileListSourceFromNet()
	{
		return m_bundle.getBoolean(WEBFILE_LIST_REFRESH_FROM_NET);
	}

	public void setWebFileRefreshFlag(boolean _flag)
	{
		m_bundle.putBoolean(WEBFILE_REFRESH_FLAG, _flag);
	}

	public boolean getWebFileRefreshFlag()
	{
		return m_bundle.getBoolean(WEBFILE_REFRESH_FLAG);
	}

	/**
	 * Uses the same scheme as setWebFileList: the count goes under WEBFILE_TRANSPOND_HK_SIZE and
	 * hashkey i under "38/" + i, so ["a","b"] gives "37"=2, "38/0"="a" and "38/1"="b". A null list
	 * is written as count 0.
	 */
	public void setTranspondHKList(List<String> _hks)
	{
		int _size;
		if (_hks == null)
		{
			_size = 0;
		} else
		{
			_size = _hks.size();
		}
		m_bundle.putInt(WEBFILE_TRANSPOND_HK_SIZE, _size);
		if (_size > 0)
		{
			for (int _i = 0; _i < _size; _i++)
			{
				m_bundle.putString(WEBFILE_TRANSPOND_HK + _i, _hks.get(_i));
			}
		}
	}

	/**
	 * Reads the count, then each indexed hashkey in order; the list always has exactly count
	 * elements, and a missing entry comes back as null and is still added.
	 */
	public List<String> getTranspondHKList()
	{
		LinkedList<String> _data = new LinkedList<String>();
		int _size = m_bundle.getInt(WEBFILE_TRANSPOND_HK_SIZE);
		for (int _i = 0; _i < _size; _i++)
		{
			String _hk = m_bundle.getString(WEBFILE_TRANSPOND_HK + _i);
			_data.add(_hk);
		}
		return _data;
	}

	public void setWebFileOptResult(boolean _ret)
	{
		m_bundle.putBoolean(WEBFILE_OPT_RESULT, _ret);
	}

	public boolean getWebFileOptResult()
	{
		return m_bundle.getBoolean(WEBFILE_OPT_RESULT);
	}

	public void setWebFileRefreshSortFlag(int _flag)
	{
		m_bundle.putInt(WEBFILE_REFRESH_SORT_FLAG, _flag);
	}

	public int getWebFileRefreshSortFlag()
	{
		return m_bundle.getInt(WEBFILE_REFRESH_SORT_FLAG);
	}

	public void setIsRefreshFromNs(boolean _flag)
	{
		m_bundle.putBoolean(WEBFILE_REFRESH_FROM_NS, _flag);
	}

	public boolean isRefreshFromNs()
	{
		return m_bundle.getBoolean(WEBFILE_REFRESH_FROM_NS);
	}

	public void setIsContainContent(boolean _flag)
	{
		m_bundle.putBoolean(WEBFILE_CONTAIN_CONTENT, _flag);
	}

	public boolean isContainContent()
	{
		return m_bundle.getBoolean(WEBFILE_CONTAIN_CONTENT);
	}

}
