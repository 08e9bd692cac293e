/*
 * Declares a table keyed by a hashkey string of up to 256 characters with one integer timestamp
 * column, and passes its schema and a two-value replace statement to the base table. No method
 * here reads or writes rows.
 */
package com.norraVik.database;

public class ObjectPropertyDB extends DbTable {

	public ObjectPropertyDB(CCDatabaseManager databaseManager)
	{
		super(databaseManager,
			  TABLE_NAME,
			  CREATE_TABLE_SQL,
			  INSERT_SQL,
			  DB_VERSION,
			  ObjectPropertyDB.class.getName());
	}
	
	// ----------- 字段name --------------------------------
	public static final String COL_HASHKEY = "hashkey";				//"会话的对象"
	
	
	public static final String COL_WEBFILE_LISTINCRETIME = "webfile_list_incre_time"; //”网络文件增量更新的时间戳“
	// ----------- 字段index --------------------------------
	private static int hashKeyIndex = 0;
	private static int webfileListIncreTimeIndex = 0;

	

	// ----------- 表信息 --------------------------------
	private static final String TABLE_NAME = "object_property";

	private static final int DB_VERSION = 0;

	private static final String CREATE_TABLE_SQL = "create table if not exists "
			+ TABLE_NAME + " ("
			+ COL_HASHKEY + " nvarchar(256) primary key, "
			+ COL_WEBFILE_LISTINCRETIME + " integer "
			+");";

	/**
	 * Values bind by position, hashkey first and then the timestamp, and a row with an existing
	 * hashkey is overwritten.
	 */
	private static final String INSERT_SQL = "replace into "
			+ TABLE_NAME
			+ " values (?,?)";

}
