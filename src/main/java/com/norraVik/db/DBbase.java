/*
 * Base for the per-table helpers: holds the CCDatabaseManager, its write and read SQLiteDatabase
 * handles, and the table's create and insert SQL. A subclass either passes these to the
 * four-argument constructor or calls init itself before any other method. Writes go through
 * execSQLWriteDB, which logs exceptions and does not rethrow them. Reads run between
 * beginTransaction(false) and endTransaction, and return null rather than an empty cursor; a
 * caller that gets a non-null cursor must close it.
 */
package com.norraVik.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallarix.pushservice.sdk.misc.CCLog;

public class DBbase {

	protected CCDatabaseManager m_dbmgr = null;
	private SQLiteDatabase m_writeDB=null;
	private SQLiteDatabase m_readDB=null;
	
	private String m_tableName=null;
	private String m_createCmd=null;
	private String m_insertCmd=null;
	/**
	 * Per-instance flag that subclasses set once they have cached cursor column positions.
	 */
	private boolean m_isCursorIndexInit = false;

	protected static final String CREATE_TABLE = "create table if not exists ";
	protected static final String DROP_TABLE = "drop table if exists ";
	protected static final String REPLACE_TABLE="replace into ";

	public DBbase(){
	}
	
	public DBbase(CCDatabaseManager _dbmgr, String _tablename, String _createcmd, String _insertcmd)
	{
		init(_dbmgr, _tablename, _createcmd, _insertcmd);
	}
	
	/**
	 * Takes the read and write handles from the manager once; every later call uses them, so this
	 * must run first.
	 */
	protected void init(CCDatabaseManager _dbmgr, String _tablename, String _createcmd, String _insertcmd){
		m_dbmgr = _dbmgr;
		m_tableName=_tablename;
		m_createCmd=_createcmd;
		m_insertCmd=_insertcmd;
		
		m_writeDB=_dbmgr.getWriteDB();
		m_readDB=_dbmgr.getReadDB();
	}
	
	public void createTable(){
		this.execSQLWriteDB(m_createCmd, null);
	}
	
	public void deleteTable(){
		String _deleteCMD=DROP_TABLE+m_tableName;
		this.execSQLWriteDB(_deleteCMD, null);
	}

	public void cleanData(){
		String _deleteCMD="delete from "+m_tableName;
		this.execSQLWriteDB(_deleteCMD, null);
	}

	protected void replace(Object[] _param){
		this.execSQLWriteDB(m_insertCmd, _param);
	}

	/**
	 * A null _param selects the execSQL overload without bind arguments.
	 */
	protected void execSQLWriteDB(String _cmd, Object[] _param){
		try{
			if (_param==null)
				m_writeDB.execSQL(_cmd);
			else
				m_writeDB.execSQL(_cmd, _param);
		}catch (Exception e){
			// The exception is only logged, so a failed create, replace or delete gives its caller
			// no signal.
			CCLog.e("execSQLWriteDB exception:" + e.getMessage());
		}
	}

	protected Cursor readAllKeys(String _table, String[] _keys){
		return this.readAllKeys(_table, _keys, null, null);
	}

	// Returns null when the query yields no rows
	protected Cursor readAllKeys(String _table, String[] _keys, String _where, String[] _arg){
		Cursor _cursor=null;
		m_dbmgr.beginTransaction(false);
		_cursor = m_readDB.query(_table, _keys, _where, _arg, null, null, null);
		m_dbmgr.endTransaction();

		if (_cursor!=null){
			if(_cursor.getCount()==0){
				_cursor.close();
			}else{
				return _cursor;
			}
		}
		return null;
	}

	/**
	 * Runs raw SQL without bind arguments. On a query exception it ends the transaction before
	 * returning null, so each begin stays paired with an end.
	 */
	protected Cursor readAllKeyByCmd(String _cmd){
		Cursor _cursor=null;
		m_dbmgr.beginTransaction(false);
		try{
			_cursor = m_readDB.rawQuery(_cmd, null);
		}catch(Exception e){
			e.printStackTrace();
			m_dbmgr.endTransaction();
            return null;
		}

		m_dbmgr.endTransaction();

        if (_cursor==null){
            return null;
        }else if(_cursor.getCount()==0){
            _cursor.close();
            return null;
        }else{
            return _cursor;
        }
	}

	public void setCursorIndexHasInit()
	{
		m_isCursorIndexInit = true;
	}
	
	public boolean isCursorIndexInit()
	{
		return m_isCursorIndexInit;
	}
}
