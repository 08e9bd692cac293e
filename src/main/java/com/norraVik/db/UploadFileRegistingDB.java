/*
 * Records web-file uploads that are still being registered, keyed by their message data string.
 * replace flattens a TmpWebFileMsgData into seven positional columns, taking the fingerprint from
 * its ChatMsg, and delete removes a row by message data. realAll walks every row. For each one it
 * gets the matching TmpWebFileMsgData from the WebFileListBG held by the object manager and writes
 * the stored fields onto it, without creating any entries itself.
 */
package com.norraVik.db;

import android.database.Cursor;

import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.background.WebFileListBG;
import com.norraVik.task.CCUploadWebFileTask;

public class UploadFileRegistingDB extends DBbase
{
	private static final String TABLE_NAME = "uploadFileRegisting";
	private static final String MSG_DATA = "msg_data";
	private static final String FINGERPRINT = "finger_print";
	private static final String HASHKEY = "hashkey";
	private static final String FILE_NAME = "file_name";
	private static final String FILE_ID = "file_id";
	private static final String CREATE_TIME = "create_time";
	private static final String FILE_SIZE = "file_size";

	private static final String INSERT_CMD = "replace into " + TABLE_NAME + " values (?,?,?,?,?,?,?)";

	private static int C_INDEX_MSG_DATA = 0;
	private static int C_INDEX_FINGERPRINT = 0;
	private static int C_INDEX_HASHKEY = 0;
	private static int C_INDEX_FILE_NAME = 0;
	private static int C_INDEX_FILE_ID = 0;
	private static int C_INDEX_CREATE_TIME = 0;
	private static int C_INDEX_FILE_SIZE = 0;

	private static final String[] ALL_KEYS = { MSG_DATA, FINGERPRINT, HASHKEY, FILE_NAME, FILE_ID, CREATE_TIME,
		FILE_SIZE };

	/**
	 * msg_data is the primary key, so "replace into" keeps one row per message data string.
	 */
	private static final String CREATE_TABLE_CMD = "create table if not exists " + TABLE_NAME +
			" (" + MSG_DATA + " nvarchar(512) primary key, " +
			FINGERPRINT + " nvarchar(256), " +
			HASHKEY + " nvarchar(256), " +
			FILE_NAME + " nvarchar(256), " +
			FILE_ID + " nvarchar(256), " +
			CREATE_TIME + " integer, " +
			FILE_SIZE + " integer );";

	public UploadFileRegistingDB(CCDatabaseManager _dbMgr)
	{
		super(_dbMgr, TABLE_NAME, CREATE_TABLE_CMD, INSERT_CMD);

	}

	public void replace(CCUploadWebFileTask.TmpWebFileMsgData _data)
	{
		Object[] _param = new Object[7];

		_param[0] = _data.getMsgData();
		// The fingerprint is read through _data.getChatMsg(), so that call must return a non-null
		// message.
		_param[1] = _data.getChatMsg().getFingerprint();
		_param[2] = _data.getHashkey();
		_param[3] = _data.getFileName();
		_param[4] = _data.getFileID();
		_param[5] = _data.getCreateTime();
		_param[6] = _data.getFileSize();

		super.replace(_param);
	}

	public void delete(String _msgData)
	{
		// quotes are doubled so the message data stays a single SQL literal
		String _cmd = "delete from " + TABLE_NAME + " where " + MSG_DATA + " == '" + String.valueOf(_msgData).replace("'", "''") + "'";
		m_dbmgr.beginTransaction(false);
		execSQLWriteDB(_cmd, null);
		m_dbmgr.endTransaction();
	}

	/**
	 * Reads the whole table. When no cursor comes back, it returns without touching any data.
	 */
	public void realAll(CCObjectManager _objMgr)
	{
		WebFileListBG _listBG = _objMgr.getBgY();
		Cursor _cursor = readAllKeys(TABLE_NAME, ALL_KEYS);

		if(_cursor == null)
		{
			return;
		}
		else
		{
			// Positions are resolved once into static fields shared by all instances, after which
			// the base-class flag skips this block.
			if(!isCursorIndexInit())
			{
				C_INDEX_MSG_DATA = _cursor.getColumnIndex(MSG_DATA);
				C_INDEX_FINGERPRINT = _cursor.getColumnIndex(FINGERPRINT);
				C_INDEX_HASHKEY = _cursor.getColumnIndex(HASHKEY);
				C_INDEX_FILE_NAME = _cursor.getColumnIndex(FILE_NAME);
				C_INDEX_FILE_ID = _cursor.getColumnIndex(FILE_ID);
				C_INDEX_CREATE_TIME = _cursor.getColumnIndex(CREATE_TIME);
				C_INDEX_FILE_SIZE = _cursor.getColumnIndex(FILE_SIZE);

				setCursorIndexHasInit();
			}

			_cursor.moveToFirst();

			for(int i = 0 ; i < _cursor.getCount(); i ++)
			{
				String _msgData = _cursor.getString(C_INDEX_MSG_DATA);

				// The returned object is used directly, so each stored message data must have an
				// entry in _listBG.
				CCUploadWebFileTask.TmpWebFileMsgData _data = _listBG.getRegistingMsgData(_msgData);

				_data.setFingerPrint(_cursor.getString(C_INDEX_FINGERPRINT));
				_data.setHashkey(_cursor.getString(C_INDEX_HASHKEY));
				_data.setFileName(_cursor.getString(C_INDEX_FILE_NAME));
				_data.setFileID(_cursor.getString(C_INDEX_FILE_ID));
				// The create time is read as an int and the file size as a long.
				_data.setCreateTime(_cursor.getInt(C_INDEX_CREATE_TIME));
				_data.setFileSize(_cursor.getLong(C_INDEX_FILE_SIZE));

				_cursor.moveToNext();
			}

			_cursor.close();
		}

	}

}
