/*
 * Keeps ChatMessageHolder records in table webfileTransponding, one row per key_id. saveInfo
 * replaces the row for a holder's chat id, deleteById removes one inside a write transaction, and
 * getById and getAll rebuild holders bound to the given CoService. Both reads first pass their
 * cursor to initColumnIndexes, which fills the static column positions they use.
 */
package com.norraVik.database;

import android.database.Cursor;

import com.norraVik.core.CoService;
import com.norraVik.objects.other.ChatMessageHolder;

import java.util.LinkedList;
import java.util.List;

public class WebfileTranspondingTable extends DbTable {
	// 属性所在列的序号
	private static int keyIdIndex = 0;
	private static int fakeNsIdIndex = 0;
	private static int oriNsIdIndex = 0;
	private static int hashkeyIndex = 0;
	private static int fingerPrintIndex = 0;
	private static int oriKeyIdIndex = 0;

	// 所有数据列标题，作为快速检索使用
	private static final String[] columns = new String[] { "key_id", "fake_ns_id", "ori_ns_id",
			"hashkey", "fingerPrint", "ori_key_id" };

	public WebfileTranspondingTable(CCDatabaseManager ownerMgr) {
		super(ownerMgr, "webfileTransponding",
				"create table if not exists webfileTransponding ("
				+ "key_id integer primary key, "
				+ "fake_ns_id integer, "
				+ "ori_ns_id integer, "
				+ "hashkey nvarchar(256), "
				+ "fingerPrint nvarchar(256), "
				+ "ori_key_id integer "
				+ " );",
				"replace into webfileTransponding values (?,?,?,?,?,?)",
				0, WebfileTranspondingTable.class.getName());
	}

	/**
	 * Mapping: key_id from getChatId, fake_ns_id from getMessageType, ori_ns_id from getCount,
	 * hashkey from getNickname, fingerPrint from getGroupKey, ori_key_id from getFlag; the read
	 * methods apply the same pairs in reverse.
	 */
	public void saveInfo(ChatMessageHolder info) {
		this.insertRow(new Object[] { 
				info.getChatId(),
				info.getMessageType(),
				info.getCount(), 
				info.getNickname(),
				info.getGroupKey(),
				info.getFlag()
		 });
	}

	/**
	 * keyId is an int joined into the SQL, so no quoting is involved; the begin/end pair commits
	 * the delete on the manager's write handle.
	 */
	public void deleteById(int keyId) {
		String sql = "delete from webfileTransponding where key_id == " + keyId;

		this.connection.beginTransaction(true);
		this.execWrite(sql, null);
		this.connection.endTransaction();
	}

	/**
	 * Runs its lookups only while isInitialized() is false, so later cursors reuse the first
	 * positions found.
	 */
	private void initColumnIndexes(Cursor table) {
		if (!this.isInitialized()) {
			fakeNsIdIndex = table.getColumnIndex("fake_ns_id");
			oriNsIdIndex = table.getColumnIndex("ori_ns_id");
			hashkeyIndex = table.getColumnIndex("hashkey");
			fingerPrintIndex = table.getColumnIndex("fingerPrint");
			oriKeyIdIndex = table.getColumnIndex("ori_key_id");

			this.markInitialized();
		}
	}

	/**
	 * Only the first row is read; key_id is the primary key, so at most one row matches. Returns
	 * null when rawQuery gives no cursor or when no row matches.
	 */
	public ChatMessageHolder getById(CoService coService, int keyId) {
		ChatMessageHolder msgInfo = null;
		String sql = "select * from webfileTransponding where key_id == " + keyId;
		Cursor table = this.rawQuery(sql);

		if (table != null) {
			this.initColumnIndexes(table);
			if (table.moveToFirst()) {
				msgInfo = new ChatMessageHolder(coService, keyId);
				msgInfo.setMessageType(table.getInt(fakeNsIdIndex));
				msgInfo.setCount(table.getInt(oriNsIdIndex));
				msgInfo.setNickname(table.getString(hashkeyIndex));
				msgInfo.setGroupKey(table.getString(fingerPrintIndex));
				msgInfo.setFlag(table.getInt(oriKeyIdIndex));
			}
			
			table.close();
		}

		return msgInfo;
	}

	/**
	 * Returns null when query gives no cursor, otherwise a list that is empty for an empty table;
	 * each row yields a new holder keyed by its key_id.
	 */
	public List<ChatMessageHolder> getAll(CoService coService) {
		List<ChatMessageHolder> list = null;
		Cursor table = this.query("webfileTransponding", columns);

		if (table != null) {
			this.initColumnIndexes(table);
			list = new LinkedList<ChatMessageHolder>();
			table.moveToFirst();
			// moveToFirst ran above, so each of the getCount passes reads one row and then
			// advances.
			for (int i = 0; i < table.getCount(); i++) {
				int keyId = table.getInt(keyIdIndex);
				ChatMessageHolder msgInfo = new ChatMessageHolder(coService, keyId);
				msgInfo.setMessageType(table.getInt(fakeNsIdIndex));
				msgInfo.setCount(table.getInt(oriNsIdIndex));
				msgInfo.setNickname(table.getString(hashkeyIndex));
				msgInfo.setGroupKey(table.getString(fingerPrintIndex));
				msgInfo.setFlag(table.getInt(oriKeyIdIndex));
				
				list.add(msgInfo);
				table.moveToNext();
			}
			
			table.close();
		}

		return list;
	}

}
