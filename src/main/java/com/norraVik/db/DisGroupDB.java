/*
 * Saves DisGroup objects into "disgroup": id, encoded name, last time, encoded last chat and a
 * member list blob, all taken from the group that CCObjectManager returns for an id. readAll walks
 * every row and sets name, last time and last chat on the manager's group for that id. delete
 * removes one id, and removeAll empties the table; each wraps its write in the manager's begin and
 * end transaction calls.
 */
package com.norraVik.db;

import android.database.Cursor;

import com.norraVik.misc.StringCodec;
import com.norraVik.objects.DisGroup;
import com.norraVik.objmgr.CCObjectManager;

public class DisGroupDB extends DBbase
{
	private static final String TABLE_NAME = "disgroup";
	private static final String CREATE_TABLE_CMD = CREATE_TABLE + TABLE_NAME +
												   " (id integer primary key, " +
											 	   "name nvarchar(256), " +
											 	   "lasttime integer, " +
											 	   "last_chat nvarchar(256), " +
											 	   "member_list blob);";
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String LASTTIME = "lasttime";
	private static final String LAST_CHAT = "last_chat";
	private static final String MEMBER_LIST = "member_list";

	/**
	 * Five placeholders in the same order as the columns of CREATE_TABLE_CMD.
	 */
	private static final String INSERT_CMD = REPLACE_TABLE + TABLE_NAME + " values (?,?,?,?,?)";

	private static int C_INDEX_ID = 0;
	private static int C_INDEX_NAME = 0;
	private static int C_INDEX_LASTTIME = 0;
	private static int C_INDEX_LAST_CHAT = 0;
	private static int C_INDEX_MEMBER_LIST = 0;

	private static final String[] ALL_KEYS =
	{
		ID,
		NAME,
		LASTTIME,
		LAST_CHAT,
		MEMBER_LIST
	};
	
	public DisGroupDB( CCDatabaseManager _dbmgr )
	{
		super( _dbmgr, TABLE_NAME, CREATE_TABLE_CMD, INSERT_CMD );
	}
	
	public void replace( CCObjectManager _objmgr, int _cid )
	{
		DisGroup _disGroup = _objmgr.getDisGroup( _cid );
		
		// Name and last chat are encoded with StringCodec here and decoded in readAll.
		Object[] _param = 
		{
			_disGroup.getID(),
			StringCodec.encode( _disGroup.getName() ),
			_disGroup.getLastTime(),
			StringCodec.encode( _disGroup.getLastChat() ),
			_disGroup.getMemberListBlob(),
		};
		
		super.replace(_param);
	}
	
	public void readAll( CCObjectManager _objmgr )
	{
		Cursor _cursor = readAllKeys( TABLE_NAME, ALL_KEYS );
		
		if( _cursor != null )
		{
			// The loop reads getCount() rows and advances at the end of each pass, so it must
			// begin on the first row.
			_cursor.moveToFirst();
			
			// Column positions are cached in static fields on this instance's first read.
			if( isCursorIndexInit() == false )
			{
				C_INDEX_ID = _cursor.getColumnIndex( ID );
				C_INDEX_NAME = _cursor.getColumnIndex( NAME );
				C_INDEX_LASTTIME = _cursor.getColumnIndex( LASTTIME );
				C_INDEX_LAST_CHAT = _cursor.getColumnIndex( LAST_CHAT );
				C_INDEX_MEMBER_LIST = _cursor.getColumnIndex( MEMBER_LIST );
				
				setCursorIndexHasInit();
			}

			for( int i=0; i<_cursor.getCount(); i++ )
			{
				int _id = _cursor.getInt( C_INDEX_ID );
				DisGroup _tmp = _objmgr.getDisGroup( _id );
				
				_tmp.setName( StringCodec.decode( _cursor.getString( C_INDEX_NAME ) ) );
				_tmp.setLastTime( _cursor.getInt( C_INDEX_LASTTIME ) );
				_tmp.setLastChat( StringCodec.decode( _cursor.getString( C_INDEX_LAST_CHAT ) ) );
				
				_cursor.moveToNext();
			}
			_cursor.close();
		}
	}
	
	/**
	 * The id is appended into the SQL text, so "where id == 7" is the statement for _gid 7. This
	 * opens its transaction with false, while removeAll passes true.
	 */
	public void delete( int _gid )
	{
		String _cmd = "delete from " + TABLE_NAME + " where id == " + _gid;
		m_dbmgr.beginTransaction( false );
		this.execSQLWriteDB( _cmd, null );
		m_dbmgr.endTransaction();
	}
	
	public void removeAll()
	{
		// Deletes every row but keeps the table, unlike the base deleteTable, which drops it.
		String _cmd = "delete from " + TABLE_NAME;
		m_dbmgr.beginTransaction( true );
		this.execSQLWriteDB( _cmd, null );
		m_dbmgr.endTransaction();
	}
}
