/*
 * Saves CoGroupSp objects into "cogroup_sp" as an id, a name encoded with StringCodec, and the
 * byte array from getMemberByteArr in the cid_arr column. readAll asks the manager for each row's
 * id and restores the name and byte array, and removeAll empties the table.
 */
package com.norraVik.db;

import android.database.Cursor;

import com.norraVik.misc.StringCodec;
import com.norraVik.objects.CoGroupSp;
import com.norraVik.objmgr.CCObjectManager;

public class CoGroupSpDB extends DBbase
{
	private static final String TABLE_NAME = "cogroup_sp";
	private static final String CREATE_TABLE_CMD = CREATE_TABLE + TABLE_NAME +
												   " (id integer primary key, " +
												   "name nvarchar(32), " +
												   "cid_arr blob );";
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String CHILD_GRPUP_ID = "cid_arr";
	
	private static final String INSERT_CMD = REPLACE_TABLE + TABLE_NAME + " values (?,?,?)";
	
	private static int C_INDEX_ID = 0;
	private static int C_INDEX_NAME = 0;
	private static int C_INDEX_CHILD_GRPUP_ID = 0;
	
	private static final String[] ALL_KEYS =
	{
		ID,
		NAME,
		CHILD_GRPUP_ID
	};
	
	public CoGroupSpDB(CCDatabaseManager _dbmgr)
	{
		super(_dbmgr, TABLE_NAME, CREATE_TABLE_CMD, INSERT_CMD);
	}
	
	public void replace(CCObjectManager _objmgr, int _gid)
	{
		CoGroupSp _gpSp = _objmgr.getCoGroupSp(_gid);
		
		Object[] _param = 
		{
				_gpSp.getID(),
				StringCodec.encode(_gpSp.getName()),
				_gpSp.getMemberByteArr()
		};
		super.replace(_param);
	}
	
	public void removeAll()
	{
		String _cmd = "delete from " + TABLE_NAME;
		// The delete is paired between the manager's beginTransaction(true) and endTransaction
		// calls.
		m_dbmgr.beginTransaction(true);
		this.execSQLWriteDB(_cmd, null);
		m_dbmgr.endTransaction();
	}

	
	public void readAll(CCObjectManager _objmgr)
	{
		Cursor _cursor = this.readAllKeys(TABLE_NAME, ALL_KEYS);
		if(_cursor != null)
		{
		
			// Column positions go into static fields the first time this instance reads.
			if(super.isCursorIndexInit() == false)
			{
				C_INDEX_ID = _cursor.getColumnIndex(ID);
				C_INDEX_NAME = _cursor.getColumnIndex(NAME);
				C_INDEX_CHILD_GRPUP_ID = _cursor.getColumnIndex(CHILD_GRPUP_ID);
				
				super.setCursorIndexHasInit();
			}

			// The fixed-count loop below reads the current row and then advances, so the cursor
			// must start on the first row.
			_cursor.moveToFirst();
			for(int i=0; i<_cursor.getCount(); i++)
			{
				int _gid = _cursor.getInt(C_INDEX_ID);
				CoGroupSp _tmp = _objmgr.getCoGroupSp(_gid);
				_tmp.setName(StringCodec.decode(_cursor.getString(C_INDEX_NAME)));
				_tmp.setMemberByteArr(_cursor.getBlob(C_INDEX_CHILD_GRPUP_ID));
				_cursor.moveToNext();
			}
			_cursor.close();
		}
	}
}
