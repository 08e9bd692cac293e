/*
 * Saves and restores the recently used list, where each entry is a type/id pair with a last-used
 * value and a topping value. saveAll empties the table and rewrites it from the account's recent
 * list. loadAll rebuilds a keyed list from the rows and hands it to the object manager.
 * deleteByKey removes one entry by splitting a hash key into its type and id.
 */
package com.norraVik.database;

import android.database.Cursor;

import com.norraVik.misc.HashList;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.PairCode;
import com.norraVik.objmgr.CCObjectManager;

public class RecentlyListDB extends DbTable {

	public RecentlyListDB(CCDatabaseManager databaseManager)
	{
		super(databaseManager,
			  TABLE_NAME,
			  CREATE_TABLE_SQL,
			  INSERT_SQL,
			  DB_VERSION,
			  RecentlyListDB.class.getName());
	}
	
	// ----------- 字段name --------------------------------
	public static final String COL_TYPE = "type";		//"最近使用对象的类别"
	public static final String COL_ID   = "id";			//"最近使用对象的ID"
	public static final String COL_LASTTIME = "lasttime";//"最近使用对象的最后使用时间"
	public static final String COL_TOPPINGINDEX = "topping_index"; //"最近使用对象的被置顶的时间(以"会话时间"表示)"
	// ----------- 字段index --------------------------------
	private static int typeIndex   = 0;
	private static int idIndex     = 0;
	private static int lastTimeIndex = 0;
	private static int toppingIndexColumn = 0;

	// ----------- 表信息 --------------------------------
	private static final String TABLE_NAME = "recently_list";
	private static final String[] ALL_COLUMNS = {COL_TYPE, COL_ID, COL_LASTTIME, COL_TOPPINGINDEX};

	private static final int DB_VERSION = 1;

	/**
	 * UNIQUE(type, id) ON CONFLICT REPLACE keeps at most one row per pair, and writing the same
	 * pair again replaces that row.
	 */
	private static final String CREATE_TABLE_SQL = "create table if not exists "
			+ TABLE_NAME + " ("
			+ COL_TYPE + " integer, "
			+ COL_ID + " integer, "
			+ COL_LASTTIME + " integer, "
			+ COL_TOPPINGINDEX + " integer, "
			+"UNIQUE(" + COL_TYPE + "," + COL_ID + ") ON CONFLICT REPLACE"
			+" );";

	private static final String INSERT_SQL = "replace into "
			+ TABLE_NAME
			+ " values (?,?,?,?)";
	
	public void deleteByKey(String key, boolean isInTransaction)
	{
		
		int[] info = BaseChatObject.parseHashKey(key);
		
		// info[0] is matched against the type column and info[1] against the id column. The
		// numbers are written as quoted text, and SQLite converts them to numbers when comparing
		// with the integer columns, so they still match.
		String SQL = "delete from " + TABLE_NAME
				+ " where " + COL_TYPE + " == '" + info[0] + "'"
				+ " and " + COL_ID + " == '" + info[1] + "'";
		
		// The delete is wrapped in its own transaction only when isInTransaction is true.
		if(isInTransaction)
			connection.beginTransaction(false);
		super.execWrite(SQL, (Object[]) null);
		if(isInTransaction)
			connection.endTransaction();
	}
	
	public void saveAll(CCObjectManager objMgr)
	{
		// Clearing first means entries dropped from the recent list since the last save are not
		// kept.
		super.clearTable();
		
		HashList<String, PairCode> list = objMgr.getAccountBG().getRecentList().copy();
		int count = list.size();

		for(int i=0; i<count; ++i)
		{
			PairCode code = list.getAt(i);
			// The pair's index goes to the lasttime column and its flags to topping_index; loadAll
			// reads them back into the same fields.
			super.insertRow(code.getMajor(), code.getMinor(), code.getIndex(), code.getFlags());
		}
	}
	
	public void loadAll(CCObjectManager objMgr) {
		HashList<String, PairCode> list = new HashList<String, PairCode>();
		Cursor cursor = super.query(TABLE_NAME, ALL_COLUMNS);
		if (cursor != null) {
			if (!isInitialized()) {
				typeIndex = cursor.getColumnIndex(COL_TYPE);
				idIndex = cursor.getColumnIndex(COL_ID);
				lastTimeIndex = cursor.getColumnIndex(COL_LASTTIME);
				toppingIndexColumn = cursor.getColumnIndex(COL_TOPPINGINDEX);
				markInitialized();
			}

			cursor.moveToFirst();
			int count = cursor.getCount();
			for (int i = 0; i < count; ++i) {
				int type = cursor.getInt(typeIndex);
				int id = cursor.getInt(idIndex);

				PairCode pairCode = new PairCode(type, id);
				pairCode.setIndex(cursor.getInt(lastTimeIndex));
				pairCode.setFlags(cursor.getInt(toppingIndexColumn));

				cursor.moveToNext();

				// Each entry is keyed by the pair's code, which is built from the type and id.
				list.append(pairCode.getCode(), pairCode);
			}
			cursor.close();

			// This runs only when a cursor was returned; an empty table still passes an empty
			// list.
			objMgr.initRecentlyBG(list);
		}
		
	}
}
