/*
 * Persists memo labels in memorandum_label, keeping each label's id, its name in label_content and
 * its color value in label_status. saveLabel writes one positional row, and the batch methods
 * repeat it between beginTransaction and endTransaction. loadLabels rebuilds the LabelItems in
 * MemorandumBG, sorts them, notifies the foreground, and derives the next negative id for locally
 * created labels.
 */
package com.norraVik.database;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.LabelItem;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.background.MemorandumBG;

import java.util.List;

public class MemorandumLabelDB extends DbTable{
	private static int labelIdIndex = 0;
	private static int labelContentIndex = 0;
	private static int labelStatusIndex = 0;



	private static final String[] columns = {"label_id", "label_content", "label_status"};

	public MemorandumLabelDB(CCDatabaseManager dbManager) {
		init(dbManager, "memorandum_label",
				"create table if not exists memorandum_label (label_id integer primary key, "
						+"label_content nvarchar(256), "
						+"label_status integer "
						+");",
				"replace into memorandum_label values (?,?,?)" ,
				1,
				MemorandumLabelDB.class.getName()
		);
	}


	/**
	 * Positional values for the three placeholders; label_status receives the label's color, not a
	 * status.
	 */
	public boolean saveLabel(LabelItem labelItem) {

		return insertRow(new Object[]{
				labelItem.getLabelId(),
				labelItem.getLabelName(),
				labelItem.getLabelColor()
		});

	}

	/**
	 * Clearing happens inside the transaction, so the wipe and the rewrite from the HashList are
	 * committed together.
	 */
	public void replaceAllLabels(@NonNull HashList<Integer, LabelItem> labels) {
		connection.beginTransaction(true);
		clearTable();

		for (int i = 0, j = labels.size(); i < j; i += 1) {
			saveLabel(labels.getAt(i));
		}

		connection.endTransaction();
	}

	/**
	 * Rows are added or replaced by label_id; labels absent from the list keep their rows.
	 */
	public void saveLabels(@NonNull HashList<Integer, LabelItem> labels) {

		connection.beginTransaction(true);

		for (int i = 0, j = labels.size(); i < j; i += 1) {
			saveLabel(labels.getAt(i));
		}

		connection.endTransaction();
	}

	public boolean deleteLabel(int id) {

		String sqlStr = "delete from memorandum_label where label_id == '" + id + "'";

		connection.beginTransaction(true);
		boolean deleteMemo = execWrite(sqlStr, null);
		connection.endTransaction();

		return deleteMemo;

	}

	/**
	 * All deletions run before the saves, so an id present in both lists ends with the saved row.
	 */
	public void updateLabels(List<Integer> addList, HashList<Integer, LabelItem> updateList) {
		connection.beginTransaction(true);

		for(int id: addList) {
			String sql = String.format("delete from memorandum_label where label_id == '%d'", id);
			execWrite(sql, null);
		}

		for (int i = 0, j = updateList.size(); i < j; i += 1) {
			saveLabel(updateList.getAt(i));
		}

		connection.endTransaction();
	}

	private void cacheColumnIndexes(Cursor c){
		if (!isInitialized()){
			labelIdIndex = c.getColumnIndex("label_id");
			labelContentIndex = c.getColumnIndex("label_content");
			labelStatusIndex = c.getColumnIndex("label_status");
			markInitialized();
		}

	}


	public void loadLabels(CCObjectManager objMgr){
		MemorandumBG memoBG = objMgr.getMemorandumBG();
		Cursor c = query("memorandum_label" , columns);
		if(c != null){

			cacheColumnIndexes(c);
			c.moveToFirst();
			// Starts at -1 and moves to one below any smaller id: with ids 5, -1 and -3, only -3
			// is below -1, giving -4.
			int labelLocalId = -1;
			for (int i = 0, count = c.getCount(); i < count; i++){
				int id = c.getInt(labelIdIndex);
				String labelContent = c.getString(labelContentIndex);
				int labelStatus = c.getInt(labelStatusIndex);
				LabelItem labelItem = memoBG.getMemoLabel(id, labelContent);
				labelItem.setLabelColor(labelStatus);
				memoBG.putMemoLabel(id, labelItem);

				if(id < labelLocalId){
					labelLocalId = id - 1;
				}
				c.moveToNext();
			}
			// Stored for MemorandumBG, followed by sorting and notifying the foreground list once
			// every row has been put.
			memoBG.setMinLocalLabelId(labelLocalId);
			memoBG.sortMemoLabelList();
			memoBG.notifyFGLabelList();
			Logger2.info("richEditText","MemorandumLabelDB minLabelLocalId=" + labelLocalId);
			c.close();

		}

	}

}
