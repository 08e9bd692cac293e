/*
 * Saves and restores per-group extras in table cogroup_sp: the draft text encoded with StringCodec
 * and a byte-array snapshot of the DepartmentTree returned by getExtra. loadAll decodes each row
 * back into the object getExtra returns for that row's id.
 */
package com.norraVik.database;

import android.database.Cursor;

import com.norraVik.misc.StringCodec;
import com.norraVik.objects.DepartmentTree;
import com.norraVik.objmgr.CCObjectManager;

public class CogroupSpTable extends DbTable {

	// 属性所在列的序号
	private static int idIndex = 0;
	private static int nameIndex = 0;
	private static int cidArrIndex = 0;

	// 所有数据列标题，作为快速检索使用
	private static final String[] columns = new String[] { "id", "name",
			"cid_arr" };

	public CogroupSpTable(CCDatabaseManager ownerMgr) {
		super(ownerMgr, "cogroup_sp",
				"create table if not exists cogroup_sp ("
				+ "id integer primary key, " + "name nvarchar(32), "
				+ "cid_arr blob " + ");",
				"replace into cogroup_sp values (?,?,?)", 0,
				CogroupSpTable.class.getName());
	}

	/**
	 * Row order is id, the encoded draft text in the name column, then toByteArray in cid_arr;
	 * replace overwrites any earlier row with the same id.
	 */
	public void saveGroupSp(CCObjectManager mgr, int gId) {
		DepartmentTree group = mgr.getExtra(gId);
		
		this.insertRow(
					new Object[] { 
							group.getId(),
							StringCodec.encode(group.getDraftText()),
							group.toByteArray() 
					}
		);
	}

	public void loadAll(CCObjectManager mgr) {
		Cursor table = this.query("cogroup_sp", columns);
		if (table == null) {
			return;
		}
		
		// Positions are static and set only while isInitialized() is false; this runs before
		// moveToFirst, which is fine because getColumnIndex needs no current row.
		if (!this.isInitialized()) {
			idIndex = table.getColumnIndex("id");
			nameIndex = table.getColumnIndex("name");
			cidArrIndex = table.getColumnIndex("cid_arr");

			this.markInitialized();
		}

		table.moveToFirst();
		for (int i = 0; i < table.getCount(); i++) {
			DepartmentTree coGroup = mgr.getExtra(table.getInt(idIndex));
			coGroup.setDraftText(StringCodec.decode(table.getString(nameIndex)));
			coGroup.loadFromByteArray(table.getBlob(cidArrIndex));
			table.moveToNext();
		}
		
		table.close();
	}

}
