/*
 * Persists the normal groups held by CCObjectManager in the normalgroup table and loads them back.
 * replace fetches a group from the manager by id and writes one row through the base class's
 * prepared replace statement, so an existing row with that id is overwritten. readAll walks every
 * row and copies its values onto the manager's group objects. delete and removeAll run plain
 * delete statements between the database manager's beginTransaction and endTransaction. Column
 * positions are cached in static fields shared by every instance.
 */
package com.norraVik.db;

import android.database.Cursor;

import com.norraVik.misc.StringCodec;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.objects.NormalGroup;
import com.norraVik.objmgr.CCObjectManager;

public class NormalGroupDB extends DBbase {

	private static final String TABLE_NAME = "normalgroup";
	private static final String CREATE_TABLE_CMD = "create table if not exists "
			+ TABLE_NAME
			+ " (id integer primary key, name nvarchar(256), lasttime integer, note nvarchar(256), last_chat nvarchar(256), member_list blob);";

	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String LASTTIME = "lasttime";
	private static final String NOTE = "note";
	private static final String LAST_CHAT = "last_chat";
	private static final String MEMBER_LIST = "member_list";

	/**
	 * Cursor column positions are filled on the first readAll that finds the base class's init
	 * flag unset, and stay 0 until then.
	 */
	private static int C_INDEX_ID = 0;
	private static int C_INDEX_NAME = 0;
	private static int C_INDEX_LASTTIME = 0;
	private static int C_INDEX_NOTE = 0;
	private static int C_INDEX_LAST_CHAT = 0;
	private static int C_INDEX_MEMBER_LIST = 0;

	/**
	 * The six placeholders follow the column order of CREATE_TABLE_CMD, so each parameter array
	 * must list its values in that same order.
	 */
	private static final String INSERT_CMD = "replace into " + TABLE_NAME
			+ " values (?,?,?,?,?,?)";

	private static final String[] ALL_KEYS = { ID, NAME, LASTTIME, NOTE,
			LAST_CHAT, MEMBER_LIST };

	public NormalGroupDB(CCDatabaseManager _dbmgr) {
		super(_dbmgr, TABLE_NAME, CREATE_TABLE_CMD, INSERT_CMD);
	}

	public void replace(CCObjectManager _objmgr, int _cid) {
		NormalGroup _norGroup = _objmgr.getNorGroup(_cid);
		// Only groups with ids below 5000000 are logged; the write happens for every id.
		if (_cid < 5000000) {
			CCLog.d("norDB replace gid = " + _cid + "/" + _norGroup.getName());
		}

		// Name and last chat are passed through StringCodec.encode, and readAll reverses this with
		// decode; the announcement is stored as it is.
		Object[] _param = { _norGroup.getID(),
				StringCodec.encode(_norGroup.getName()),
				_norGroup.getLastTime(), _norGroup.getAnnouncement(),
				StringCodec.encode(_norGroup.getLastChat()),
				_norGroup.getMemberListBlob() };
		super.replace(_param);
	}

	public void readAll(CCObjectManager _objmgr) {
		CCLog.d("NorDB readAll start");
		Cursor _cursor = readAllKeys(TABLE_NAME, ALL_KEYS);

		if (_cursor == null) {
			CCLog.d("NormalDB readAll _cursor is null ");
		} else {
			CCLog.d("NorDB readAll count= " + _cursor.getCount());
			_cursor.moveToFirst();

			if (!isCursorIndexInit()) {
				C_INDEX_ID = _cursor.getColumnIndex(ID);
				C_INDEX_NAME = _cursor.getColumnIndex(NAME);
				C_INDEX_LASTTIME = _cursor.getColumnIndex(LASTTIME);
				C_INDEX_NOTE = _cursor.getColumnIndex(NOTE);
				C_INDEX_LAST_CHAT = _cursor.getColumnIndex(LAST_CHAT);
				C_INDEX_MEMBER_LIST = _cursor.getColumnIndex(MEMBER_LIST);

				setCursorIndexHasInit();
			}

			int _id;

			// getNorGroup supplies the object for each row id, and the setters update it in place,
			// so loading needs no separate insert into the manager.
			for (int i = 0; i < _cursor.getCount(); ++i) {
				_id = _cursor.getInt(C_INDEX_ID);
				NormalGroup _tmp = _objmgr.getNorGroup(_id);
				_tmp.setName(StringCodec.decode(_cursor.getString(C_INDEX_NAME)));
				_tmp.setLastTime(_cursor.getInt(C_INDEX_LASTTIME));
				_tmp.setAnnouncement(_cursor.getString(C_INDEX_NOTE));
				_tmp.setLastChat(StringCodec.decode(_cursor.getString(C_INDEX_LAST_CHAT)));
				_cursor.moveToNext();
			}

			_cursor.close();
		}
	}

	public void delete(int _gid) {
		CCLog.d("norDB delete gid = " + _gid);
		// The id is an int, so it is concatenated into the statement without quoting.
		String _cmd = "delete from " + TABLE_NAME + " where " + ID
				+ " == " + _gid;

		m_dbmgr.beginTransaction(false);
		execSQLWriteDB(_cmd, null);
		m_dbmgr.endTransaction();
	}

	public void removeAll() {
		String _cmd = "delete from " + TABLE_NAME;

		m_dbmgr.beginTransaction(true);
		execSQLWriteDB(_cmd, null);
		m_dbmgr.endTransaction();

		Cursor _cursor = readAllKeys(TABLE_NAME, ALL_KEYS);
		if (_cursor == null) {
			return;
		}

		_cursor.close();

	}
}
