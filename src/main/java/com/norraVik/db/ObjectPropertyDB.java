/*
 * Keeps per-hashkey properties in the object_property table; the one property column holds a
 * webfile list increment time. Writes are read-modify-write: replaceWithOneParam loads the
 * existing row into a DataHolder or makes a fresh one, changes one field through setParamByKey,
 * then writes every column back, so columns it does not touch keep their stored values.
 * readWebFileListIncTime falls back to 0 when there is no row, or when the hashkey is null or
 * empty.
 */
package com.norraVik.db;

import android.database.Cursor;

public class ObjectPropertyDB extends DBbase {

	private static final String TABLE_NAME = "object_property";
	private static final String CREATE_TABLE_CMD = "create table if not exists "
			+ TABLE_NAME
			+ " (hashkey nvarchar(256) primary key, webfile_list_incre_time integer );";

	private static final String HASHKEY = "hashkey";

	private static final String WEBFILE_LIST_INCREMENT_TIME = "webfile_list_incre_time";
	private static final int DEFAULT_WEBFILE_LIST_INC_TIME = 0;

	private static int C_INDEX_HASHKEY = 0;
	private static int C_INDEX_WEBFILE_LIST_INC_TIME = 0;

	private static final String INSERT_CMD = "replace into " + TABLE_NAME
			+ " values (?,?)";

	public ObjectPropertyDB(CCDatabaseManager _dbmgr) {
		super(_dbmgr, TABLE_NAME, CREATE_TABLE_CMD, INSERT_CMD);
	}

	public void replaceForWebFileListIncTime(String _hashkey, int _time) {
		if (_hashkey == null) {
			return;
		}
		replaceWithOneParam(_hashkey, WEBFILE_LIST_INCREMENT_TIME, _time);
	}

	/**
	 * A holder made here because no row exists starts with the default time of 0 for every column
	 * that is not being set.
	 */
	private void replaceWithOneParam(String _hashkey, String _paramKey, Object _data) {

		DataHolder _holder = readDataByHashkey(_hashkey);

		if (_holder == null) {
			_holder = new DataHolder();
			_holder.m_hashkey = _hashkey;
		}

		_holder.setParamByKey(_paramKey, _data);

		Object[] _param = { _holder.m_hashkey, _holder.m_webFileListIncTime };

		super.replace(_param);
	}

	private void initIndexInt(Cursor _cursor) {
		if (!isCursorIndexInit()) {
			C_INDEX_HASHKEY = _cursor.getColumnIndex(HASHKEY);
			C_INDEX_WEBFILE_LIST_INC_TIME = _cursor.getColumnIndex(WEBFILE_LIST_INCREMENT_TIME);
			setCursorIndexHasInit();
		}
	}

	private DataHolder readDataByHashkey(String _hashkey) {
		if (_hashkey == null || _hashkey.equals("")) {
			return null;
		}

		DataHolder _holder;

		// Single quotes in the key are doubled so it stays inside the SQL string literal, e.g. a'b
		// becomes 'a''b'.
		String _cmd = "select * from " + TABLE_NAME + " where " + HASHKEY
				+ " == '" + _hashkey.replace("'", "''") + "'";
		Cursor _cursor = readAllKeyByCmd(_cmd);

		if (_cursor == null) {
			_holder = null;
		} else {
			// Indices are fetched before the row-count check, because column positions come from
			// the cursor's column list and exist even when there are no rows.
			initIndexInt(_cursor);
			if (_cursor.getCount() <= 0) {
				_cursor.close();
				_holder = null;

			} else {
				_cursor.moveToFirst();
				_holder = new DataHolder();
				_holder.m_hashkey = _cursor.getString(C_INDEX_HASHKEY);
				_holder.m_webFileListIncTime = _cursor.getInt(C_INDEX_WEBFILE_LIST_INC_TIME);
				_cursor.close();

			}
		}

		return _holder;

	}

	public int readWebFileListIncTime(String _hashkey) {
		DataHolder _holder = readDataByHashkey(_hashkey);

		return (_holder == null) ? DEFAULT_WEBFILE_LIST_INC_TIME : _holder.m_webFileListIncTime;
	}

	private static class DataHolder {
		public String m_hashkey = null;
		public int m_webFileListIncTime = DEFAULT_WEBFILE_LIST_INC_TIME;

		/**
		 * Only a key equal to WEBFILE_LIST_INCREMENT_TIME changes a field, and other keys are
		 * ignored; the cast requires the data to be an Integer.
		 */
		public void setParamByKey(String _key, Object _data) {
			if (_key == null) {
				return;
			}

			if (_key.equals(WEBFILE_LIST_INCREMENT_TIME)) {
				this.m_webFileListIncTime = (Integer) _data;
			}
		}
	}
}
