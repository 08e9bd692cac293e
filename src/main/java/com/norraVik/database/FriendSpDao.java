/*
 * Stores friend groups in the "friend_sp" table. save writes one row from the FriendList the
 * object manager returns for an id, and load fills the manager's FriendList objects from every
 * row. removeById and clear delete rows inside a transaction on the shared connection. Column
 * positions are cached once in static fields.
 */
package com.norraVik.database;

import android.database.Cursor;

import com.norraVik.misc.StringCodec;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objects.FriendList;

public class FriendSpDao extends DbTable {
	private static int idIndex = 0;
	private static int nameIndex = 0;
	private static int spTypeIndex = 0;
	private static int updateTimeIndex = 0;

	private static final String[] columnNames = new String[] { "id", "name", "sp_type", "update_time", };

	private static final String createSql = "create table if not exists "
			+ "friend_sp ("
			+ "id integer primary key, " + "name nvarchar(256), "
			+ "sp_type integer, "
			+ "update_time integer "
			+ ");";
	private static final String insertSql = "replace into friend_sp values (?,?,?,?)";

	public FriendSpDao(CCDatabaseManager c) {
		super(c, "friend_sp", createSql, insertSql, 1, FriendSpDao.class.getName());
	}

	public void removeById(int friendSpId) {
		String sql = "delete from friend_sp where id == '" + friendSpId + "'";
		this.connection.beginTransaction(false);
		this.execWrite(sql, null);
		this.connection.endTransaction();
	}

	public void save(CCObjectManager m, int groupID) {
		FriendList fp = m.getFriendSp(groupID);
		Object[] params = new Object[columnNames.length];
		params[0] = fp.getId();
		// The name is encoded here and decoded in load, sp_type holds the sort mode and
		// update_time the max version.
		params[1] = StringCodec.encode(fp.getDraftText());
		params[2] = fp.getSortMode();
		params[3] = fp.getMaxVersion();
		super.insertRow(params);
	}

	/**
	 * 清除所有虚拟组
	 */
	public void clear() {
		this.connection.beginTransaction(true);
		this.execWrite("delete from friend_sp", null);
		this.connection.endTransaction();
	}

	public void load(CCObjectManager m) {
		Cursor cursor = query("friend_sp", columnNames);
		if (cursor != null) {
			if (!this.isInitialized()) {
				idIndex = cursor.getColumnIndex("id");
				nameIndex = cursor.getColumnIndex("name");
				spTypeIndex = cursor.getColumnIndex("sp_type");
				updateTimeIndex = cursor.getColumnIndex("update_time");
				this.markInitialized();
			}

			// With the cursor on its first row, the count bound ends the loop, so an empty table
			// changes nothing.
			cursor.moveToFirst();
			int count = cursor.getCount();
			for (int i = 0; i < count; ++i) {
				FriendList fp = m.getFriendSp(cursor.getInt(idIndex));
				fp.setDraftText(StringCodec.decode(cursor.getString(nameIndex)));
				fp.setSortMode(cursor.getInt(spTypeIndex));
				// The stored value goes back through updateMaxVersion, matching getMaxVersion in
				// save.
				fp.updateMaxVersion(cursor.getInt(updateTimeIndex));
				cursor.moveToNext();
			}
			cursor.close();
		}
	}

}
