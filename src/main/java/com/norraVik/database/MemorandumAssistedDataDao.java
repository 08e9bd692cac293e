/*
 * Keeps one memo sort type per user in the "memorandum_assisted_data" table, written by save and
 * read back by getMemoSortType.
 */
package com.norraVik.database;

import android.database.Cursor;

/**
 * 对备忘录辅助数据表进行查询、增加等操作。
 */
public class MemorandumAssistedDataDao extends DbTable {

	private static int userIdIndex = 0;
	private static int memoSortTypeIndex = 0;
	private static final String[] columnNames = new String[] { "user_id", "memo_sort_type", };
	private static final String createSql = "create table if not exists "
			+ "memorandum_assisted_data ("
			+ "user_id integer primary key, "
			+ "memo_sort_type integer "
			+ ");";
	private static final String insertSql = "replace into memorandum_assisted_data values (?,?)";

	public MemorandumAssistedDataDao(CCDatabaseManager dbOperator) {
		super(dbOperator, "memorandum_assisted_data", createSql, insertSql, 0, MemorandumAssistedDataDao.class.getName());
	}

	/**
	 * 插入用户uid及其所对应的备忘录排序方式
	 */
	public void save(int userId, int memoSortType) {
		// user_id is the primary key and the statement is "replace into", so saving again for a
		// user overwrites the earlier sort type.
		super.insertRow(new Object[] { userId, memoSortType });
	}

	private void cacheColumnIndices(Cursor cursor) {
		// Once cached, the indices live in static fields and are shared by all instances.
		if (this.isInitialized() == false) {
			userIdIndex = cursor.getColumnIndex("user_id");
			memoSortTypeIndex = cursor.getColumnIndex("memo_sort_type");
			this.markInitialized();
		}
	}

	/**
	 * @return {@code 备忘录排序方式}
	 */
	public int getMemoSortType(int userId) {
		// 1 is returned when the query yields no cursor or no row.
		int memoSortType = 1;
		Cursor cursor = this.rawQuery("select * from memorandum_assisted_data where user_id == " + userId);
		if (cursor != null) {
			// Column positions can be read before moving to a row, so they are cached even when no
			// row matches.
			this.cacheColumnIndices(cursor);
			if (cursor.moveToFirst()) {
				memoSortType = cursor.getInt(memoSortTypeIndex);
			}
			cursor.close();
		}

		return memoSortType;
	}

}
