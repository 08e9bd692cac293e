/*
 * Stores each WebFile as one row of the webfile table keyed by ns_id, and loads rows back into
 * WebFile objects held by a WebFileListBG. replace flattens a WebFile into the twenty insert
 * parameters, and the read methods run a query, resolve the column positions, then pass the cursor
 * to dealCursor. dealCursor overwrites the fields of the WebFile that the list object returns for
 * each ns_id, and records that file's fingerprint-to-ns_id mapping there. getMinumunNsID reports
 * the lowest stored ns_id, capped at DEFAULT_MIN_NS_ID. readWebFileListByHashkey returns the
 * matches ordered so that ns_id values at or below that cap come first.
 */
package com.norraVik.db;

import android.database.Cursor;

import com.norraVik.chatMsg.WebFile;
import com.norraVik.misc.CCFileSizeParser;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.misc.OnHashListSortByKey;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.background.WebFileListBG;

public class WebFileDB extends DBbase {
    private static final String TABLE_NAME = "webfile";
    private static final String CREATE_TABLE_CMD;
    /**
     * Twenty placeholders, one per column in CREATE_TABLE_CMD order; because ns_id is the primary
     * key, SQLite's "replace into" overwrites any row that already has the same ns_id.
     */
    private static final String INSERT_CMD = "replace into webfile values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private static final String FINGERPRINT = "finger_print";
    private static final String NS_ID = "ns_id";
    private static final String FILE_ID = "file_id";
    private static final String FILE_NAME = "file_name";
    private static final String TYPE = "type";
    private static final String DIGIT_ID = "digit_id";
    private static final String CREATE_TIME = "create_time";
    private static final String FILE_SIZE = "file_size";
    private static final String FOLDER_INFO_SIZE = "folder_info_size";
    private static final String FILE_DOWNLOADED_SIZE = "file_downloaded_size";
    private static final String DOWNLOAD_STATE = "download_state";
    private static final String PERCENT = "percent";
    private static final String FILEPATH = "file_path";
    private static final String TMP_FILEPATH = "tmp_file_path";
    private static final String SAVE_STATE = "save_state";
    private static final String REMAIN_TIME = "remain_time";
    private static final String HASHKEY = "hashkey";
    private static final String SEND_ID = "send_id";
    private static final String NET_MODE = "net_mode";
    private static final String SENDER_NAME = "sender_name";

    /**
     * Cursor column positions, shared by all instances; they stay 0 until initIndexInt fills them
     * from the first cursor it is given.
     */
    private static int C_INDEX_FINGERPRINT = 0;
    private static int C_INDEX_NS_ID = 0;
    private static int C_INDEX_FILE_ID = 0;
    private static int C_INDEX_FILE_NAME = 0;
    private static int C_INDEX_TYPE = 0;
    private static int C_INDEX_DIGIT_ID = 0;
    private static int C_INDEX_CREATE_TIME = 0;
    private static int C_INDEX_FILE_SIZE = 0;
    private static int C_INDEX_FOLDER_INFO_SIZE = 0;
    private static int C_INDEX_FILE_DOWNLOADED_SIZE = 0;
    private static int C_INDEX_DOWNLOAD_STATE = 0;
    private static int C_INDEX_PERCENT = 0;
    private static int C_INDEX_FILEPATH = 0;
    private static int C_INDEX_TMP_FILEPATH = 0;
    private static int C_INDEX_SAVE_STATE = 0;
    private static int C_INDEX_REMAIN_TIME = 0;
    private static int C_INDEX_HASHKEY = 0;
    private static int C_INDEX_SEND_ID = 0;
    private static int C_INDEX_NET_MODE = 0;
    private static int C_INDEX_SENDER_NAME = 0;

    /**
     * Ceiling for the value reported by getMinumunNsID and the threshold that moves a key to the
     * front in the hashkey sort.
     */
    private static final int DEFAULT_MIN_NS_ID = -10;

    private static final String[] ALL_KEYS = new String[]{FINGERPRINT, NS_ID, FILE_ID, FILE_NAME, TYPE, DIGIT_ID, CREATE_TIME, FILE_SIZE, FOLDER_INFO_SIZE, FILE_DOWNLOADED_SIZE, DOWNLOAD_STATE, PERCENT, FILEPATH, TMP_FILEPATH, SAVE_STATE, REMAIN_TIME, HASHKEY, SEND_ID, NET_MODE, SENDER_NAME};

    static {
        CREATE_TABLE_CMD = "create table if not exists webfile (finger_print nvarchar(256), ns_id integer primary key, file_id nvarchar(256), file_name nvarchar(256), type integer, digit_id integer, create_time integer, file_size integer, folder_info_size integer, file_downloaded_size integer, download_state integer, percent integer, file_path nvarchar(256), tmp_file_path nvarchar(256), save_state integer, remain_time integer, hashkey nvarchar(32), send_id integer, net_mode integer, sender_name nvarchar(256) );";
    }

    public WebFileDB(CCDatabaseManager _dbMgr) {
        super(_dbMgr, TABLE_NAME, CREATE_TABLE_CMD, INSERT_CMD);
    }

    public void replace(WebFile _file) {
        // The array order must match the column order of the table, so a new WebFile field needs a
        // column, a placeholder and an entry here at the same position.
        Object[] _param = new Object[]{_file.getFingerPrint(), _file.getNsID(), _file.getFileID(), _file.getFileName(), _file.getType(),
                _file.getDigitID(), _file.getCreateTime(), _file.getFileSizeInB(), _file.getFolderFileSize(), _file.getDoneSize(),
                _file.getWebFileState(), _file.getPercent(), _file.getFilePath(), _file.getTmpFilePath(), _file.getSaveState(),
                _file.getRemainTime(), _file.getHashkey(), _file.getSendID(), _file.getNetMode(), _file.getSenderName()};

        super.replace(_param);
    }

    public void delete(int _nsID) {
        // _nsID is an int, so it is concatenated directly without quoting.
        String _cmd = "delete from " + TABLE_NAME + " where " + NS_ID + " == " + _nsID;
        m_dbmgr.beginTransaction(false);
        execSQLWriteDB(_cmd, null);
        m_dbmgr.endTransaction();
    }

    private void initIndexInt(Cursor _cursor) {
        // Guarded by the base-class flag so that the getColumnIndex lookups run only while that
        // flag is unset; every read path calls this before dealCursor or before reading
        // C_INDEX_NS_ID.
        if (isCursorIndexInit() == false) {
            C_INDEX_FINGERPRINT = _cursor.getColumnIndex(FINGERPRINT);
            C_INDEX_NS_ID = _cursor.getColumnIndex(NS_ID);
            C_INDEX_FILE_ID = _cursor.getColumnIndex(FILE_ID);
            C_INDEX_FILE_NAME = _cursor.getColumnIndex(FILE_NAME);
            C_INDEX_TYPE = _cursor.getColumnIndex(TYPE);
            C_INDEX_DIGIT_ID = _cursor.getColumnIndex(DIGIT_ID);
            C_INDEX_CREATE_TIME = _cursor.getColumnIndex(CREATE_TIME);
            C_INDEX_FILE_SIZE = _cursor.getColumnIndex(FILE_SIZE);
            C_INDEX_FOLDER_INFO_SIZE = _cursor.getColumnIndex(FOLDER_INFO_SIZE);
            C_INDEX_FILE_DOWNLOADED_SIZE = _cursor.getColumnIndex(FILE_DOWNLOADED_SIZE);
            C_INDEX_DOWNLOAD_STATE = _cursor.getColumnIndex(DOWNLOAD_STATE);
            C_INDEX_PERCENT = _cursor.getColumnIndex(PERCENT);
            C_INDEX_FILEPATH = _cursor.getColumnIndex(FILEPATH);
            C_INDEX_TMP_FILEPATH = _cursor.getColumnIndex(TMP_FILEPATH);
            C_INDEX_SAVE_STATE = _cursor.getColumnIndex(SAVE_STATE);
            C_INDEX_REMAIN_TIME = _cursor.getColumnIndex(REMAIN_TIME);
            C_INDEX_HASHKEY = _cursor.getColumnIndex(HASHKEY);
            C_INDEX_SEND_ID = _cursor.getColumnIndex(SEND_ID);
            C_INDEX_NET_MODE = _cursor.getColumnIndex(NET_MODE);
            C_INDEX_SENDER_NAME = _cursor.getColumnIndex(SENDER_NAME);
            setCursorIndexHasInit();
        }
    }

    /**
     * Returns the filled files keyed by ns_id in cursor order; on an empty cursor moveToFirst
     * fails, the loop runs zero times and the map is empty.
     */
    private HashList<Integer, WebFile> dealCursor(WebFileListBG _listBG, Cursor _cursor) {
        HashList<Integer, WebFile> _data = new HashList<Integer, WebFile>();
        _cursor.moveToFirst();

        for (int _i = 0; _i < _cursor.getCount(); _i++) {
            int _nsID = _cursor.getInt(C_INDEX_NS_ID);
            // The WebFile comes from the list object rather than being built here, so the row's
            // values are written into whatever instance the list holds for this ns_id.
            WebFile _file = _listBG.getWebFile(_nsID);
            _file.setFingerPrint(_cursor.getString(C_INDEX_FINGERPRINT));
            _file.setFileID(_cursor.getString(C_INDEX_FILE_ID));
            _file.setFileName(_cursor.getString(C_INDEX_FILE_NAME));
            _file.setType(_cursor.getInt(C_INDEX_TYPE));
            _file.setDigitID(_cursor.getInt(C_INDEX_DIGIT_ID));
            _file.setCreateTime(_cursor.getInt(C_INDEX_CREATE_TIME));
            _file.setFileSizeInB(_cursor.getLong(C_INDEX_FILE_SIZE));
            // The display size string is derived from the stored byte count rather than read from
            // a column.
            _file.setFileSize(CCFileSizeParser.parseLongSizeToString(_file.getFileSizeInB()));
            _file.setFolderFileSize(_cursor.getLong(C_INDEX_FOLDER_INFO_SIZE));
            _file.setDoneSize(_cursor.getLong(C_INDEX_FILE_DOWNLOADED_SIZE));
            _file.setWebFileState(_cursor.getInt(C_INDEX_DOWNLOAD_STATE));
            _file.setPercent(_cursor.getInt(C_INDEX_PERCENT));
            _file.setFilePath(_cursor.getString(C_INDEX_FILEPATH));
            _file.setTmpFilePath(_cursor.getString(C_INDEX_TMP_FILEPATH));
            _file.setSaveState(_cursor.getInt(C_INDEX_SAVE_STATE));
            _file.setRemainTime(_cursor.getInt(C_INDEX_REMAIN_TIME));
            _file.setHashkey(_cursor.getString(C_INDEX_HASHKEY));
            _file.setSendID(_cursor.getInt(C_INDEX_SEND_ID));
            _file.setNetMode(_cursor.getInt(C_INDEX_NET_MODE));
            _file.setSenderName(_cursor.getString(C_INDEX_SENDER_NAME));

            _data.append(_nsID, _file);

            //至此，FID:NSID的类关系缓存成功
            _listBG.saveMappingNsIDAndFingerPrint(_file);
            // Advances before the next iteration; the loop is bounded by getCount rather than by
            // moveToNext's return value.
            _cursor.moveToNext();
        }

        return _data;
    }

    // 返回表中最小的 ns_id，且不大于 DEFAULT_MIN_NS_ID
    public int getMinumunNsID() {
        // Ascending order with limit 1 yields the row with the smallest ns_id.
        String _cmd = "select * from " + TABLE_NAME + " order by " + NS_ID + " asc" + " limit 1";
        Cursor _cursor = readAllKeyByCmd(_cmd);
        int _minNsID;
        if (_cursor == null) {
            _minNsID = DEFAULT_MIN_NS_ID;
        } else {
            this.initIndexInt(_cursor);
            _cursor.moveToFirst();
            if (_cursor.getCount() == 0) {
                _cursor.close();
                _minNsID = DEFAULT_MIN_NS_ID;
            } else {
                _minNsID = _cursor.getInt(C_INDEX_NS_ID);
                _cursor.close();
                // Caps the result: a smallest stored ns_id of -25 is returned as -25, but 3
                // becomes -10, so every path returns at most DEFAULT_MIN_NS_ID.
                if (_minNsID > DEFAULT_MIN_NS_ID) {
                    _minNsID = DEFAULT_MIN_NS_ID;
                }
            }
        }

        return _minNsID;
    }

    /**
     * The map from dealCursor is discarded; the effect of this call is that the list object's
     * WebFiles are filled and their fingerprint mappings are saved.
     */
    public void readAll(CCObjectManager _objMgr) {
        WebFileListBG _listBG = _objMgr.getBgY();
        Cursor _cursor = readAllKeys(TABLE_NAME, ALL_KEYS);
        if (_cursor != null) {
            initIndexInt(_cursor);
            dealCursor(_listBG, _cursor);
            _cursor.close();
        }
    }

    public WebFile read(CCObjectManager _objMgr, int _nsID) {
        WebFileListBG _listBG = _objMgr.getBgY();
        String _cmd = "select * from " + TABLE_NAME + " where " + NS_ID + " == " + _nsID;
        Cursor _cursor = readAllKeyByCmd(_cmd);
        WebFile _file = null;
        if (_cursor != null) {
            initIndexInt(_cursor);
            HashList<Integer, WebFile> _data = dealCursor(_listBG, _cursor);
            _cursor.close();
            // ns_id is the primary key, so at most one row matches and first() is that row's file.
            if (_data.size() == 0) {
                _file = null;
            } else {
                _file = _data.first();
            }
        }

        return _file;
    }

    /**
     * Matches rows on the hashkey column; if the query gives no cursor, the empty map created
     * above is returned.
     */
    public HashList<Integer, WebFile> readWebFileListByHashkey(WebFileListBG _listBG, String _hashkey) {
        HashList<Integer, WebFile> _data = new HashList<Integer, WebFile>();
        // Single quotes are doubled so the value stays inside the SQL string literal; a null
        // hashkey becomes the text "null" through String.valueOf.
        String _cmd = "select * from webfile where hashkey == '" + String.valueOf(_hashkey).replace("'", "''") + "'";
        Cursor _cursor = readAllKeyByCmd(_cmd);
        if (_cursor == null) {
            CCLog.i("WebFileDB, 根据Hashkey读取DB, hk=" + _hashkey + ", nsIDList=" + "[]");
        } else {
            this.initIndexInt(_cursor);
            _data = dealCursor(_listBG, _cursor);
            _cursor.close();

            // 按 ns_id 降序，ns_id <= DEFAULT_MIN_NS_ID 的排在最前
            _data.sortByKey(new OnHashListSortByKey<Integer>() {
                @Override
                public int compare(Integer _key1, Integer _key2) {
                    // Keys are widened to long so that Integer.MAX_VALUE plus an absolute value
                    // cannot overflow.
                    long _value1 = _key1;
                    long _value2 = _key2;
                    // Example: keys 5, 12, -11 and -20 map to 5, 12, MAX+11 and MAX+20, giving the
                    // order -20, -11, 12, 5; keys from -9 to 0 keep their value and sort after the
                    // positive keys.
                    if (_key1 <= DEFAULT_MIN_NS_ID) {
                        _value1 = (long) Integer.MAX_VALUE + Math.abs(_key1);
                    }

                    if (_key2 <= DEFAULT_MIN_NS_ID) {
                        _value2 = (long) Integer.MAX_VALUE + Math.abs(_key2);
                    }

                    // Returning -1 when the first value is larger puts larger values first, giving
                    // descending order.
                    if (_value1 - _value2 > 0) {
                        return -1;
                    } else if (_value1 - _value2 < 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            // Builds a comma-separated list of the sorted ns_id keys, e.g. "[-20,-11,12,5]", for
            // the log line.
            String _log = "";
            if (_data.size() > 0) {
                String _str = "" + _data.keyAt(0);
                _log += _str;
                for (int _i = 1; _i < _data.size(); ++_i) {
                    _str = "" + _data.keyAt(_i);
                    _log += "," + _str;
                }
            }
            _log = "[" + _log + "]";
            CCLog.i("WebFileDB, 根据Hashkey读取DB, hk=" + _hashkey + ", nsIDList=" + _log);
        }
        return _data;
    }
}
