/*
 * Persists group records in table cogroup and rebuilds them, with their parent-child links, in the
 * object manager. saveGroup flattens the group from getCoGroup into thirteen values; loadAll reads
 * every row back, decoding the StringCodec-encoded name and last chat, and registers each group as
 * a child of its parent. Column positions are cached in static fields shared by all instances and
 * filled on the first load.
 */
package com.norraVik.database;

import android.database.Cursor;

import com.norraVik.misc.StringCodec;
import com.norraVik.objects.Department;
import com.norraVik.objmgr.CCObjectManager;

public class CogroupTable extends DbTable {

	// 属性所在列的序号
	private static int idIndex = 0;
	private static int nameIndex = 0;
	private static int lasttimeIndex = 0;
	private static int parentIdIndex = 0;
	private static int noteIndex = 0;
	private static int lastChatIndex = 0;
	private static int userRankIndex = 0;
	private static int memberListIndex = 0;
	private static int isExpandIndex = 0;
	private static int sortIndexIndex = 0;
	private static int lastSpeakerIdIndex = 0;
	private static int lastSpeakerNameIndex = 0;
	private static int enterpriseIdIndex = 0;

	// 所有数据列标题，作为快速检索使用
	private static final String[] columns = new String[] { "id", "name",
			"lasttime", "parent_id", "note", "last_chat", "user_rank",
			"member_list", "is_expand", "sort_index", "last_speaker_id",
			"last_speaker_name", "enterprise_id" };

	public CogroupTable(CCDatabaseManager ownerMgr) {
		super(ownerMgr, "cogroup",
				"create table if not exists cogroup ("
				+ "id integer primary key, " + "name nvarchar(256), "
				+ "lasttime integer, " + "parent_id integer, "
				+ "note nvarchar(256), " + "last_chat nvarchar(256), "
				+ "user_rank integer, "
				+ "member_list blob,is_expand integer,sort_index integer, "
				+ "last_speaker_id integer, " + "last_speaker_name nvarchar(256), "
				+ "enterprise_id integer " + ");",
				"replace into cogroup values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
				2, CogroupTable.class.getName());
	}

	/**
	 * Besides the obvious columns: note from getDisplayName, user_rank from getDepth, member_list
	 * from getRawData, is_expand from getStatus, sort_index from getSortWeight, and enterprise_id
	 * from the value resetUnreadCount() returns. Only name and last_chat are encoded; note and
	 * last_speaker_name are stored as given.
	 */
	public void saveGroup(CCObjectManager mgr, int gId) {
		Department group = mgr.getCoGroup(gId);

		this.insertRow(
				new Object[] {
					group.getId(),
					StringCodec.encode(group.getName()),
					group.getLasttime(),
					group.getParentId(),
					group.getDisplayName(),
					StringCodec.encode(group.getLastChat()),
					group.getDepth(),
					group.getRawData(),
					group.getStatus(),
					group.getSortWeight(),
					group.getLastSpeakerId(),
					group.getLastSpeakerName(),
					group.resetUnreadCount()
				}
		);
	}

	public void loadAll(CCObjectManager mgr) {
		Cursor table = this.query("cogroup", columns);
		if (table == null) {
			return;
		}
		table.moveToFirst();
		
		// Positions are looked up only while isInitialized() is false and then reused by every
		// later load through the static fields.
		if (!this.isInitialized()) {
			idIndex = table.getColumnIndex("id");
			nameIndex = table.getColumnIndex("name");
			lasttimeIndex = table.getColumnIndex("lasttime");
			parentIdIndex = table.getColumnIndex("parent_id");
			noteIndex = table.getColumnIndex("note");
			lastChatIndex = table.getColumnIndex("last_chat");
			userRankIndex = table.getColumnIndex("user_rank");
			memberListIndex = table.getColumnIndex("member_list");
			isExpandIndex = table.getColumnIndex("is_expand");
			sortIndexIndex = table.getColumnIndex("sort_index");
			lastSpeakerIdIndex = table.getColumnIndex("last_speaker_id");
			lastSpeakerNameIndex = table.getColumnIndex("last_speaker_name");
			enterpriseIdIndex = table.getColumnIndex("enterprise_id");

			this.markInitialized();
		}

		// moveToFirst ran above, so each pass reads one row and then advances; an empty table
		// gives zero passes.
		for (int i = 0; i < table.getCount(); i++) {
			int id = table.getInt(idIndex);
			Department coGroup = mgr.getCoGroup(id);
			coGroup.setName(StringCodec.decode(table.getString(nameIndex)));
			coGroup.setLasttime(table.getInt(lasttimeIndex));
			int parentId = table.getInt(parentIdIndex);
			
			coGroup.setParentId(parentId);

			// -1 表示没有上级
			if (parentId != -1) {
				mgr.getCoGroup(parentId).addChild(id);
			}
			
			coGroup.setDisplayName(table.getString(noteIndex));
			if (table.getString(lastChatIndex) == null) {
				coGroup.setLastChat(""); // 脏数据改为传“”
			} else {
				coGroup.setLastChat(StringCodec.decode(table.getString(lastChatIndex)));
			}

			// Reverse of saveGroup's mapping: user_rank back to depth, is_expand to status,
			// sort_index to sort weight, enterprise_id to the enterprise id.
			coGroup.setDepth(table.getInt(userRankIndex));
			coGroup.setStatus(table.getInt(isExpandIndex));
			coGroup.setSortWeight(table.getInt(sortIndexIndex));
			coGroup.setLastSpeakerId(table.getInt(lastSpeakerIdIndex));
			coGroup.setLastSpeakerName(table.getString(lastSpeakerNameIndex));
			coGroup.setEnterpriseId(table.getInt(enterpriseIdIndex));
			table.moveToNext();
		}
		
		table.close();
	}

}
