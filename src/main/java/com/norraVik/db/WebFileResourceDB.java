/*
 * Maps a file id string to a local file path in the web_file_res table. insert removes any earlier
 * rows for the id before writing, so that one path is kept per id. get returns the path of the
 * first matching row, or null when there is none.
 */
package com.norraVik.db;

import android.database.Cursor;

import com.zallarix.pushservice.sdk.misc.CCLog;

public class WebFileResourceDB extends DBbase {
    private static final String TABLE_NAME = "web_file_res";
    private static final String CREATE_TABLE_CMD;
    private static final String INSERT_CMD = "replace into web_file_res values (?,?)";

    /**
     * _id is not declared as a key in CREATE_TABLE_CMD, so "replace into" alone would not remove
     * older rows with the same id.
     */
    private static final String FILE_ID = "_id";
    private static final String FILE_PATH = "_path";

    private static int C_INDEX_FILE_ID = 0;
    private static int C_INDEX_FILE_PATH = 0;

    private static final String[] ALL_KEYS = new String[]{FILE_ID, FILE_PATH};

    static {
        CREATE_TABLE_CMD = "create table if not exists web_file_res (_id nvarchar(256), _path nvarchar(256) );";
    }

    public WebFileResourceDB(CCDatabaseManager _dbMgr) {
        super(_dbMgr, TABLE_NAME, CREATE_TABLE_CMD, INSERT_CMD);
    }

    public void insert(String _fileID, String _filePath) {
        CCLog.d("db, insert, fileID=" + _fileID + " filePath=" + _filePath);

        Object[] _param = new Object[]{_fileID, _filePath};
        // Deletes first because the table has no key on _id; without this step, repeated inserts
        // would pile up rows for one id.
        delete(_fileID);
        super.replace(_param);
    }

    public void delete(String _fileID) {
        CCLog.d("db, delete, fileID=" + _fileID);
        // Doubling single quotes keeps the id inside the quoted SQL literal.
        String _cmd = "delete from " + TABLE_NAME + " where " + FILE_ID + " == " + "'" + String.valueOf(_fileID).replace("'", "''") + "'";
        m_dbmgr.beginTransaction(false);
        execSQLWriteDB(_cmd, null);
        m_dbmgr.endTransaction();
    }

    public String get(String _fileID) {
        CCLog.d("db, get, fileID=" + _fileID);
        String _cmd = "select * from " + TABLE_NAME + " where " + FILE_ID + " == " + "'" + String.valueOf(_fileID).replace("'", "''") + "'";
        Cursor cursor = readAllKeyByCmd(_cmd);
        String _filePath;
        if (cursor == null) {
            CCLog.d("db, get, return, filePath=null");
            _filePath = null;
        } else {
            // Column positions are resolved only while the base-class flag is unset, then reused
            // through the static fields.
            if (isCursorIndexInit() == false) {
                C_INDEX_FILE_ID = cursor.getColumnIndex(FILE_ID);
                C_INDEX_FILE_PATH = cursor.getColumnIndex(FILE_PATH);
                setCursorIndexHasInit();
            }

            // moveToFirst is false on an empty result, so no matching row gives null.
            _filePath = cursor.moveToFirst() ? cursor.getString(C_INDEX_FILE_PATH) : null;
            cursor.close();
            CCLog.d("db, get, return, filePath=" + _filePath);
        }
        return _filePath;
    }
}
