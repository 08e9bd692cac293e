/*
 * Records messages whose sending failed, one row per fingerprint, holding the hashkey the message
 * belongs to and its client time. replace adds or overwrites a row from a ChatMsg. The delete
 * methods drop one row by fingerprint, or every row at or after a given time. The read methods
 * query by hashkey or by fingerprint. Each read fills the static column indices through
 * initIndexInt, either directly or by way of dealCursor, and those indices are shared by every
 * instance.
 */
package com.norraVik.db;

import android.database.Cursor;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.misc.CCClock;
import com.zallarix.pushservice.sdk.misc.CCLog;

import java.util.LinkedList;
import java.util.List;

public class SendFailMsgInfoDB extends DBbase {
	private static String m_tableName = "send_fail_msg_info";
	private static final String FINGER_PRINT = "finger_print";
	private static final String HASHKEY = "hashkey";
	private static final String CLIENT_TIME = "client_time";
	
	private static int C_INDEX_FINGER_PRINT = 0;
	private static int C_INDEX_HASHKEY = 0;
	private static int C_INDEX_CLIENT_TIME = 0;
	
	private static final String[] ALL_KEYS = { FINGER_PRINT,
		HASHKEY, CLIENT_TIME};

	private static String INSERT_CMD = "replace into " + m_tableName + " values (?,?,?)";
	private static String CREATE_TABLE_CMD = "create table if not exists " + m_tableName +
			"(" + FINGER_PRINT + " nvarchar(36) primary key, " + HASHKEY + " nvarchar(36), " +
			CLIENT_TIME + " integer );";
	
	/**
	 * Carries only the fingerprint and the time; the hashkey is the one the caller queried with.
	 */
	public static class SendFailMsgInfo{
		public String m_fingerPrint = "";
		public int m_time = 0;
		
		public SendFailMsgInfo(String _fp, int _time){
			this.m_fingerPrint = _fp;
			this.m_time = _time;
		}
	}
	
	public SendFailMsgInfoDB(CCDatabaseManager _dbmgr) {
		// Setup goes through init rather than a super constructor call, passing the table name,
		// the create statement and the insert statement.
		init(_dbmgr, m_tableName, CREATE_TABLE_CMD, INSERT_CMD);
	}
	
	public void replace(String _hashkey, ChatMsg _msg){
		if(_hashkey == null || _msg == null){
			return;
		}
		
		CCLog.d("SendFailMsgInfoDB, 插入消息, hk=" + _hashkey + ", fp=" + _msg.getFingerprint() + ", time=" + CCClock.getTime(_msg.getClientTime(),"yyyy-MM-dd hh:mm:ss"));
		Object[] _param = { _msg.getFingerprint(), _hashkey, _msg.getClientTime() };
		super.replace(_param);
	}
	
	public void delete(String _fingerPrint){
		if(_fingerPrint == null){
			return;
		}
		
		CCLog.d("SendFailMsgInfoDB, 删除消息, fp=" + _fingerPrint);
		
		String _cmd = "delete from " + m_tableName + " where " + FINGER_PRINT + " == '"
				+ _fingerPrint.replace("'", "''") + "'";

		m_dbmgr.beginTransaction(false);
		execSQLWriteDB(_cmd, null);
		m_dbmgr.endTransaction();
	}
	
	public void delete(int _time){
		CCLog.d("SendFailMsgInfoDB, 按时间删除消息, time=" + CCClock.getTime(_time,"yyyy-MM-dd hh:mm:ss"));
		
		// Removes every row whose client time is equal to or later than _time; e.g. a _time of 100
		// removes rows at 100 and 150 but keeps one at 99.
		String _cmd = "delete from " + m_tableName + " where " + CLIENT_TIME + " >= "
				+ _time ;

		m_dbmgr.beginTransaction(false);
		execSQLWriteDB(_cmd, null);
		m_dbmgr.endTransaction();
	}
	
	public List<SendFailMsgInfo> readAllMsgInfoByHashkey(String _hashkey){
		List<SendFailMsgInfo> _data = new LinkedList<SendFailMsgInfo>();
		if(_hashkey == null || _hashkey.equals("")){
			return _data;
		}
		
		// Rows are read in ascending client time, but dealCursor inserts each one at the front, so
		// the returned list runs newest first.
		String _cmd = "select * from " + m_tableName + " where " + HASHKEY + 
				" == '" + _hashkey.replace("'", "''") + "' order by " + CLIENT_TIME;
		Cursor _cursor = readAllKeyByCmd(_cmd);
		if(_cursor == null){
			return _data;
		}else{
			_data = dealCursor(_cursor);
			_cursor.close();
			return _data;
		}
	}
	
	public SendFailMsgInfo readOneMsgClosestAndSmaller(String _hashkey, int _time){
		SendFailMsgInfo _data = null;
		if(_hashkey == null || _hashkey.equals("")){
			return _data;
		}
		
		// Picks the latest row strictly before _time: with times 10, 20 and 30 and a _time of 25
		// it returns the 20 row; with a _time of 10 nothing matches and null is returned.
		String _cmd = "select * from " + m_tableName + " where " + HASHKEY + 
				" == '" + _hashkey.replace("'", "''") + "' and "+ CLIENT_TIME + " < " + _time + 
				" order by " + CLIENT_TIME + " desc limit 1;";
		Cursor _cursor = readAllKeyByCmd(_cmd);
		if(_cursor == null){
			return _data;
		}else{
			List<SendFailMsgInfo> _tmp = dealCursor(_cursor);
			_cursor.close();
			
			if(_tmp.size() == 0){
				return _data;
			}
			
			_data = _tmp.get(0);
			return _data;
		}
	}
	
	public Object[] readMsgInfoByFingerprint(String _fp){
		Object[] _data = null;
		if(_fp == null || _fp.equals("")){
			return _data;
		}
		
		String _cmd = "select * from " + m_tableName + " where " + FINGER_PRINT + 
				" == '" + _fp.replace("'", "''") + "'";
		Cursor _cursor = readAllKeyByCmd(_cmd);
		if(_cursor == null){
			return _data;
		}else{
			this.initIndexInt(_cursor);
			if(_cursor.getCount() <= 0){
				_cursor.close();
				return _data;
			}
			_cursor.moveToFirst();
			String _hashkey = _cursor.getString(C_INDEX_HASHKEY);
			int _time = _cursor.getInt(C_INDEX_CLIENT_TIME);
			
			_cursor.close();
			// Returns the hashkey as a String and the time autoboxed to Integer, in that order;
			// null means there was no row or no usable fingerprint.
			_data = new Object[] { _hashkey, _time };
			return _data;
		}
	}
	
	private void initIndexInt(Cursor _cursor) {
		if (!isCursorIndexInit()) {
			C_INDEX_FINGER_PRINT = _cursor.getColumnIndex(FINGER_PRINT);
			C_INDEX_HASHKEY = _cursor.getColumnIndex(HASHKEY);
			C_INDEX_CLIENT_TIME = _cursor.getColumnIndex(CLIENT_TIME);
			setCursorIndexHasInit();
		}
	}
	
	private List<SendFailMsgInfo> dealCursor(Cursor _cursor) {
		this.initIndexInt(_cursor);
		_cursor.moveToFirst();
		
		List<SendFailMsgInfo> _data = new LinkedList<SendFailMsgInfo>();
		for (int i = 0; i < _cursor.getCount(); ++i) {
			String _fp = _cursor.getString(C_INDEX_FINGER_PRINT);
			int _time = _cursor.getInt(C_INDEX_CLIENT_TIME);
			// Adding at index 0 reverses the cursor order, so callers get the last cursor row
			// first.
			_data.add(0, new SendFailMsgInfo(_fp, _time));
			_cursor.moveToNext();
		}
		return _data;
	}
}
