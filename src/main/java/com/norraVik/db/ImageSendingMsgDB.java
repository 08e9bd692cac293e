/*
 * Records, for each outgoing image message fingerprint, where the original picture and its
 * thumbnail are stored, whether the original is uploaded, and a hash key. replace writes one row
 * keyed by the message's fingerprint; read and readLocalPathByOrignalName look up a single row by
 * fingerprint or by original name, and readAll loads the whole table into a list keyed by
 * fingerprint. Every reader shares column indexes cached by initIndexInt on the first cursor it
 * sees.
 */
package com.norraVik.db;

import android.database.Cursor;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;

public class ImageSendingMsgDB extends DBbase {
    /**
     * Values for the is_upload_original_photo column passed to replace.
     */
    public static final int NOT_ORIGINAL_PHOTO = 0;
    public static final int IS_ORIGINAL_PHOTO = 1;

    private static String m_tableName = "msg_sending_image";
    private static final String FINGER_PRINTER = "fingerprint"; // 可通过finger可标识一张图片,既是PK也是一张图片的唯一标识
    private static final String LOCAL_PATH = "local_path";//原图片的path
    private static final String ORIGINAL_NAME = "original_name";//原图名字,可通过名字标识一张图片
    private static final String THUM_IMAGE_PATH = "thum_image_path";//缩略图的存储位置
    private static final String IS_UPLOAD_ORIGINAL_PHOTO = "is_upload_original_photo";//是否是原图
    private static final String HASH_KEY = "hash_key";//是用来下载的hash key!

    private static final String[] ALL_KEYS = { FINGER_PRINTER, LOCAL_PATH, ORIGINAL_NAME, THUM_IMAGE_PATH, IS_UPLOAD_ORIGINAL_PHOTO, HASH_KEY };

    /**
     * Static indexes shared by all instances and set only through initIndexInt.
     */
    private static int C_INDEX_FINGER_PRINTER = 0;
    private static int C_INDEX_LOCAL_PATH = 0;
    private static int C_INDEX_ORIGINAL_NAME = 0;
    private static int C_INDEX_THUM_IMAGE_PATH = 0;
    private static int C_INDEX_IS_UPLOAD_ORIGINAL_PHOTO = 0;
    private static int C_INDEX_HASH_KEY = 0;

    private static String _insertCMD = "replace into " + m_tableName + " values (?,?,?,?,?,?)";
    /**
     * An instance field rather than static; field initialisers run before the constructor body, so
     * it is built by the time init receives it.
     */
    String _createTableCMD = "create table if not exists " + m_tableName + " (" + FINGER_PRINTER + " nvarchar(36) primary key , " + LOCAL_PATH + " nvarchar(100), " + ORIGINAL_NAME + " nvarchar(100) , " + THUM_IMAGE_PATH
            + " nvarchar(100) , " + IS_UPLOAD_ORIGINAL_PHOTO + " integer , " + HASH_KEY + "  nvarchar(100) " + ");";

    /**
     * Hands the table name, create and replace commands to the base class through init instead of
     * a super constructor call.
     */
    public ImageSendingMsgDB(CCDatabaseManager _dbmgr) {
        this.init(_dbmgr, m_tableName, _createTableCMD, _insertCMD);
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String _value) {
        // Doubling each single quote keeps the value inside the quoted SQL literal, e.g. it's.jpg
        // becomes it''s.jpg; String.valueOf turns a null value into the text "null".
        return String.valueOf(_value).replace("'", "''");
    }

    /**
     * The fingerprint column is the primary key, so replacing again for the same message
     * overwrites the earlier row.
     */
    public void replace(ChatMsg _msg, String _localPath, String _originalName, String _thumImagePath, int _isUploadOriginalPhoto, String _hashkey) {
        Object[] _param = new Object[6];
        _param[0] = _msg.getFingerprint();
        _param[1] = _localPath;
        _param[2] = _originalName;
        _param[3] = _thumImagePath;
        _param[4] = _isUploadOriginalPhoto;
        _param[5] = _hashkey;
        super.replace(_param);
    }

    public void delete(String _fingerPrint) {
        String _cmd = "delete from " + m_tableName + " where " + FINGER_PRINTER + " == '" + escapeSql(_fingerPrint) + "'";
        m_dbmgr.beginTransaction(false);
        execSQLWriteDB(_cmd, null);
        m_dbmgr.endTransaction();
    }

    // 根据fingerPrint查询图片的相关信息
    public Object[] read(CoService _service, String _print) {
        // Stays null when nothing matches; otherwise a four-element array of local path, original
        // name, thumbnail path and the original-photo flag, leaving out fingerprint and hash key.
        Object[] _ret = null;
        String _cmd = "select * from " + m_tableName + " where " + FINGER_PRINTER + " == '" + escapeSql(_print) + "'";
        Cursor _cursor = this.readAllKeyByCmd(_cmd);
        if (_cursor != null) {
            if (_cursor.moveToFirst()) {
                // Indexes are set only once a row exists, because they are read from this cursor's
                // column names.
                this.initIndexInt(_cursor);
                String _localPath = _cursor.getString(C_INDEX_LOCAL_PATH);
                String _originalName = _cursor.getString(C_INDEX_ORIGINAL_NAME);
                String _thumPath = _cursor.getString(C_INDEX_THUM_IMAGE_PATH);
                int _size = _cursor.getInt(C_INDEX_IS_UPLOAD_ORIGINAL_PHOTO);
                _ret = new Object[] { _localPath, _originalName, _thumPath, _size };
            }
            _cursor.close();
        }

        return _ret;
    }

    private void initIndexInt(Cursor _cursor) {
        // 初始化索引
        if (!this.isCursorIndexInit()) {
            C_INDEX_FINGER_PRINTER = _cursor.getColumnIndex(FINGER_PRINTER);
            C_INDEX_LOCAL_PATH = _cursor.getColumnIndex(LOCAL_PATH);
            C_INDEX_ORIGINAL_NAME = _cursor.getColumnIndex(ORIGINAL_NAME);
            C_INDEX_THUM_IMAGE_PATH = _cursor.getColumnIndex(THUM_IMAGE_PATH);
            C_INDEX_IS_UPLOAD_ORIGINAL_PHOTO = _cursor.getColumnIndex(IS_UPLOAD_ORIGINAL_PHOTO);
            C_INDEX_HASH_KEY = _cursor.getColumnIndex(HASH_KEY);
            this.setCursorIndexHasInit();
        }

    }

    /**
     * Only the first row the query returns is used when several share an original name; returns
     * null when none match.
     */
    public String readLocalPathByOrignalName(String originalName) {
        String localPath = null;
        String _cmd = "select * from " + m_tableName + " where " + ORIGINAL_NAME + " == '" + escapeSql(originalName) + "'";
        Cursor _cursor = this.readAllKeyByCmd(_cmd);
        if (_cursor != null) {
            if (_cursor.moveToFirst()) {
                this.initIndexInt(_cursor);
                localPath = _cursor.getString(C_INDEX_LOCAL_PATH);
            }
            _cursor.close();
        }

        return localPath;
    }

    // 读取所有信息到内存
    public HashList<String, Object[]> readAll(CoService _service) {
        // Stays null when the cursor is null or the table is empty, so callers get null rather
        // than an empty list.
        HashList<String, Object[]> _ret = null;
        Cursor _cursor = this.readAllKeys(m_tableName, ALL_KEYS);
        if (_cursor != null) {
            _cursor.moveToFirst();
            this.initIndexInt(_cursor);

            int _size = _cursor.getCount();
            if (_size > 0) {
                _ret = new HashList<String, Object[]>();
                for (int i = 0; i < _size; ++i) {
                    String _fingerprint = _cursor.getString(C_INDEX_FINGER_PRINTER);
                    String localPath = _cursor.getString(C_INDEX_LOCAL_PATH);
                    String originalName = _cursor.getString(C_INDEX_ORIGINAL_NAME);
                    String thumImagePath = _cursor.getString(C_INDEX_THUM_IMAGE_PATH);
                    int isUploadOriginalPhoto = _cursor.getInt(C_INDEX_IS_UPLOAD_ORIGINAL_PHOTO);
                    String hashkey = _cursor.getString(C_INDEX_HASH_KEY);
                    //write into list
                    _ret.append(_fingerprint, new Object[] { _fingerprint, localPath, originalName, thumImagePath, isUploadOriginalPhoto, hashkey });
                    _cursor.moveToNext();
                }
            }
            // 用完后将cursor关闭
            _cursor.close();
        }
        return _ret;
    }
}
