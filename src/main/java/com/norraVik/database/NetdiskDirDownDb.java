/*
 * Saves and restores the progress of a directory transfer as one row per (id, pdl_uid) pair.
 * saveTracker and deleteByKey split a string key into three values using TransferTask's parsers,
 * while loadTracker takes the same three values from the tracker's task. The tracker's offset
 * index, done size and entry list are stored together, and the entries are serialized as a JSON
 * array in a blob. loadTracker copies them back into the tracker.
 */
package com.norraVik.database;

import android.database.Cursor;

import com.norraVik.misc.HashList;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objects.other.TransferTracker;
import com.norraVik.objects.other.TransferTracker.TransferItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetdiskDirDownDb extends DbTable
{

	/**
	 * Static like the positions in the other tables, so every instance shares them once
	 * cacheColumnIndexes has filled them.
	 */
	private static int keyOffsetIndex;
	private static int keyOffsetDonesizeIndex;
	private static int keyDataIndex;


	public NetdiskDirDownDb(CCDatabaseManager ccDatabaseManager)
	{
		// is_pdl_root is not part of the primary key, so replacing a row whose id and pdl_uid
		// match but whose root flag differs overwrites the earlier row.
		super(ccDatabaseManager, "netdisk_dir_down",
				"create table if not exists netdisk_dir_down(id integer , pdl_uid integer, is_pdl_root integer, "
				+ "key_offset_index integer, key_offset_donesize integer, key_data blob , primary key( id,pdl_uid));",
				"replace into netdisk_dir_down values (?,?,?,?,?,?)", 1, "NetdiskDirDownDB");
	}


	private void cacheColumnIndexes(Cursor cursor)
	{
		if(!this.isInitialized())
		{
			keyOffsetIndex = cursor.getColumnIndex("key_offset_index");
			keyOffsetDonesizeIndex = cursor.getColumnIndex("key_offset_donesize");
			keyDataIndex = cursor.getColumnIndex("key_data");

			markInitialized();
		}
	}


	private void insertRecord(long id, int pdlUid, int isPdlRoot, TransferTracker tracker)
	{
		super.insertRow(new Object[]{id, pdlUid, isPdlRoot, tracker.getOffsetIndex(), tracker.getOffsetSize(), serializeEntries(tracker.getEntries())});
	}

	/**
	 * The key "-1" is never stored.
	 */
	public void saveTracker(String key, TransferTracker tracker)
	{
		if(!"-1".equals(key))
			insertRecord(TransferTask.parseKeySize(key), TransferTask.parseKeyType(key), TransferTask.parseKeyFlag(key), tracker);
	}

	public void deleteByKey(String key)
	{
		deleteRecord(TransferTask.parseKeySize(key), TransferTask.parseKeyType(key), TransferTask.parseKeyFlag(key));
	}


	public void deleteRecord(long id, int pdlUid, int isPdlRoot)
	{
		String alterSql = "delete from netdisk_dir_down where id == " + id + " and pdl_uid == " + pdlUid + " and is_pdl_root == "
				+ isPdlRoot;
		connection.beginTransaction(false);
		execWrite(alterSql, null);
		connection.endTransaction();
	}


	/**
	 * Returns true whenever the query yields a row. If the blob fails to parse, the entries are
	 * set to null.
	 */
	public boolean loadTracker(TransferTracker tracker)
	{
		// The row is found by the task's last-bytes value as id, its order as pdl_uid and its
		// hidden state as 1 or 0.
		boolean have = false;
		TransferTask task = tracker.getTask();
		long keySize = task.getLastBytes();
		int keyType = task.getOrder();

		String cmd = "select * from netdisk_dir_down where id == " + keySize + " and "
				+ "pdl_uid" + " == " + keyType + " and " + "is_pdl_root" + " == "
				+ (task.isHidden() ? 1 : 0);
		Cursor cursor = rawQuery(cmd);
		if(cursor != null)
		{
			int offsetIndex;
			long offsetDonesize;
			byte[] data;
			try
			{
				cacheColumnIndexes(cursor);
				// The finally block closes the cursor on this early return and after a successful
				// read.
				if(!cursor.moveToFirst())
					return false;

				offsetIndex = cursor.getInt(keyOffsetIndex);
				offsetDonesize = cursor.getLong(keyOffsetDonesizeIndex);
				data = cursor.getBlob(keyDataIndex);
			} finally
			{
				cursor.close();
			}

			have = true;
			tracker.setOffset(offsetIndex, offsetDonesize);
			tracker.setEntries(deserializeEntries(data));
		}

		return have;
	}


	/**
	 * Each entry becomes a JSON object that is stored as a string inside the array, with remark
	 * under path_tmp and extra under path_real. Any exception is swallowed and gives a null blob.
	 */
	private byte[] serializeEntries(HashList<String, TransferItem> entries)
	{
		byte[] data = null;

		try
		{
			JSONArray array = new JSONArray();
			for(int i = 0; i < entries.size(); ++i)
			{
				TransferItem item = entries.getAt(i);
				JSONObject obj = new JSONObject();
				obj.put("k", item.keyId);
				obj.put("p", item.parentKey);
				obj.put("s", item.size);
				obj.put("n", item.path);
				obj.put("path_tmp", item.remark);
				obj.put("path_real", item.extra);
				array.put(obj.toString());
			}

			data = array.toString().getBytes("UTF-8");
		} catch(Exception e)
		{ }

		return data;
	}


	/**
	 * Reverses serializeEntries. Null or malformed data, or an entry missing k, p, s or n, makes
	 * the whole result null and not a partial list.
	 */
	private HashList<String, TransferItem> deserializeEntries(byte[] data)
	{
		HashList<String, TransferItem> entries = null;

		try
		{
			String str = new String(data, "UTF-8");
			JSONArray array = new JSONArray(str);
			entries = new HashList<>();
			for(int i = 0; i < array.length(); ++i)
			{
				JSONObject obj = new JSONObject(array.getString(i));
				TransferItem item = new TransferItem(obj.getString("k"), obj.getString("p"), obj.getLong("s"), obj.getString("n"));
				// optString gives an empty string when path_tmp or path_real is absent, so entries
				// saved without these fields still load.
				item.remark = obj.optString("path_tmp");
				item.extra = obj.optString("path_real");
				entries.append(item.keyId, item);
			}
		} catch(Exception e)
		{
			entries = null;
		}

		return entries;
	}

}
