/*
 * Stores the object manager's background recent list as rows of type, id and lasttime. replaceAll
 * writes the table from the list in memory, readAll rebuilds a fresh HashList from the table and
 * hands it to the manager, and delete removes a single entry by its hash key. The UNIQUE(type,id)
 * ON CONFLICT REPLACE clause keeps at most one row per type and id pair, the later write winning.
 */
package com.norraVik.db;

import android.database.Cursor;

import com.norraVik.misc.HashList;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.RecentlyObject;
import com.norraVik.objmgr.CCObjectManager;

public class RecentlyListDB extends DBbase {

	private static final String TABLE_NAME = "recently_list";
	private static final String CREATE_TABLE_CMD = "create table if not exists "
			+ TABLE_NAME
			+ " (type integer, id integer, lasttime integer, UNIQUE(type,id) ON CONFLICT REPLACE );";

	private static final String TYPE = "type";
	private static final String ID = "id";
	private static final String LASTTIME = "lasttime";

	private static int C_INDEX_TYPE = 0;
	private static int C_INDEX_ID = 0;
	private static int C_INDEX_LASTTIME = 0;

	private static final String INSERT_CMD = "replace into " + TABLE_NAME
			+ " values (?,?,?)";

	private static final String[] ALL_KEYS = { TYPE, ID, LASTTIME };

	public RecentlyListDB(CCDatabaseManager _dbmgr) {
		super(_dbmgr, TABLE_NAME, CREATE_TABLE_CMD, INSERT_CMD);
	}

	public void delete(String _hashkey) {
		// The result of parseHashKey is read as the type at index 0 and the id at index 1; both
		// are quoted as text in the SQL and compared against the integer columns.
		int[] _temp = CCobject.parseHashKey(_hashkey);
		String _cmd = "delete from " + TABLE_NAME + " where " + TYPE
				+ " == '" + _temp[0] + "' and " + ID + " == '" + _temp[1]
				+ "'";

		m_dbmgr.beginTransaction(false);
		execSQLWriteDB(_cmd, null);
		m_dbmgr.endTransaction();
	}

	public void replaceAll(CCObjectManager _objmgr) {
		// The base class's cleanData is called before any row is written, then one row is replaced
		// per list entry, in list order.
		super.cleanData();
		RecentlyObject _obj;
		HashList<String, RecentlyObject> _list = _objmgr.getRecentlyListBG()
				.getList();

		int _size = _list.size();
		for (int i = 0; i < _size; ++i) {
			_obj = _list.getAt(i);
			Object[] _param = { _obj.getType(), _obj.getID(), _obj.getLastTime() };
			super.replace(_param);
		}
	}

	public void readAll(CCObjectManager _objmgr) {

		HashList<String, RecentlyObject> _list = new HashList<String, RecentlyObject>();

		Cursor _cursor = readAllKeys(TABLE_NAME, ALL_KEYS);

		// With no cursor the manager is left untouched; otherwise initRecentlyListBG is called
		// even when there are no rows, and it then receives an empty list.
		if (_cursor != null) {

			if (!isCursorIndexInit()) {
				C_INDEX_TYPE = _cursor.getColumnIndex(TYPE);
				C_INDEX_ID = _cursor.getColumnIndex(ID);
				C_INDEX_LASTTIME = _cursor.getColumnIndex(LASTTIME);
				setCursorIndexHasInit();
			}
			_cursor.moveToFirst();

			int _type;
			int _id;

			for (int i = 0; i < _cursor.getCount(); ++i) {
				_type = _cursor.getInt(C_INDEX_TYPE);
				_id = _cursor.getInt(C_INDEX_ID);
				RecentlyObject _obj = new RecentlyObject(_type, _id);
				_obj.setLastTime(_cursor.getInt(C_INDEX_LASTTIME));
				_cursor.moveToNext();

				_list.append(_obj.getHashKey(), _obj);
			}

			_cursor.close();

			_objmgr.initRecentlyListBG(_list, true);
		}
	}
}
