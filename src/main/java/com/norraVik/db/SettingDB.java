/*
 * Saves the message notification settings as a single row of the setting table. replace writes the
 * five SettingData booleans as 1 or 0 under the fixed id 0, so each save overwrites the same row.
 * readSetting copies the first row back into SettingData, or resets SettingData when no cursor
 * comes back.
 */
package com.norraVik.db;

import android.database.Cursor;

import com.norraVik.objmgr.SettingData;

/**
 * @category 设置数据管理
 */
public class SettingDB extends DBbase
{
	private static final String TABLE_NAME = "setting";
	private static final String ID = "id";
	private static final String MSG_VOICE = "msg_voice";
	private static final String MSG_VIBRATE = "msg_vibrate";
	private static final String MSG_SHOW_DETAIL = "msg_show_detail";
	private static final String MSG_PUSH_ON = "msg_push_on";
	private static final String BOTH_ONLINE_STATE = "both_online_state";

	private static final String INSERT_CMD = "replace into " + TABLE_NAME + " values (?,?,?,?,?,?)";

	private static final String[] ALL_KEYS = { ID, MSG_VOICE, MSG_VIBRATE, MSG_SHOW_DETAIL, MSG_PUSH_ON, BOTH_ONLINE_STATE };

	private static final String CREATE_TABLE_CMD = "create table if not exists " + TABLE_NAME +
													" (" + ID + " integer primary key, " +
														   MSG_VOICE + " integer, " +
														   MSG_VIBRATE + " integer, " +
														   MSG_SHOW_DETAIL + " integer, " +
														   MSG_PUSH_ON + " integer, " +
														   BOTH_ONLINE_STATE + " integer );";

	public SettingDB(CCDatabaseManager _dbmgr)
	{
		super(_dbmgr, TABLE_NAME, CREATE_TABLE_CMD, INSERT_CMD);
	}

	public void replace(SettingData _data)
	{
		Object[] _param = new Object[6];

		// The id is always 0, and with id as primary key and "replace into", the table never holds
		// more than one row.
		_param[0] = 0;
		_param[1] = (_data.m_msgVoice) ? 1 : 0;
		_param[2] = (_data.m_msgVibrate) ? 1 : 0;
		_param[3] = (_data.m_msgShowDetail) ? 1 : 0;
		// m_msgshowHint is stored in the msg_push_on column, and readSetting reads it back from
		// that same column.
		_param[4] = (_data.m_msgshowHint) ? 1 : 0;
		_param[5] = (_data.m_bothOnlineState) ? 1 : 0;

		super.replace(_param);
	}

	/**
	 * @param _data
	 * @return boolean类型,返回是否成功
	 */
	public boolean readSetting(SettingData _data)
	{
		// Returns true after copying the row. On a null cursor it calls _data.reset() and returns
		// false.
		boolean _ret = false;

		Cursor _cursor = readAllKeys(TABLE_NAME, ALL_KEYS);

		if(_cursor == null)
		{
			_data.reset();
			return false;
		}

		// Only the first row is read. Columns are looked up by name on every call rather than
		// cached.
		_cursor.moveToFirst();

		_data.m_msgVoice = _cursor.getInt(_cursor.getColumnIndex(MSG_VOICE)) == 1 ? true : false;
		_data.m_msgVibrate = _cursor.getInt(_cursor.getColumnIndex(MSG_VIBRATE)) == 1 ? true : false;
		_data.m_msgShowDetail = _cursor.getInt(_cursor.getColumnIndex(MSG_SHOW_DETAIL)) == 1 ? true : false;
		_data.m_msgshowHint = _cursor.getInt(_cursor.getColumnIndex(MSG_PUSH_ON)) == 1 ? true : false;
		_data.m_bothOnlineState = _cursor.getInt(_cursor.getColumnIndex(BOTH_ONLINE_STATE)) == 1 ? true : false;

		_cursor.close();

		_ret = true;

		return _ret;
	}

}
