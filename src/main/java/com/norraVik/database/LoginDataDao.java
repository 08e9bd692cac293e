/*
 * Saves and restores login state in the "login_data" table. A row holds the user id, test flag,
 * seven time values, the serialized group id list, a page index, a loaded flag and a deleted-chat
 * time. save reads these from the object manager's GroupIdList and DbVersionPrefs. load reads the
 * row for the current test flag, switches the message key holder to that row's uid and copies the
 * values back.
 */
package com.norraVik.database;

import android.database.Cursor;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.GroupIdList;
import com.norraVik.prefs.DbVersionPrefs;

public class LoginDataDao extends DbTable {

	private static final String[] columnNames = new String[] { "uid", "is_test", "last_login_time", "inc_update_time",
			"det_update_time", "update_time_friend_sp", "update_time_friend_detail", "update_time_search_data",
			"update_time_leave_company_info", "nv_group_list", "is_cogroupsp_open", "is_publicgroup_update_all",
			"del_chat_msg_time", };

	/**
	 * UNIQUE(uid, is_test) with ON CONFLICT REPLACE keeps at most one row per user and test flag,
	 * so a later save for the same pair overwrites the earlier one.
	 */
	private static final String createSql = "create table if not exists "
			+ "login_data ("
			+ "uid integer,"
			+ "is_test integer,"
			+ "last_login_time integer, "
			+ "inc_update_time integer, "
			+ "det_update_time integer,  "
			+ "update_time_friend_sp integer, "
			+ "update_time_friend_detail integer, "
			+ "update_time_search_data integer, "
			+ "update_time_leave_company_info integer, "
			+ "nv_group_list blob,  "
			+ "is_cogroupsp_open integer,  "
			+ "is_publicgroup_update_all integer,  "
			+ "del_chat_msg_time integer, "
			+ "UNIQUE(uid,is_test) ON CONFLICT REPLACE "
			+ ");";
	private static final String insertSql = "replace into login_data values (?,?,?,?,?,?,?,?,?,?,?,?,?)";

	public LoginDataDao(CCDatabaseManager c) {
		super(c, "login_data", createSql, insertSql, 0, LoginDataDao.class.getName());
	}

	public void save(CoService coService) {
		GroupIdList groupIdList = coService.getObjectManager().getCacheMgr();
		DbVersionPrefs versionPrefs = DbVersionPrefs.getInstance(coService, coService.getDatabaseManager().getUserDir());
		Object[] params = new Object[columnNames.length];
		params[0] = coService.getMsgKeyHolder().userId;
		params[1] = coService.getMsgKeyHolder().isTest ? 1 : 0;
		// getTypeB through getTypeH map in order onto the seven time columns, and load calls the
		// matching setters in the same order.
		params[2] = groupIdList.getTypeB();
		params[3] = groupIdList.getTypeC();
		params[4] = groupIdList.getTypeD();
		params[5] = groupIdList.getTypeE();
		params[6] = groupIdList.getTypeF();
		params[7] = groupIdList.getTypeG();
		params[8] = groupIdList.getTypeH();
		// The group id list is stored as bytes in a blob column and rebuilt by fromBytes in load.
		params[9] = groupIdList.toBytes();
		params[10] = groupIdList.getPageIndex();
		params[11] = groupIdList.isLoaded() ? 1 : 0;
		params[12] = versionPrefs.getQueryDelChatTime();
		super.insertRow(params);
	}

	public void load(CoService coService) {
		GroupIdList groupIdList = coService.getObjectManager().getCacheMgr();
		String[] group_args = new String[] { coService.getMsgKeyHolder().isTest ? "1" : "0" };
		// Only is_test filters the query, so the first row returned for that flag decides which
		// user is restored.
		Cursor cursor = this.queryWithWhere("login_data", columnNames, "is_test = ? ", group_args);
		if (cursor != null) {
			// No row means no stored login; the cursor is closed before the early return.
			if (!cursor.moveToFirst()) {
				cursor.close();
				return;
			}
			// The previous id is captured before select changes it, so the log line can show both.
			int lastUserId = coService.getMsgKeyHolder().userId; // 记录上次正常登录的账号ID
			coService.getMsgKeyHolder().select(cursor.getInt(cursor.getColumnIndex("uid")));

			int lastLoginTime = cursor.getInt(cursor.getColumnIndex("last_login_time"));
			int incUpdateTime = cursor.getInt(cursor.getColumnIndex("inc_update_time"));
			int detUpdateTime = cursor.getInt(cursor.getColumnIndex("det_update_time"));
			int friendSpUpdateTime = cursor.getInt(cursor.getColumnIndex("update_time_friend_sp"));
			int friendDetailUpdateTime = cursor.getInt(cursor.getColumnIndex("update_time_friend_detail"));
			int searchDataUpdateTime = cursor.getInt(cursor.getColumnIndex("update_time_search_data"));
			int leaveCompanyInfoUpdateTime = cursor.getInt(cursor.getColumnIndex("update_time_leave_company_info"));
			byte[] idListBytes = cursor.getBlob(cursor.getColumnIndex("nv_group_list"));
			int spageIndex = cursor.getInt(cursor.getColumnIndex("is_cogroupsp_open"));
			int isLoad = cursor.getInt(cursor.getColumnIndex("is_publicgroup_update_all"));
			int dbDelChatTime = cursor.getInt(cursor.getColumnIndex("del_chat_msg_time"));

			groupIdList.setTypeB(lastLoginTime);
			groupIdList.setTypeC(incUpdateTime);
			groupIdList.setTypeD(detUpdateTime);
			groupIdList.setTypeE(friendSpUpdateTime);
			groupIdList.setTypeF(friendDetailUpdateTime);
			groupIdList.setTypeG(searchDataUpdateTime);
			groupIdList.setTypeH(leaveCompanyInfoUpdateTime);
			groupIdList.fromBytes(idListBytes);
			groupIdList.setPageIndex(spageIndex);
			groupIdList.setLoaded(isLoad == 1);

			DbVersionPrefs versionPrefs = DbVersionPrefs.getInstance(coService, coService.getDatabaseManager()
					.getUserDir());
			Logger2.info("database",
					"LoginDataDB, read, oldID=" + lastUserId + ", newID=" + coService.getMsgKeyHolder().userId
							+ ", lastLoginTime=" + groupIdList.getTypeB() + ", DBdelChatTime=" + dbDelChatTime
							+ ", SPdelChatTime=" + versionPrefs.getQueryDelChatTime());
			// The preference keeps the larger of the two times: prefs 100 and DB 150 set prefs to
			// 150, while prefs 200 stays 200.
			if (versionPrefs.getQueryDelChatTime() < dbDelChatTime) {
				versionPrefs.setQueryDelChatTime(dbDelChatTime);
			}
			cursor.close();
		}
	}
}
