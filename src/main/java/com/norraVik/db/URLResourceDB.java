/*
 * Maps a file name to a hash key and a URL, in a table named "res_url_" followed by the
 * constructor's ID, so each ID gets its own table. insert stores the URL through
 * StringCodec.encode and read reverses it with decode, returning {hashKey, url}.
 */
package com.norraVik.db;

import android.database.Cursor;

import com.norraVik.misc.StringCodec;

public class URLResourceDB extends DBbase
{

	private String m_tableName = "res_url_";

	private static final String FILE_NAME = "id";
	private static final String HASH_KEY = "hash_key";
	private static final String URL = "url";

	/**
	 * Static positions, shared by all instances and resolved on the first read.
	 */
	private static int C_INDEX_HASHKEY = 0;
	private static int C_INDEX_URL = 0;

	private static final String[] ALL_KEYS = { FILE_NAME, HASH_KEY, URL };

	public URLResourceDB(CCDatabaseManager _dbmgr, int _hashKeyID)
	{
		// For example, _hashKeyID 7 gives the table name "res_url_7".
		m_tableName = m_tableName + _hashKeyID;

		String _insertCMD = "replace into " + m_tableName + " values (?,?,?)";

		String _createTableCMD = "create table if not exists " + m_tableName +
															   " (" + FILE_NAME + " nvarchar(64) primary key, " +
															   	      HASH_KEY + " nvarchar(64), " +
															   	      URL + " nvarchar(128) );";

		init(_dbmgr, m_tableName, _createTableCMD, _insertCMD);
	}

	/**
	 * Because id is the primary key and the statement is "replace into", inserting the same file
	 * name again overwrites its row.
	 */
	public void insert(String _fileName, String _hashKey, String _url)
	{
		Object[] _param = new Object[3];

		_param[0] = _fileName;
		_param[1] = _hashKey;
		_param[2] = StringCodec.encode(_url);

		super.replace(_param);
	}

	public String[] read(String _fileName)
	{
		String[] _ret = null;

		// quotes are doubled so the file name stays a single SQL literal
		String _cmd = "select hash_key,url from " + m_tableName + " where " + FILE_NAME + " == '" + String.valueOf(_fileName).replace("'", "''") + "'";
		Cursor _cursor = readAllKeyByCmd(_cmd);

		if(_cursor == null)
		{
			_ret = null;
		}
		else
		{
			// The query selects only hash_key and url, so the positions are resolved against that
			// two-column cursor.
			if(!isCursorIndexInit())
			{
				C_INDEX_HASHKEY = _cursor.getColumnIndex(HASH_KEY);
				C_INDEX_URL = _cursor.getColumnIndex(URL);

				setCursorIndexHasInit();
			}

			_cursor.moveToFirst();

			String _hashKey = _cursor.getString(C_INDEX_HASHKEY);
			String _url = StringCodec.decode(_cursor.getString(C_INDEX_URL));

			_cursor.close();

			_ret = new String[] { _hashKey, _url };
		}

		return _ret;
	}

}
