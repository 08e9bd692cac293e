/*
 * Keeps outgoing chat messages in the msg_sending table, one row per send key, with a hash key
 * stored beside the message fields. replace flattens a ChatMsg into 13 positional parameters in
 * the same order as the create statement's columns. read and readAll rebuild ChatMsg objects
 * through initMsg, after initIndexInt has cached every column position in static fields. Message
 * data bytes go through StringCodec.encodeBytes on write and decodeBytes on read. Callers get each
 * message back as a {hashKey, msg} pair.
 */
package com.norraVik.db;

import android.database.Cursor;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.core.CoService;
import com.norraVik.misc.StringCodec;
import com.norraVik.misc.HashList;

public class SendingMsgDB extends DBbase
{

	private static String m_tableName = "msg_sending";

	private static final String SEND_KEY = "send_key";
	private static final String SEND_HASHKEY = "send_hashkey";
	private static final String SEND_UID = "send_uid";
	private static final String REC_TP = "rec_type";
	private static final String REC_ID = "rec_id";
	private static final String CLIENT_TIME = "cli_time";
	private static final String SERVER_TIME = "ser_time";
	private static final String MSG_ID = "msg_id";
	private static final String IS_READ = "is_read";
	private static final String SEND_STATE = "send_state";
	private static final String DATA = "data";
	private static final String FINGER_PRINTER = "fingerprint";
	private static final String OLD_FINGER_PRINTER = "old_fingerprint";

	/**
	 * Column positions start at 0 and mean nothing until initIndexInt has resolved them from a
	 * cursor. Because they are static, every instance shares them.
	 */
	private static int C_INDEX_SEND_KEY = 0;
	private static int C_INDEX_SEND_HASHKEY = 0;
	private static int C_INDEX_SEND_UID = 0;
	private static int C_INDEX_REC_TP = 0;
	private static int C_INDEX_REC_ID = 0;
	private static int C_INDEX_CLIENT_TIME = 0;
	private static int C_INDEX_SERVER_TIME = 0;
	private static int C_INDEX_MSG_ID = 0;
	private static int C_INDEX_IS_READ = 0;
	private static int C_INDEX_SEND_STATE = 0;
	private static int C_INDEX_DATA = 0;
	private static int C_INDEX_FINGER_PRINTER = 0;
	private static int C_INDEX_OLD_FINGER_PRINTER = 0;

	/**
	 * Lists the same columns in the same order as the table definition, for readAll.
	 */
	private static final String[] ALL_KEYS = { SEND_KEY, SEND_HASHKEY, SEND_UID, REC_TP, REC_ID, CLIENT_TIME, SERVER_TIME, MSG_ID, IS_READ, SEND_STATE, DATA, FINGER_PRINTER, OLD_FINGER_PRINTER };

	/**
	 * With send_key as primary key, "replace into" overwrites an existing row for the key instead
	 * of adding a second one. The 13 placeholders bind by position, so their order must match the
	 * column order below.
	 */
	private static String _insertCMD = "replace into " + m_tableName + " values (?,?,?,?,?,?,?,?,?,?,?,?,?)";

	String _createTableCMD = "create table if not exists " + m_tableName +
			" (" + SEND_KEY + " nvarchar(36) primary key, " +
			SEND_HASHKEY + " nvarchar(36), " +
			SEND_UID + " integer, " +
			REC_TP + " integer, " +
			REC_ID + " integer, " +
			CLIENT_TIME + " integer, " +
			SERVER_TIME + " integer, " +
			MSG_ID + " integer, " +
			IS_READ + " integer, " +
			SEND_STATE + " integer, " +
			DATA + " blob, " +
			FINGER_PRINTER + " nvarchar(36), " +
			OLD_FINGER_PRINTER + " nvarchar(36)" + ");";

	public SendingMsgDB(CCDatabaseManager _dbmgr)
	{
		init(_dbmgr, m_tableName, _createTableCMD, _insertCMD);
	}

	/**
	 * _param[i] fills column i of the table, so adding or moving a column means changing the array
	 * size, this mapping, the placeholders and the create statement together.
	 */
	public void replace(String _key, String _hashKey, ChatMsg _msg)
	{
		Object[] _param = new Object[13];

		_param[0] = _key;
		_param[1] = _hashKey;
		_param[2] = _msg.getSendID();
		_param[3] = _msg.getRecType();
		_param[4] = _msg.getRecID();
		_param[5] = _msg.getClientTime();
		_param[6] = _msg.getServerTime();
		_param[7] = _msg.getMsgID();
		// The flag is stored as 1 or 0; initMsg turns only 1 back into true.
		_param[8] = (_msg.isRead()) ? 1 : 0;
		_param[9] = _msg.getSendState();
		// The payload is encoded here and decoded with StringCodec.decodeBytes in initMsg, so the
		// two must stay paired.
		_param[10] = StringCodec.encodeBytes(_msg.getData());
		_param[11] = _msg.getFingerprint();
		_param[12] = _msg.getOldFingerprint();

		super.replace(_param);
	}

	public void delete(String _key)
	{
		// quotes are doubled so the key stays a single SQL literal
		String _cmd = "delete from " + m_tableName + " where " + SEND_KEY + " == '" + String.valueOf(_key).replace("'", "''") + "'";
		m_dbmgr.beginTransaction(false);
		execSQLWriteDB(_cmd, null);
		m_dbmgr.endTransaction();
	}

	/**
	 * Returns {hashKey, ChatMsg} for the key, or null when no cursor or row comes back. send_key is the
	 * primary key, so only the first row is used.
	 */
	public Object[] read(CoService _service, String _key)
	{
		Object[] _ret = null;

		// quotes are doubled so the key stays a single SQL literal
		String _cmd = "select * from " + m_tableName + " where " + SEND_KEY + " == '" + String.valueOf(_key).replace("'", "''") + "'";
		Cursor _cursor = readAllKeyByCmd(_cmd);

		if(_cursor == null)
		{
			_ret = null;
		}
		else
		{
			if(!_cursor.moveToFirst())
			{
				_cursor.close();
				return null;
			}

			// This must run before the C_INDEX reads below, since those positions are still 0
			// until they are resolved.
			initIndexInt(_cursor);

			String _hashKey = _cursor.getString(C_INDEX_SEND_HASHKEY);
			ChatMsg _msg;

			_msg = initMsg(_cursor, _service);

			_cursor.close();

			_ret = new Object[] { _hashKey, _msg };
		}

		return _ret;
	}

	/**
	 * Builds a HashList keyed by send_key with {hashKey, msg} values in cursor order; for example,
	 * 3 rows give 3 entries. The result stays null when no cursor comes back or when the table has
	 * no rows.
	 */
	public HashList<String, Object[]> readAll(CoService _service)
	{
		HashList<String, Object[]> _ret = null;

		Cursor _cursor = readAllKeys(m_tableName, ALL_KEYS);

		if(_cursor == null)
		{
			_ret = null;
		}
		else
		{
			// The cursor starts on the first row, and the loop steps it with moveToNext once per
			// row, getCount times in all.
			_cursor.moveToFirst();

			initIndexInt(_cursor);

			int _size = _cursor.getCount();

			if(_size > 0)
			{
				_ret = new HashList<String, Object[]>();

				for(int i = 0; i < _size; i++)
				{
					String _key = _cursor.getString(C_INDEX_SEND_KEY);
					String _hashKey = _cursor.getString(C_INDEX_SEND_HASHKEY);
					ChatMsg _msg = initMsg(_cursor, _service);

					_ret.append(_key, new Object[] { _hashKey, _msg });

					_cursor.moveToNext();
				}
			}

			_cursor.close();
		}

		return _ret;
	}

	/**
	 * Positions are looked up by column name, so they fit both the select * cursor from read and
	 * the column-list cursor from readAll. After the base-class flag is set, this returns at once.
	 */
	private void initIndexInt(Cursor _cursor)
	{
		if(isCursorIndexInit()) return;

		C_INDEX_SEND_KEY = _cursor.getColumnIndex(SEND_KEY);
		C_INDEX_SEND_HASHKEY = _cursor.getColumnIndex(SEND_HASHKEY);
		C_INDEX_SEND_UID = _cursor.getColumnIndex(SEND_UID);
		C_INDEX_REC_TP = _cursor.getColumnIndex(REC_TP);
		C_INDEX_REC_ID = _cursor.getColumnIndex(REC_ID);
		C_INDEX_CLIENT_TIME = _cursor.getColumnIndex(CLIENT_TIME);
		C_INDEX_SERVER_TIME = _cursor.getColumnIndex(SERVER_TIME);
		C_INDEX_MSG_ID = _cursor.getColumnIndex(MSG_ID);
		C_INDEX_IS_READ = _cursor.getColumnIndex(IS_READ);
		C_INDEX_SEND_STATE = _cursor.getColumnIndex(SEND_STATE);
		C_INDEX_DATA = _cursor.getColumnIndex(DATA);
		C_INDEX_FINGER_PRINTER = _cursor.getColumnIndex(FINGER_PRINTER);
		C_INDEX_OLD_FINGER_PRINTER = _cursor.getColumnIndex(OLD_FINGER_PRINTER);

		setCursorIndexHasInit();
	}

	/**
	 * Fills a new ChatMsg from the cursor's current row without moving the cursor. Data and
	 * fingerprint are set together, and parseData runs only after every field is set.
	 */
	private ChatMsg initMsg(Cursor _cursor, CoService _service)
	{
		ChatMsg _tmp = new ChatMsg(_service);

		_tmp.setSendID(_cursor.getInt(C_INDEX_SEND_UID));
		_tmp.setRecType(_cursor.getInt(C_INDEX_REC_TP));
		_tmp.setRecID(_cursor.getInt(C_INDEX_REC_ID));
		_tmp.setClientTime(_cursor.getInt(C_INDEX_CLIENT_TIME));
		_tmp.setServerTime(_cursor.getInt(C_INDEX_SERVER_TIME));
		_tmp.setMsgID(_cursor.getInt(C_INDEX_MSG_ID));
		// Only a stored 1 counts as read; any other value gives false.
		_tmp.setIsRead((_cursor.getInt(C_INDEX_IS_READ) == 1) ? true : false);
		_tmp.setSendState(_cursor.getInt(C_INDEX_SEND_STATE));
		_tmp.setOldFingerprint(_cursor.getString(C_INDEX_OLD_FINGER_PRINTER));

		byte[] _date = StringCodec.decodeBytes(_cursor.getBlob(C_INDEX_DATA));
		String _fingerprint = _cursor.getString(C_INDEX_FINGER_PRINTER);
		_tmp.setDataAndFingerprint(_date, _fingerprint);

		_tmp.parseData();

		return _tmp;
	}

}
