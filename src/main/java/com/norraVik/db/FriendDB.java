/*
 * Persists friend records in a local database table and rebuilds them inside the in-memory object
 * manager. replace takes one Friend from the manager by id and writes it as a fourteen-column row.
 * readAll walks every stored row, fills the matching Friend object supplied by the manager, and
 * adds that friend to its group when the manager already holds the group. Groups therefore have to
 * be loaded into the manager before readAll runs, or the membership links from this pass are not
 * made.
 */
package com.norraVik.db;

import android.database.Cursor;

import com.norraVik.misc.StringCodec;
import com.norraVik.objects.Friend;
import com.norraVik.objects.FriendSp;
import com.norraVik.objmgr.CCObjectManager;

public class FriendDB extends DBbase {
    private static final String TABLE_NAME = "friend";
    /**
     * Column order here fixes the positional order INSERT_CMD expects, and replace fills its
     * parameter array in exactly this order, so adding a column means changing this text, the
     * placeholder count and the array together.
     */
    private static final String CREATE_TABLE_CMD =
            "create table if not exists friend (id integer primary key, name nvarchar(256), lasttime integer, email nvarchar(128), digid nvarchar(64), signature nvarchar(256), defaulthead nvarchar(256), selfheadurl nvarchar(256), is_friend integer, friend_sp_id integer, last_chat nvarchar(256), remark nvarchar(256), is_service_account integer, service_account_flag integer );";
    /**
     * "replace into" on the integer primary key id means saving a friend that already has a row
     * overwrites that row instead of adding a second one.
     */
    private static final String INSERT_CMD = "replace into friend values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    // key
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String LASTTIME = "lasttime";
    private static final String EMAIL = "email";
    private static final String DIGID = "digid";
    private static final String SIGNATURE = "signature";
    private static final String DEFAULTHEAD = "defaulthead";
    private static final String SELFHEAD_URL = "selfheadurl";
    private static final String IS_FRIEND = "is_friend";
    private static final String FRIEND_GROUP_ID = "friend_sp_id";
    private static final String LAST_CHAT = "last_chat";
    private static final String REMARK = "remark";
    private static final String IS_SERVICE_ACCOUNT = "is_service_account";
    private static final String SERVICE_ACCOUNT_FLAG = "service_account_flag";

    // key 的索引号
    private static int C_INDEX_ID = 0;
    private static int C_INDEX_NAME = 0;
    private static int C_INDEX_LASTTIME = 0;
    private static int C_INDEX_EMAIL = 0;
    private static int C_INDEX_DIGID = 0;
    private static int C_INDEX_SIGNATURE = 0;
    private static int C_INDEX_DEFAULTHEAD = 0;
    private static int C_INDEX_SELFHEAD_URL = 0;
    private static int C_INDEX_IS_FRIEND = 0;
    private static int C_INDEX_FRIEND_GROUP_ID = 0;
    private static int C_INDEX_LAST_CHAT = 0;
    private static int C_INDEX_REMARK = 0;
    private static int C_INDEX_IS_SERVICE_ACCOUNT = 0;
    private static int C_INDEX_SERVICE_ACCOUNT_FLAG = 0;

    private static final String[] ALL_KEYS = { ID, NAME, LASTTIME, EMAIL, DIGID, SIGNATURE, DEFAULTHEAD, SELFHEAD_URL, IS_FRIEND, FRIEND_GROUP_ID, LAST_CHAT, REMARK, IS_SERVICE_ACCOUNT,
            SERVICE_ACCOUNT_FLAG };

    public FriendDB(CCDatabaseManager _dbmgr) {
        super(_dbmgr, TABLE_NAME, CREATE_TABLE_CMD, INSERT_CMD);
    }

    /**
     * Name, signature and last chat go through StringCodec.encode and are decoded again in
     * readAll; the other strings, including the remark, are stored as given.
     */
    public void replace(CCObjectManager _objmgr, int _fid) {
        Friend _fn = _objmgr.getUser(_fid);
        Object[] _param = new Object[14];
        _param[0] = _fn.getID();
        _param[1] = StringCodec.encode(_fn.getName());
        _param[2] = _fn.getLastTime();
        _param[3] = _fn.getEmail();
        _param[4] = _fn.getDigid();
        _param[5] = StringCodec.encode(_fn.getSignature());
        _param[6] = _fn.getDefaultHead();
        _param[7] = _fn.getSelfHeadURL();
        // Booleans are stored as 1 or 0, and readAll treats only a stored 1 as true.
        _param[8] = (_fn.isFriend() ? 1 : 0);
        _param[9] = _fn.getFriendGroupID();
        _param[10] = StringCodec.encode(_fn.getLastChat());
        _param[11] = _fn.getRemarkName();
        _param[12] = (_fn.isServiceAccount() ? 1 : 0);
        _param[13] = _fn.getServiceAccountFlag();
        super.replace(_param);
    }

    public void delete(int _friId) {
        // The integer id is written inside quotes, e.g. id 42 gives "delete from friend where id
        // == '42'".
        String _cmd = "delete from " + TABLE_NAME + " where " + ID + " == '" + _friId + "'";
        // The single-row delete is wrapped in the database manager's transaction, opened before
        // and closed after the write.
        m_dbmgr.beginTransaction(false);
        execSQLWriteDB(_cmd, null);
        m_dbmgr.endTransaction();
    }

    public void readAll(CCObjectManager _objmgr) {
        Cursor _cursor = readAllKeys(TABLE_NAME, ALL_KEYS);
        if (_cursor != null) {
            // Column indexes are looked up by name only while the base class reports them as not
            // yet initialised, then reused from the static fields.
            if (!this.isCursorIndexInit()) {
                C_INDEX_ID = _cursor.getColumnIndex(ID);
                C_INDEX_NAME = _cursor.getColumnIndex(NAME);
                C_INDEX_LASTTIME = _cursor.getColumnIndex(LASTTIME);
                C_INDEX_EMAIL = _cursor.getColumnIndex(EMAIL);
                C_INDEX_DIGID = _cursor.getColumnIndex(DIGID);
                C_INDEX_SIGNATURE = _cursor.getColumnIndex(SIGNATURE);
                C_INDEX_DEFAULTHEAD = _cursor.getColumnIndex(DEFAULTHEAD);
                C_INDEX_SELFHEAD_URL = _cursor.getColumnIndex(SELFHEAD_URL);
                C_INDEX_IS_FRIEND = _cursor.getColumnIndex(IS_FRIEND);
                C_INDEX_FRIEND_GROUP_ID = _cursor.getColumnIndex(FRIEND_GROUP_ID);
                C_INDEX_LAST_CHAT = _cursor.getColumnIndex(LAST_CHAT);
                C_INDEX_REMARK = _cursor.getColumnIndex(REMARK);
                C_INDEX_IS_SERVICE_ACCOUNT = _cursor.getColumnIndex(IS_SERVICE_ACCOUNT);
                C_INDEX_SERVICE_ACCOUNT_FLAG = _cursor.getColumnIndex(SERVICE_ACCOUNT_FLAG);
                this.setCursorIndexHasInit();
            }
            // Rows are read by position: moveToFirst, then one moveToNext per pass for getCount
            // passes; with zero rows the loop body never runs.
            _cursor.moveToFirst();

            int _id;
            for (int i = 0; i < _cursor.getCount(); ++i) {
                _id = _cursor.getInt(C_INDEX_ID);

                // getUser supplies the Friend object for this id, and every field below is
                // overwritten from the row.
                Friend _tmp = _objmgr.getUser(_id);
                _tmp.setName(StringCodec.decode(_cursor.getString(C_INDEX_NAME)));
                _tmp.setLastTime(_cursor.getInt(C_INDEX_LASTTIME));
                _tmp.setEmail(_cursor.getString(C_INDEX_EMAIL));
                _tmp.setDigid(_cursor.getString(C_INDEX_DIGID));
                _tmp.setSignature(StringCodec.decode(_cursor.getString(C_INDEX_SIGNATURE)));
                _tmp.setDefaultHead(_cursor.getString(C_INDEX_DEFAULTHEAD));
                _tmp.setSelfHeadURL(_cursor.getString(C_INDEX_SELFHEAD_URL));
                _tmp.setIsFriend(_cursor.getInt(C_INDEX_IS_FRIEND) == 1 ? true : false);
                _tmp.setFriendGroupID(_cursor.getInt(C_INDEX_FRIEND_GROUP_ID));
                _tmp.setLastChat(StringCodec.decode(_cursor.getString(C_INDEX_LAST_CHAT)));
                _tmp.setRemarkName(_cursor.getString(C_INDEX_REMARK));
                _tmp.setIsServiceAccount(_cursor.getInt(C_INDEX_IS_SERVICE_ACCOUNT) == 1 ? true : false);
                _tmp.setServiceAccountFlag(_cursor.getInt(C_INDEX_SERVICE_ACCOUNT_FLAG));

                // Advancing the cursor here does not affect the group linking below, which only
                // reads the already-filled Friend.
                _cursor.moveToNext();

                // A friend is added to its group only when the manager already holds that group
                // id; otherwise the friend is loaded without any group membership.
                int _friendID = _tmp.getFriendGroupID();
                if (_objmgr.hasFriendSp(_friendID)) {
                    FriendSp _sp = _objmgr.getFriendSp(_friendID);
                    _sp.addMember(_tmp.getID());
                }

            }
            _cursor.close();
        }
    }
}
