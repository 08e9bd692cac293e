/*
 * Saves and restores per-login sync state: the user id, whether the test server is used, several
 * update timestamps, a blob of non-visitor groups and two flags. replace builds one row from the
 * parser's user id and server flag plus the manager's LoginData. read finds the stored row for the
 * current server kind, writes its uid back into the parser, and loads the remaining columns into
 * LoginData.
 */
package com.norraVik.db;

import android.database.Cursor;

import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.LSParser;
import com.norraVik.objmgr.LoginData;

public class LoginDataDB extends DBbase {
    private static final String TABLE_NAME = "login_data";
    /**
     * UNIQUE(uid,is_test) ON CONFLICT REPLACE keeps one row per user per server kind, so saving
     * the same pair again overwrites it.
     */
    private static final String CREATE_TABLE_CMD = "create table if not exists login_data (" + "uid integer,"// 用户id
            + "is_test integer," + "last_login_time integer, inc_update_time integer, det_update_time integer,  update_time_friend_sp integer, update_time_friend_detail integer, update_time_search_data integer, nv_group_list blob,  is_cogroupsp_open integer,  is_publicgroup_update_all integer, "
            + " UNIQUE(uid,is_test) ON CONFLICT REPLACE" + " );";
    /**
     * Eleven placeholders in the same order as the create command's columns; replace fills _param
     * positionally.
     */
    private static final String INSERT_CMD = "replace into login_data values (?,?,?,?,?,?,?,?,?,?,?)"; // 更新数据

    private static final String UID = "uid";
    private static final String IS_TEST = "is_test";
    private static final String LAST_LOGIN_TIME = "last_login_time";
    private static final String INC_UPDATE_TIME = "inc_update_time";
    private static final String DET_UPDATE_TIME = "det_update_time";
    private static final String UPDATE_TIME_FRIEND_SP = "update_time_friend_sp";
    private static final String UPDATE_TIME_FRIEND_DETAIL = "update_time_friend_detail";
    private static final String UPDATE_TIME_SEARCH_DATA = "update_time_search_data";
    private static final String NOT_VISITOR_GROUP_LIST = "nv_group_list";
    private static final String IS_COGROUPSP_OPEN = "is_cogroupsp_open";
    private static final String IS_PUBLICGROUP_UPDATE_ALL = "is_publicgroup_update_all";

    private static final String[] ALL_KEYS = { UID, IS_TEST, LAST_LOGIN_TIME, INC_UPDATE_TIME, DET_UPDATE_TIME, UPDATE_TIME_FRIEND_SP, UPDATE_TIME_FRIEND_DETAIL, UPDATE_TIME_SEARCH_DATA, NOT_VISITOR_GROUP_LIST, IS_COGROUPSP_OPEN, IS_PUBLICGROUP_UPDATE_ALL };

    public LoginDataDB(CCDatabaseManager _dbmgr) {
        super(_dbmgr, TABLE_NAME, CREATE_TABLE_CMD, INSERT_CMD);
    }

    public void replace(CCObjectManager _objmgr, LSParser _parser) {
        LoginData _ld = _objmgr.getLoginData();
        CCLog.d("dev, LoginDataDB, replace, userID=" + _parser.m_userID);
        Object[] _param = new Object[11];
        _param[0] = _parser.m_userID;
        // Stored as 1 or 0, matching the "1" or "0" text that read uses in its where clause.
        _param[1] = (_parser.m_isTestServer ? 1 : 0);
        _param[2] = _ld.getLastLoginTime();
        _param[3] = _ld.getIncrementUpdateTime();
        _param[4] = _ld.getDetailUpdateTime();
        _param[5] = _ld.getUpdateTimeForFriendSp();
        _param[6] = _ld.getUpdateTimeForFriendDetail();
        _param[7] = _ld.getUpdateTimeForSearchData();
        // The group list is stored as raw bytes in the blob column and handed back to
        // initUserNotVisitorGroupList on read.
        _param[8] = _ld.getUserNotVisitorGroupByteArr();
        _param[9] = _ld.isCoGroupSpOpen();
        _param[10] = (_ld.isPublicGroupUpdateAll() ? 1 : 0);
        super.replace(_param);
    }

    public void read(CCObjectManager _objmgr, LSParser _parser) {
        LoginData _ld = _objmgr.getLoginData();
        // Only the server kind filters the query, not the user id; a test-server login queries
        // is_test = '1' and uses the first such row.
        String _where = IS_TEST + " = ? ";
        String _strTest = _parser.m_isTestServer ? "1" : "0";
        Cursor _cursor = this.readAllKeys(TABLE_NAME, ALL_KEYS, _where, new String[] { _strTest });
        if (_cursor != null) {
            // With no stored row for this server kind the method closes the cursor and returns,
            // leaving LoginData and the parser unchanged.
            if (!_cursor.moveToFirst()) {
                _cursor.close();
                return;
            }
            CCLog.d("dev, LoginDataDB, old userID=" + _parser.m_userID + " newID=" + _cursor.getInt(_cursor.getColumnIndex(UID)));
            // The stored uid replaces the parser's current user id, so callers see the saved user
            // after read.
            _parser.m_userID = _cursor.getInt(_cursor.getColumnIndex(UID));
            // Column indexes are looked up by name on each call here instead of being cached in
            // static fields.
            int _lastTime = _cursor.getInt(_cursor.getColumnIndex(LAST_LOGIN_TIME));
            int _incUpdateTime = _cursor.getInt(_cursor.getColumnIndex(INC_UPDATE_TIME));
            int _detUpdateTime = _cursor.getInt(_cursor.getColumnIndex(DET_UPDATE_TIME));
            int _updateTimeForFriendSp = _cursor.getInt(_cursor.getColumnIndex(UPDATE_TIME_FRIEND_SP));
            int _updateTimeForFriendDetail = _cursor.getInt(_cursor.getColumnIndex(UPDATE_TIME_FRIEND_DETAIL));
            int _updateTimeForSearchData = _cursor.getInt(_cursor.getColumnIndex(UPDATE_TIME_SEARCH_DATA));
            byte[] _nvGroupList = _cursor.getBlob(_cursor.getColumnIndex(NOT_VISITOR_GROUP_LIST));
            int _isCoGroupSpOpen = _cursor.getInt(_cursor.getColumnIndex(IS_COGROUPSP_OPEN));
            int _isPublicGroupUpdateAll = _cursor.getInt(_cursor.getColumnIndex(IS_PUBLICGROUP_UPDATE_ALL));

            _ld.setLastLoginTime(_lastTime);
            _ld.setLastLoginTime(_lastTime);
            _ld.setIncrementUpdateTime(_incUpdateTime);
            _ld.setDetailUpdateTime(_detUpdateTime);

            _ld.setUpdateTimeForFriendSp(_updateTimeForFriendSp);
            _ld.setUpdateTimeForFriendDetail(_updateTimeForFriendDetail);
            _ld.setUpdateTimeForSearchData(_updateTimeForSearchData);
            _ld.initUserNotVisitorGroupList(_nvGroupList);
            _ld.setIsCoGroupSpOpen(_isCoGroupSpOpen);
            // Only a stored 1 counts as true.
            _ld.setIsPublicGroupUpdateAll((_isPublicGroupUpdateAll == 1) ? true : false);
            _cursor.close();
        }
    }
}
