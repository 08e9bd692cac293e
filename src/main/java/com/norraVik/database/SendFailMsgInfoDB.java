/*
 * Tracks messages that failed to send, one row per fingerprint with its conversation hash key and
 * client send time. Rows are added per message, removed by fingerprint or by a send-time cutoff,
 * and listed per hash key. Listing binds the static column indexes once and returns the items
 * newest first.
 */
package com.norraVik.database;

import android.database.Cursor;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;

import java.util.LinkedList;
import java.util.List;

public class SendFailMsgInfoDB extends DbTable {

	public SendFailMsgInfoDB(CCDatabaseManager databaseManager)
	{
		
		// Setup goes through super.init rather than a super(...) call. The static table name and
		// SQL strings are set when the class loads, so they are ready by this point. Version 0 is
		// passed directly.
		super.init(databaseManager,
				   tableName,
				   createSql,
				   insertSql,
				   0,
				   SendFailMsgInfoDB.class.getName());
	}
	
	// ----------- 字段name --------------------------------
	public static final String COL_FINGERPRINT = "finger_print";		// 消息的指纹
	public static final String COL_HASHKEY = "hashkey";			// 会话的hashkey
	public static final String COL_CLIENTTIME = "client_time";  // 消息的发送时间
	// ----------- 字段index --------------------------------
	private static int fingerPrintIndex = 0;
	private static int hashKeyIndex = 0;
	private static int clientTimeIndex = 0;
	
	// ----------- 表的信息 --------------------------------
	private static String tableName = "send_fail_msg_info";
	private static final String[] allColumns = {
				COL_FINGERPRINT,
				COL_HASHKEY,
				COL_CLIENTTIME,
			};
	
	/**
	 * finger_print is the primary key, so a second insert of the same fingerprint replaces the
	 * first.
	 */
	private static String insertSql = "replace into " + tableName + " values (?,?,?)";
	
	private static String createSql = "create table if not exists " + tableName + "("
			+ COL_FINGERPRINT + " nvarchar(36) primary key, "
			+ COL_HASHKEY + " nvarchar(36), "
			+ COL_CLIENTTIME + " integer "
			+ ");";
	
	// ----------- 数据库操作定义 --------------------------------
	// 插入
	public void insert(String hashKey, ChatMsg msg) {

		// A null hash key or a null message is ignored and nothing is written.
		if (hashKey != null && msg != null) {
			Logger2.debug("SendFailMsgInfoDB, 插入消息, hk=" + hashKey
					+ ", fp=" + msg.getFingerprint()
					+ ", time=" + TimeUtil.formatTime(msg.getClientTime(), "yyyy-MM-dd hh:mm:ss")
					);

			// Values bind in column order: fingerprint, hash key, client time.
			super.insertRow(msg.getFingerprint(), hashKey, msg.getClientTime());
		}
	}

	// 删除
	public void deleteByFingerprint(String fp) {
		if (fp != null) {
			Logger2.debug("SendFailMsgInfoDB, 删除消息, fp=" + fp);

			// 转义单引号
			String SQL = "delete from " + tableName + " where " 
							+ COL_FINGERPRINT + " == '" +  fp.replace("'", "''") + "'";
					
			connection.beginTransaction(false);
			super.execWrite(SQL, (Object[]) null);
			connection.endTransaction();
		}
	}

	// 删除发送时间不早于指定时间的所有消息
	public void deleteSince(int time) {
		Logger2.debug("SendFailMsgInfoDB, delete msg with time, time=" + TimeUtil.formatTime(time, "yyyy-MM-dd hh:mm:ss"));

		// Removes every row whose client time is equal to or later than time; time is an int and
		// is concatenated unquoted.
		String SQL = "delete from " + tableName + " where " 
					 + COL_CLIENTTIME + " >= " + time;
		
		connection.beginTransaction(false);
		super.execWrite(SQL, (Object[]) null);
		connection.endTransaction();
	}

	// 查询
	public List<SendFailMsgItem> getByHashKey(String hk) {
		List<SendFailMsgItem> ml = new LinkedList<>();

		// A null or empty hash key returns the empty list without running a query.
		if ((hk != null) && !hk.equals("")) {
			// 转义单引号
			String SQL = "select * from " + tableName +
						" where " + COL_HASHKEY + " == '" + hk.replace("'", "''") + "'"
						+ " order by " + COL_CLIENTTIME;
	    	// The query sorts by ascending client time, and readList reverses that order so the
	    	// newest message comes first.
	    	Cursor cursor = super.rawQuery(SQL);
	    	if (cursor != null) {
	    		ml = readList(cursor);    		
				cursor.close();
	    	}
		}
		
    	return ml;
	}
	
	// ----------- 私有方法定义 --------------------------------	
	private void bindColumnIndexes(Cursor cursor) {
		if (!isInitialized()) {
			
			fingerPrintIndex = cursor.getColumnIndex(COL_FINGERPRINT);
			hashKeyIndex = cursor.getColumnIndex(COL_HASHKEY);
			clientTimeIndex = cursor.getColumnIndex(COL_CLIENTTIME);

			markInitialized();
		}
	}

	private List<SendFailMsgItem> readList(Cursor cursor) {
		bindColumnIndexes(cursor);
		cursor.moveToFirst();

		List<SendFailMsgItem> allMsgList = new LinkedList<>();

		int count = cursor.getCount();
		for (int i=0; i<count; ++i) {
			String fp = cursor.getString(fingerPrintIndex);
			int ct = cursor.getInt(clientTimeIndex);
			SendFailMsgItem item = new SendFailMsgItem(fp, ct);
			// Inserting at index 0 reverses the ascending query order; rows with times 10, 20 and
			// 30 come out as 30, 20, 10.
			allMsgList.add(0, item);	
			cursor.moveToNext();
		}
		return allMsgList;
	}
	
	/**
	 * Holds one fingerprint and one client time; the hash key column is not carried into the item.
	 */
	public static class SendFailMsgItem {
		String fingerPrint = "";
		public int clientTime = 0;
		
		SendFailMsgItem(String fp, int ct) {
			this.fingerPrint = fp;
			this.clientTime = ct;
		}
	}
}
