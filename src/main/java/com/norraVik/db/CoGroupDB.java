/*
 * Saves CoGroup objects held by CCObjectManager into the "cogroup" table and rebuilds them from
 * it. replace looks up one group by id, encodes its name and last chat with StringCodec, and
 * writes every column, the member list included as a blob. readAll walks every row, fills the
 * group the manager returns for that id, and links each group to its parent, so the tree is
 * rebuilt from the parent_id column. Column positions are looked up once and cached in static
 * fields; this instance's flag in DBbase controls whether that lookup runs.
 */
package com.norraVik.db;

import android.database.Cursor;

import com.norraVik.misc.StringCodec;
import com.norraVik.objects.CoGroup;
import com.norraVik.objmgr.CCObjectManager;

public class CoGroupDB extends DBbase
{
	private static final String TABLE_NAME = "cogroup";
	private static final String CREATE_TABLE_CMD = CREATE_TABLE + TABLE_NAME +
												   " (id integer primary key, " +
											 	   "name nvarchar(256), " +
											 	   "lasttime integer, " +
												   "parent_id integer, " +
											 	   "note nvarchar(256), " +
											 	   "last_chat nvarchar(256), " +
											 	   "user_rank integer, " +
											 	   "member_list blob," +
											 	   "is_expand integer," +
												   "sort_index integer);";
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String LASTTIME = "lasttime";
	private static final String PARENT_ID = "parent_id";
	private static final String NOTE = "note";
	private static final String LAST_CHAT = "last_chat";
	private static final String USER_RANK = "user_rank";
	private static final String MEMBER_LIST = "member_list";
	private static final String IS_EXPAND = "is_expand";
    private static final String SORT_INDEX = "sort_index";
	
	/**
	 * Ten placeholders matching the ten columns in CREATE_TABLE_CMD, in the same order.
	 */
	private static final String INSERT_CMD = REPLACE_TABLE + TABLE_NAME + " values (?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Cursor column positions, filled on the first readAll and reused afterwards.
	 */
	private static int C_INDEX_ID = 0;
	private static int C_INDEX_NAME = 0;
	private static int C_INDEX_LASTTIME = 0;
	private static int C_INDEX_PARENT_ID = 0;
	private static int C_INDEX_NOTE = 0;
	private static int C_INDEX_LAST_CHAT = 0;
	private static int C_INDEX_USER_RANK = 0;
	private static int C_INDEX_MEMBER_LIST = 0;
	private static int C_INDEX_IS_EXPAND = 0;
    private static int C_INDEX_SORT_INDEX = 0;
	
	private static final String[] ALL_KEYS =
	{
		ID,
		NAME,
		LASTTIME,
		PARENT_ID,
		NOTE,
		LAST_CHAT,
		USER_RANK,
		MEMBER_LIST,
		IS_EXPAND,
        SORT_INDEX
	};
	
	public CoGroupDB(CCDatabaseManager _dbmgr)
	{
		super(_dbmgr, TABLE_NAME, CREATE_TABLE_CMD, INSERT_CMD);
	}
	
	public void replace(CCObjectManager _objmgr, int _cid)
	{
		CoGroup _coGroup = _objmgr.getCoGroup(_cid);
		
		// Order must match the table columns. Name and last chat go through StringCodec, while
		// note is stored as it is; readAll decodes the same two fields.
		Object[] _param = 
		{
			_coGroup.getID(),
			StringCodec.encode(_coGroup.getName()),
			_coGroup.getLastTime(),
			_coGroup.getParentID(),
			_coGroup.getNote(),
			StringCodec.encode(_coGroup.getLastChat()),
			_coGroup.getUserRank(),
			_coGroup.getMemberListBlob(),
			_coGroup.getIsExpand(),
            _coGroup.getIndexForSoft()
		};
		super.replace(_param);
	}
	
	public void readAll(CCObjectManager _objmgr)
	{
		Cursor _cursor = readAllKeys(TABLE_NAME, ALL_KEYS);
		
		if(_cursor != null)
		{
			// The loop below runs getCount() times and advances the cursor at the end of each
			// pass, so it must begin on the first row.
			_cursor.moveToFirst();
			
			if(isCursorIndexInit() == false)
			{
				C_INDEX_ID = _cursor.getColumnIndex(ID);
				C_INDEX_NAME = _cursor.getColumnIndex(NAME);
				C_INDEX_LASTTIME = _cursor.getColumnIndex(LASTTIME);
				C_INDEX_PARENT_ID = _cursor.getColumnIndex(PARENT_ID);
				C_INDEX_NOTE = _cursor.getColumnIndex(NOTE);
				C_INDEX_LAST_CHAT = _cursor.getColumnIndex(LAST_CHAT);
				C_INDEX_USER_RANK = _cursor.getColumnIndex(USER_RANK);
				C_INDEX_MEMBER_LIST = _cursor.getColumnIndex(MEMBER_LIST);
				C_INDEX_IS_EXPAND = _cursor.getColumnIndex(IS_EXPAND);
                C_INDEX_SORT_INDEX = _cursor.getColumnIndex(SORT_INDEX);
				
				setCursorIndexHasInit();
			}

			for(int i=0; i<_cursor.getCount(); i++)
			{
				int _id = _cursor.getInt(C_INDEX_ID);
				CoGroup _tmp = _objmgr.getCoGroup(_id);
				
				_tmp.setName(StringCodec.decode(_cursor.getString(C_INDEX_NAME)));
				_tmp.setLastTime(_cursor.getInt(C_INDEX_LASTTIME));
				
				// A parent id of 0 means no parent. Any other value adds this group's id to the
				// parent's children, so a row with id 12 and parent 5 gives group 5 the child 12.
				int _pid = _cursor.getInt(C_INDEX_PARENT_ID);
				_tmp.setParentID(_pid);
				if(_pid != 0)
				{
					CoGroup _pCoGroup = _objmgr.getCoGroup(_pid);
					_pCoGroup.addChildCoGroup(_id);
				}
				
				_tmp.setNote(_cursor.getString(C_INDEX_NOTE));
				
				_tmp.setLastChat(StringCodec.decode(_cursor.getString(C_INDEX_LAST_CHAT)));
				_tmp.setUserRank(_cursor.getInt(C_INDEX_USER_RANK));
				_tmp.setIsExpand(_cursor.getInt(C_INDEX_IS_EXPAND));
                _tmp.setIndexForSort(_cursor.getInt(C_INDEX_SORT_INDEX));
				
				_cursor.moveToNext();
			}
			_cursor.close();
		}
	}
}
