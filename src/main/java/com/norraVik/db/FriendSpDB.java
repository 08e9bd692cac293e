/*
 * Stores friend groups in a four-column local table and loads them back into the object manager.
 * replace saves one group taken from the manager by id, delete and removeAll clear one row or
 * every row, and readAll fills the manager's group objects from the stored rows; members are
 * attached separately when FriendDB.readAll runs.
 */
package com.norraVik.db;

import android.database.Cursor;

import com.norraVik.misc.StringCodec;
import com.norraVik.objects.FriendSp;
import com.norraVik.objmgr.CCObjectManager;

public class FriendSpDB extends DBbase {
    private static final String TABLE_NAME = "friend_sp";//好友分组表名
    private static final String CREATE_TABLE_CMD = "create table if not exists friend_sp (id integer primary key, name nvarchar(256), sp_type integer, update_time integer );";// 好友分组表创建SQL
    /**
     * "replace into" on the primary key id overwrites an existing row for the same group.
     */
    private static final String INSERT_CMD = "replace into friend_sp values (?,?,?,?)"; // 更新数据SQL

    // key
    private static final String ID = "id";// 分组id
    private static final String NAME = "name";// 分组名
    private static final String SP_TYPE = "sp_type";// 分组类型
    private static final String SP_UPDATE_TIME = "update_time";// 分组更新时间

    // key 的索引号
    private static int C_INDEX_ID = 0;
    private static int C_INDEX_NAME = 0;
    private static int C_INDEX_SP_TYPE = 0;
    private static int C_INDEX_SP_UPDATE = 0;

    private static final String[] ALL_KEYS = { ID, NAME, SP_TYPE, SP_UPDATE_TIME };

    public FriendSpDB(CCDatabaseManager _dbmgr) {
        super(_dbmgr, TABLE_NAME, CREATE_TABLE_CMD, INSERT_CMD);
    }

    public void delete(int _spId) {
        String _cmd = "delete from " + TABLE_NAME + " where " + ID + " == '" + _spId + "'";
        m_dbmgr.beginTransaction(false);
        execSQLWriteDB(_cmd, null);
        m_dbmgr.endTransaction();
    }

    /**
     * Parameter order must match the column order of the create command; only the name is encoded,
     * and readAll decodes it.
     */
    public void replace(CCObjectManager _objmgr, int _fid) {
        FriendSp _fnsSp = _objmgr.getFriendSp(_fid);
        Object[] _param = new Object[4];
        _param[0] = _fnsSp.getID();
        _param[1] = StringCodec.encode(_fnsSp.getName());
        _param[2] = _fnsSp.getFriendSpType();
        _param[3] = _fnsSp.getLastTime();
        super.replace(_param);
    }

    // 删除所有分组信息
    public void removeAll() {
        String _cmd = "delete from " + TABLE_NAME;
        m_dbmgr.beginTransaction(true);
        execSQLWriteDB(_cmd, null);
        m_dbmgr.endTransaction();
    }

    // 读取数据库中保存的所有分组信息
    public void readAll(CCObjectManager _objmgr) {
        Cursor _cursor = this.readAllKeys(TABLE_NAME, ALL_KEYS);
        if (_cursor != null) {
            // 初始化索引
            if (!this.isCursorIndexInit()) {
                C_INDEX_ID = _cursor.getColumnIndex(ID);
                C_INDEX_NAME = _cursor.getColumnIndex(NAME);
                C_INDEX_SP_TYPE = _cursor.getColumnIndex(SP_TYPE);
                C_INDEX_SP_UPDATE = _cursor.getColumnIndex(SP_UPDATE_TIME);
                this.setCursorIndexHasInit();
            }
            _cursor.moveToFirst();

            int _id;
            // One pass per row from getCount, so an empty table leaves the manager untouched;
            // getFriendSp supplies the group object that gets filled.
            for (int i = 0; i < _cursor.getCount(); ++i) {
                _id = _cursor.getInt(C_INDEX_ID);
                // 从object manager获取该分组对象
                FriendSp _tmp = _objmgr.getFriendSp(_id);

                _tmp.setName(StringCodec.decode(_cursor.getString(C_INDEX_NAME)));
                _tmp.setFriendSpType(_cursor.getInt(C_INDEX_SP_TYPE));
                // The update_time column is written from getLastTime and read back into
                // setLastTime.
                _tmp.setLastTime(_cursor.getInt(C_INDEX_SP_UPDATE));

                _cursor.moveToNext();
            }
            _cursor.close();
        }
    }
}
