/*
 * Keeps a mapping from a local key id to an integer file id, and on load pushes each stored file
 * id onto the matching entry in the object manager's file list. load queries all rows and binds
 * the static column indexes once, then applyFileIds walks the cursor. Rows whose key id has no
 * entry in the list are skipped.
 */
package com.norraVik.database;

import android.database.Cursor;

import com.norraVik.chatMsg.ChatMessageBase;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.background.WebFileListBG;

public class OfflineFileIdDB extends DbTable {

	public OfflineFileIdDB(CCDatabaseManager databaseManager)
	{
		super(databaseManager,
			  TABLE_NAME,
			  CREATE_TABLE_SQL,
			  INSERT_SQL,
			  DB_VERSION,
			  OfflineFileIdDB.class.getName());
	}
	
	// ----------- 字段name --------------------------------
	public static final String COL_KEYID = "key_id";			//"存在本地id"
	public static final String COL_IMFILEID = "im_file_id";		//"存在服务器id"
	// ----------- 字段index --------------------------------
	private static int keyIdIndex   = 0;
	private static int imFileIdIndex = 0;
	

	// ----------- 表信息 --------------------------------
	private static final String TABLE_NAME = "offlinefileid";
	private static final String[] ALL_COLUMNS = {COL_KEYID, COL_IMFILEID};

	private static final int DB_VERSION = 0;

	private static final String CREATE_TABLE_SQL = "create table if not exists "
			+ TABLE_NAME + " ("
			+ COL_KEYID + " integer primary key, "
			+ COL_IMFILEID + " integer "
			+");";

	/**
	 * key_id is the primary key, so inserting a known key id replaces its stored file id.
	 */
	private static final String INSERT_SQL = "replace into "
			+ TABLE_NAME
			+ " values (?,?)";
	
	public void insert(int keyId, int imFileId)
	{
		super.insertRow(keyId, imFileId);	
	}

	private void bindColumnIndexes(Cursor cursor) {
		if (!isInitialized()) {
			keyIdIndex = cursor.getColumnIndex(COL_KEYID);
			imFileIdIndex = cursor.getColumnIndex(COL_IMFILEID);
			
			markInitialized();
		}
	}
		
	private void applyFileIds(WebFileListBG webFileListBG, Cursor cursor){
		// The loop runs getCount times and advances with moveToNext; on an empty table the count
		// is zero and no row is read.
		cursor.moveToFirst();
		int count = cursor.getCount();
		for(int i=0; i<count; ++i)
		{
			int keyId = cursor.getInt(keyIdIndex);
			
			ChatMessageBase entry = webFileListBG.getFileById(keyId);
			if (entry != null) {
				int imFileId = cursor.getInt(imFileIdIndex);
				// The stored file id is applied to the entry through setOwnerType.
				entry.setOwnerType(imFileId);
			}

			cursor.moveToNext();
		}
	}
	
	public void load(CCObjectManager objMgr) {
		WebFileListBG webFileListBG = objMgr.getBgY();
		Cursor cursor = super.query(TABLE_NAME, ALL_COLUMNS);
		if (cursor != null) {
			bindColumnIndexes(cursor);
			
			applyFileIds(webFileListBG, cursor);
			cursor.close();
		}
	}
}
