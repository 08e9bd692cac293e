/*
 * Maintains a search index in the search_data table. Each row holds a hashkey, a type, a display
 * name, two pinyin forms of that name computed at insert time, and a digit id. search matches a
 * query by substring against the name and both pinyin columns and exactly against the digit id,
 * returning the matching hashkeys mapped to their names. Rows are removed one at a time by hashkey
 * or in bulk by type.
 */
package com.norraVik.db;

import android.database.Cursor;

import com.norraVik.misc.HanZiToPinYin;
import com.norraVik.misc.HashList;

public class SearchDataDB extends DBbase {

	private static final String TABLE_NAME = "search_data";
	private static final String CREATE_TABLE_CMD = "create table if not exists "
			+ TABLE_NAME
			+ " (hashkey nvarchar(36) primary key,"
			+ "type integer,"
			+ "search_name nvarchar(128), "
			+ "search_name_pinyin nvarchar(128), "
			+ "search_name_simple_pinyin nvarchar(128), " +
			"digit_id nvarchar(36) );";

	private static final String HASHKEY = "hashkey";
	private static final String TYPE = "type";
	private static final String NAME = "search_name";
	private static final String PINYIN_NAME = "search_name_pinyin";
	private static final String SIMPLE_PINYIN_NAME = "search_name_simple_pinyin";
	private static final String DIGITID = "digit_id";

	private static int C_INDEX_HASHKEY = 0;
	private static int C_INDEX_TYPE = 0;
	private static int C_INDEX_NAME = 0;
	private static int C_INDEX_PINYIN_NAME = 0;
	private static int C_INDEX_SIMPLE_PINYIN_NAME = 0;
	private static int C_INDEX_DIGITID = 0;

	private static final String INSERT_CMD = "replace into " + TABLE_NAME
			+ " values (?,?,?,?,?,?)";

	private static final String[] ALL_KEYS = { HASHKEY, TYPE,
			NAME, PINYIN_NAME, SIMPLE_PINYIN_NAME, DIGITID };

	public SearchDataDB(CCDatabaseManager _dbmgr) {
		super(_dbmgr, TABLE_NAME, CREATE_TABLE_CMD, INSERT_CMD);
	}

	public void insert(String _key, int _type, String _name, String _id) {

		if(_key == null || _name == null){
			return;
		}

		// The first element from getPinYin goes to the full pinyin column and the second to the
		// simple pinyin column; hashkey is the primary key, so inserting an existing key
		// overwrites that row.
		String[] _pinyin = HanZiToPinYin.getPinYin(m_dbmgr.getContext(), _name);

		Object[] _param = { _key, _type, _name, _pinyin[0], _pinyin[1], _id };
		super.replace(_param);
	}

	public HashList<String, String> search(String _searchStr) {

		HashList<String, String> _data = new HashList<String, String>();
		// A null or empty query returns an empty map without touching the database.
		if (_searchStr == null || _searchStr.equals("")) {
			return _data;
		}

		// quotes are doubled so the text stays inside the SQL string literals
		String _escaped = _searchStr.replace("'", "''");
		// For example, the query li returns a row whose name, pinyin or simple pinyin contains li
		// anywhere, while the digit id must equal li exactly.
		String _cmd = "select * from " + TABLE_NAME + " where " + NAME
				+ " LIKE '%" + _escaped + "%'" + " or " + DIGITID + " == '"
				+ _escaped + "'" + " or " + PINYIN_NAME + " LIKE '%"
				+ _escaped + "%'" + " or " + SIMPLE_PINYIN_NAME + " LIKE '%"
				+ _escaped + "%'";

		Cursor _cursor = readAllKeyByCmd(_cmd);
		if (_cursor != null) {
			dealCursor(_cursor, _data);
			_cursor.close();
		}

		return _data;
	}

	public void delete(String _hashkey) {
		if(_hashkey == null || _hashkey.equals("")){
			return;
		}
		
		String _cmd = "delete from " + TABLE_NAME + " where " + HASHKEY + " == '"
				+ _hashkey.replace("'", "''") + "'";

		m_dbmgr.beginTransaction(false);
		execSQLWriteDB(_cmd, null);
		m_dbmgr.endTransaction();
	}
	
	public void delete(int _type){
		// A type of -1 deletes nothing; any other value removes every row of that type.
		if(_type == -1){
			return;
		}
		
		String _cmd = "delete from " + TABLE_NAME + " where " + TYPE + " == "
				+ _type;

		m_dbmgr.beginTransaction(false);
		execSQLWriteDB(_cmd, null);
		m_dbmgr.endTransaction();
	}

	private void initIndexInt(Cursor _cursor) {
		if (!isCursorIndexInit()) {
			C_INDEX_HASHKEY = _cursor.getColumnIndex(HASHKEY);
			C_INDEX_TYPE = _cursor.getColumnIndex(TYPE);
			C_INDEX_NAME = _cursor.getColumnIndex(NAME);
			C_INDEX_PINYIN_NAME = _cursor
					.getColumnIndex(PINYIN_NAME);
			C_INDEX_SIMPLE_PINYIN_NAME = _cursor
					.getColumnIndex(SIMPLE_PINYIN_NAME);
			C_INDEX_DIGITID = _cursor.getColumnIndex(DIGITID);
			setCursorIndexHasInit();
		}
	}

	/**
	 * Fills the map in cursor order, mapping hashkey to name; because hashkey is the table's
	 * primary key, each key appears only once.
	 */
	private void dealCursor(Cursor _cursor, HashList<String, String> _data) {

		if(_cursor == null || _data == null){
			return;
		}
		
		initIndexInt(_cursor);
		_cursor.moveToFirst();

		String _hashkey = null;
		String _name = null;

		for (int i = 0; i < _cursor.getCount(); i++) {
			_hashkey = _cursor.getString(C_INDEX_HASHKEY);
			_name = _cursor.getString(C_INDEX_NAME);
			_data.append(_hashkey, _name);
			_cursor.moveToNext();
		}
	}

}
