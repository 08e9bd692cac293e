/*
 * Opens one SQLite file per app version for the local data, creates a helper object for each table
 * with this manager, and creates all their tables in a single transaction. createOrOpenDatabase
 * must run first: it closes any earlier helper, deletes files from older versions, opens write and
 * read handles, then builds the sub-objects and calls onCreate. Message, URL-resource and
 * chat-image tables are made lazily per key and cached in maps. beginTransaction and
 * endTransaction are meant to be paired, and the flag set between them chooses which handle is
 * used.
 */
package com.norraVik.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norraVik.core.FileMgr;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.objects.CCobject;

import java.util.Hashtable;

/**
 * 数据库定义
 * CC的资料都放在本地数据库中，包括用户，好友分组，好友信息，最近联系人列表，用户的聊天记录。
 */
public class CCDatabaseManager {

    public static final String DATABASE_NAME = "cc_data";

    /**
     * The version lives in the file name, not in SQLiteOpenHelper, which always gets 1; raising it
     * opens a new file, and deleteOldVerDB removes the earlier ones.
     */
    public static final int DATABASE_VERSION = 37;

    public static final String DATABASE_EXT = ".bin";

    private Context m_context = null;

    /**
     * 数据库辅助创建类
     */
    class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            // 创建表结构的操作，放到CCDatabaseManager.onCreate里面
        }

        /**
         * Not reached by this code's calls, since the helper version is always 1; schema changes
         * depend on the file name instead.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int old_version, int new_version) {
        }

    }

    private DatabaseHelper m_dbHelper = null;// 辅助类

    private SQLiteDatabase m_writeDB = null;// 数据库内容

    private SQLiteDatabase m_readDB = null;// 数据库内容

    private String m_path;

    /**
     * Set by beginTransaction and read by endTransaction, so the transaction ends on the handle it
     * started on.
     */
    private boolean m_iswritedbTransaction = false;// 表示事物是在哪个对象上使用的

    /*
     * 得到数据库管理对象
     */
    public void createOrOpenDatabase(Context _con, String _path, boolean m_isTest) {
        m_context = _con;
        // Releases any helper from an earlier call before the new file is opened.
        close();

        m_path = _path;
        String _dbFullName;
        if (m_isTest == true) {
            // E.g. path "/d/" gives "/d/cc_data37.bin", or "/d/cc_data_test37.bin" in test mode.
            _dbFullName = m_path + DATABASE_NAME + "_test" + DATABASE_VERSION + DATABASE_EXT;
        } else {
            _dbFullName = m_path + DATABASE_NAME + DATABASE_VERSION + DATABASE_EXT;
        }

        // 先删除比较老的数据库文件
        deleteOldVerDB();

        // The folder must exist before SQLite can create the file; creatFolder makes only the last
        // level.
        FileMgr.creatFolder(_path);
        m_dbHelper = new DatabaseHelper(_con, _dbFullName, null, 1);

        m_writeDB = m_dbHelper.getWritableDatabase();
        // getReadableDatabase normally returns the object already opened for writing, so both
        // fields share one connection.
        m_readDB = m_dbHelper.getReadableDatabase();

        // 创建所有的子DB对象
        m_userDB = new UserDB(this);
        m_friendDB = new FriendDB(this);
        m_friendSpDB = new FriendSpDB(this);

        m_recentlyListDB = new RecentlyListDB(this);
        m_coGroupDB = new CoGroupDB(this);
        m_loginDataDB = new LoginDataDB(this);
        m_coGroupSpDB = new CoGroupSpDB(this);
        m_sendingMsgDB = new SendingMsgDB(this);
        m_imageSendingMsgDB = new ImageSendingMsgDB(this);
        m_settingDB = new SettingDB(this);
        m_webFileDB = new WebFileDB(this);
        m_webFileResourceDB = new WebFileResourceDB(this);
        m_fileRegistingDB = new UploadFileRegistingDB(this);
        m_sendFailMsgInfoDB = new SendFailMsgInfoDB(this);
        m_searchDataDB = new SearchDataDB(this);

        m_disGroupDB = new DisGroupDB(this);
        m_norGroupDB = new NormalGroupDB(this);
        m_objectPropertyDB = new ObjectPropertyDB(this);

        // 先不进行创建，实际用到的时候再进行创建处理
        m_msgDBMap = new Hashtable<String, MsgDB>();
        m_resourceDBMap = new Hashtable<Integer, URLResourceDB>();
        m_imageDBMap = new Hashtable<Integer, ChatImageDB>();

        onCreate();
    }

    /**
     * 数据库建表的位置，所有的建表动作应该都在这个地方
     */
    private void onCreate() {
        // All createTable calls share one transaction and commit together at the end.
        m_writeDB.beginTransaction();

        m_userDB.createTable();
        m_friendDB.createTable();
        m_friendSpDB.createTable();
        m_recentlyListDB.createTable();
        m_coGroupDB.createTable();
        m_loginDataDB.createTable();
        m_coGroupSpDB.createTable();
        m_sendingMsgDB.createTable();
        m_imageSendingMsgDB.createTable();
        m_settingDB.createTable();
        m_webFileDB.createTable();
        m_webFileResourceDB.createTable();
        m_fileRegistingDB.createTable();
        m_sendFailMsgInfoDB.createTable();
        m_searchDataDB.createTable();

        m_disGroupDB.createTable();
        m_norGroupDB.createTable();
        m_objectPropertyDB.createTable();
        m_writeDB.setTransactionSuccessful();
        m_writeDB.endTransaction();
    }

    /*
     * 判断是否打开数据库
     */
    public boolean isOpenDB() {
        // True only when both handles exist and both are open.
        return ((m_writeDB != null) && (m_readDB != null) && (m_writeDB.isOpen() && m_readDB.isOpen()));
    }

    /**
     * 关闭数据库
     * 不要使用这个函数，后续的读写数据库操作可能就crash
     */
    public void close() {
        // The helper reference is cleared even when nothing was open; m_writeDB and m_readDB keep
        // their old values.
        if (isOpenDB()) {
            m_dbHelper.close();
        }

        m_dbHelper = null;
    }

    public SQLiteDatabase getWriteDB() {
        return m_writeDB;
    }

    public SQLiteDatabase getReadDB() {
        return m_readDB;
    }

    /**
     * 开启事务处理
     */
    public synchronized void beginTransaction(boolean _isWrite) {
        // Calls should pair with endTransaction, because a second begin overwrites the flag; a
        // failure to begin is only logged.
        m_iswritedbTransaction = _isWrite;
        try {
            if (m_iswritedbTransaction) {
                m_writeDB.beginTransaction();
            } else {
                m_readDB.beginTransaction();
            }
        } catch (Exception e) {// 容错 write,read 是同一数据库
            CCLog.e("beginTransaction exception:" + e.getMessage());
        }
    }

    /**
     * 提交事务处理
     */
    public synchronized void endTransaction() {
        try {
            if (m_iswritedbTransaction) {
                // Success is marked before ending, so every transaction ended here commits; this
                // method has no rollback path.
                m_writeDB.setTransactionSuccessful();
                m_writeDB.endTransaction();
            } else {
                m_readDB.setTransactionSuccessful();
                m_readDB.endTransaction();
            }
        } catch (Exception e) {// 容错 write,read 是同一数据库
            CCLog.e("endTransaction exception:" + e.getMessage());
        }
    }

    public Context getContext() {
        return m_context;
    }

    private UserDB m_userDB = null;// 数据库表

    private FriendDB m_friendDB = null;// 数据库表

    private FriendSpDB m_friendSpDB = null;// 数据库表

    private RecentlyListDB m_recentlyListDB = null;

    private CoGroupDB m_coGroupDB = null;

    private LoginDataDB m_loginDataDB = null;

    private CoGroupSpDB m_coGroupSpDB = null;

    private SendingMsgDB m_sendingMsgDB = null;

    private ImageSendingMsgDB m_imageSendingMsgDB = null;

    private SettingDB m_settingDB = null;

    private WebFileDB m_webFileDB = null;

    private WebFileResourceDB m_webFileResourceDB = null;

    private UploadFileRegistingDB m_fileRegistingDB = null;

    private Hashtable<String, MsgDB> m_msgDBMap = null;

    private Hashtable<Integer, URLResourceDB> m_resourceDBMap = null;

    private SendFailMsgInfoDB m_sendFailMsgInfoDB = null;

    private SearchDataDB m_searchDataDB = null;

    private DisGroupDB m_disGroupDB = null;

    private NormalGroupDB m_norGroupDB = null;

    private ObjectPropertyDB m_objectPropertyDB = null;

    private Hashtable<Integer, ChatImageDB> m_imageDBMap = null;


    public UserDB getUserDB() {
        return m_userDB;
    }

    public FriendDB getFriendDB() {
        return m_friendDB;
    }

    public FriendSpDB getFriendSpDB() {
        return m_friendSpDB;
    }

    public RecentlyListDB getRecentlyListDB() {
        return m_recentlyListDB;
    }

    public CoGroupDB getCoGroupDB() {
        return m_coGroupDB;
    }

    public LoginDataDB getLoginDataDB() {
        return m_loginDataDB;
    }

    public CoGroupSpDB getCoGroupSpDB() {
        return m_coGroupSpDB;
    }

    public WebFileDB getWebFileDB() {
        return m_webFileDB;
    }

    public WebFileResourceDB getWebFileResourceDB() {
        return m_webFileResourceDB;
    }

    public UploadFileRegistingDB getFileRegistingDB() {
        return m_fileRegistingDB;
    }

    /**
     * Cached by the string key; the first request for a key builds a MsgDB and runs createTable.
     */
    public MsgDB getMsgDB(String _hashKey) {
        MsgDB _ret;
        if (m_msgDBMap.containsKey(_hashKey)) {
            _ret = m_msgDBMap.get(_hashKey);
        } else {
            _ret = new MsgDB(this, _hashKey);
            _ret.createTable();
            m_msgDBMap.put(_hashKey, _ret);
        }

        return _ret;
    }

    public URLResourceDB getURLResourceDB(String _hashKey) {
        // Cached by the integer from parseHashKeyID, so different strings that give the same
        // integer share one object.
        int tmpHashKeyID = CCobject.parseHashKeyID(_hashKey);
        URLResourceDB _ret;
        if (m_resourceDBMap.containsKey(tmpHashKeyID)) {
            _ret = m_resourceDBMap.get(tmpHashKeyID);
        } else {
            _ret = new URLResourceDB(this, tmpHashKeyID);
            _ret.createTable();
            m_resourceDBMap.put(tmpHashKeyID, _ret);
        }

        return _ret;
    }

    public SendingMsgDB getSendingMsgDB() {
        return m_sendingMsgDB;
    }

    public ImageSendingMsgDB getImageSendingMsgDB() {
        return m_imageSendingMsgDB;
    }

    public SettingDB getSettingDB() {
        return m_settingDB;
    }

    public SendFailMsgInfoDB getSendFailMsgInfoDB() {
        return m_sendFailMsgInfoDB;
    }

    public SearchDataDB getSearchDataDB() {
        return m_searchDataDB;
    }

    public DisGroupDB getDisGroupDB() {
        return m_disGroupDB;
    }

    public NormalGroupDB getNormalGroupDB() {
        return m_norGroupDB;
    }

    public ObjectPropertyDB getObjectPropertyDB() {
        return m_objectPropertyDB;
    }


    /**
     * 删除已经老版本的数据，不然很容易不好清理
     */
    private void deleteOldVerDB() {

        // With version 37 this tries versions 36 down to 1, under both test and normal names;
        // deleteFileOrDir skips files that don't exist.
        for (int _ver = DATABASE_VERSION - 1; _ver > 0; _ver--) {
            FileMgr.deleteFileOrDir(m_path + DATABASE_NAME + "_test" + _ver + DATABASE_EXT);
            FileMgr.deleteFileOrDir(m_path + DATABASE_NAME + _ver + DATABASE_EXT);
        }
    }

    public ChatImageDB getChatImageDB(String _hashKey) {
        // Same pattern as getURLResourceDB, with its own cache.
        int tmpHashKeyID = CCobject.parseHashKeyID(_hashKey);
        ChatImageDB _ret;
        if (m_imageDBMap.containsKey(tmpHashKeyID)) {
            _ret = m_imageDBMap.get(tmpHashKeyID);
        } else {
            _ret = new ChatImageDB(this, tmpHashKeyID);
            _ret.createTable();
            m_imageDBMap.put(tmpHashKeyID, _ret);
        }

        return _ret;
    }
}
