/*
 * Persists memos in the memorandum_data table, one row per memo keyed by memo_id, and rebuilds
 * them into MemorandumBG on load. saveMemo turns a Memorandum into a positional row, compressing
 * its body with StringCodec, and the batch methods wrap repeated saveMemo calls between
 * beginTransaction and endTransaction. loadMemos reverses the mapping: it decompresses the body,
 * reattaches labels from the stored id list, and adds each memo that is not marked locally
 * deleted. Column positions are looked up on the first loaded cursor and kept in static fields.
 */
package com.norraVik.database;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringCodec;
import com.norraVik.objects.Memorandum;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.background.MemorandumBG;

import java.util.List;

public class MemorandumDB extends DbTable {
	
	/**
	 * Static, so every instance shares these positions; they stay 0 until cacheColumnIndexes fills
	 * them from a cursor.
	 */
	private static int memoIdIndex = 0;
	private static int snapShotIndex = 0;
	private static int memoDataIndex = 0;
	private static int memoPriorityIndex = 0;
	private static int remindMeIndex = 0;
	private static int remindTimeIndex = 0;
	private static int pushDuoyiyunIndex = 0;
	private static int createTimeIndex = 0;
	private static int updateTimeIndex = 0;
	private static int memoPicUrlIndex = 0;
	private static int dateStateIndex = 0;
	private static int localPicPathIndex = 0;
	private static int packDataStrIndex = 0;
	private static int titleIndex = 0;
	private static int labelIdsIndex = 0;
	private static int toppingTimeIndex = 0;
	private static int imageCountIndex = 0;
	private static int indexStateIndex = 0;


	/**
	 * Projection for loadMemos, listed in the same order as the create statement.
	 */
	private static final String[] columns = {"memo_id", "snap_shot", "memo_data", "memo_priority", "remind_me", "remind_time",
			"push_duoyiyun", "create_time","update_time","memo_pic_url","date_state","local_pic_path","pack_data_str","title","label_ids","topping_time","image_count","index_state"};

	/**
	 * The replace statement has 18 placeholders, one per column, so saveMemo must supply exactly
	 * 18 values in column order.
	 */
	public MemorandumDB(CCDatabaseManager dbManager) {
		init(dbManager, "memorandum_data", 
				"create table if not exists memorandum_data (memo_id integer primary key, "
				+"snap_shot nvarchar(256), "
				+"memo_data blob, " 
				+"memo_priority integer, "
				+"remind_me integer, "
				+"remind_time integer, "
				+"push_duoyiyun integer, "
				+"create_time integer, "
				+"update_time integer, "
				+"memo_pic_url nvarchar(256), "
				+"date_state integer, "
				+"local_pic_path nvarchar(256), "
				+"pack_data_str nvarchar(256), "
				+"title nvarchar(256), "
				+"label_ids nvarchar(256), "
				+"topping_time integer, "
				+"image_count integer, "
				+"index_state integer "
				+");",
				"replace into memorandum_data values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)" ,
				2,
				MemorandumDB.class.getName()
				);
				
	}
	
	/**
	 * Values are positional and must match the column order of the create statement; because
	 * memo_id is the primary key, "replace into" overwrites an existing row with the same id.
	 * Booleans are stored as 1 or 0, and the body is compressed to fit the blob column.
	 */
	public boolean saveMemo(Memorandum memorandum){
		
		
		return insertRow(new Object[]{
				memorandum.getMemoId(),
				memorandum.getSnapShots(),
				StringCodec.compress(memorandum.getData()),
				memorandum.getPrio(),
				memorandum.isRemindMe() ? 1 : 0,
				memorandum.getRemindTime(),
				memorandum.isPushCC() ? 1 : 0,
				memorandum.getCreateTime(),
				memorandum.getUpdateTime(),
				memorandum.getUrls(),
				memorandum.getDataState(),
				memorandum.getImageLocalPaths(),
				memorandum.getPackDataStr(),
				memorandum.getTitle(),
				memorandum.getLabelIdListStr(),
				memorandum.getToppingTime(),
				memorandum.getImageCount(),
				memorandum.getIndexState()
		});
		
	}
	
	
	/**
	 * The table is emptied first and every memo in the map is then written inside one transaction,
	 * so the table ends up holding only the map's memos; individual saveMemo results are not
	 * checked.
	 */
	public void replaceAllMemos(HashList<Integer, Memorandum> memoMap){
		clearTable();
		
		// 开始事务
		connection.beginTransaction(true);
		
		// replace
		for (Memorandum memo : memoMap.values()){
			saveMemo(memo);
		}
		
		// 结束事务
		connection.endTransaction();
	}

	/**
     * 批量保存备忘录
     */
    public void saveMemoList(@NonNull List<Memorandum> memoList) {
        // Existing rows are kept; a memo whose id is already stored replaces that row.
        connection.beginTransaction(true);
        for (Memorandum memo: memoList) {
            saveMemo(memo);
        }
        connection.endTransaction();
    }
	
	
	public boolean deleteMemo(int memoId){
		
		// Returns whatever execWrite reports for the delete of the row with this memo_id.
		String sqlStr = "delete from memorandum_data where memo_id == '" + memoId + "'";
		
		connection.beginTransaction(false);
		boolean deleteMemo = execWrite(sqlStr,null);
		connection.endTransaction();
		
		return deleteMemo;
		
	}
	
	
	/**
	 * Looks up positions only while isInitialized() is false and then calls markInitialized(), so
	 * later loads reuse the stored values.
	 */
	private void cacheColumnIndexes(Cursor c){
		if (!isInitialized()){
			memoIdIndex = c.getColumnIndex("memo_id");
			snapShotIndex = c.getColumnIndex("snap_shot");
			memoDataIndex = c.getColumnIndex("memo_data");
			memoPriorityIndex = c.getColumnIndex("memo_priority");
			remindMeIndex = c.getColumnIndex("remind_me");
			remindTimeIndex = c.getColumnIndex("remind_time");
			pushDuoyiyunIndex = c.getColumnIndex("push_duoyiyun");
			createTimeIndex = c.getColumnIndex("create_time");
			updateTimeIndex = c.getColumnIndex("update_time");
			memoPicUrlIndex = c.getColumnIndex("memo_pic_url");
			dateStateIndex  =c.getColumnIndex("date_state");
			localPicPathIndex = c.getColumnIndex("local_pic_path");
			packDataStrIndex = c.getColumnIndex("pack_data_str");
			titleIndex = c.getColumnIndex("title");
			labelIdsIndex = c.getColumnIndex("label_ids");
			toppingTimeIndex = c.getColumnIndex("topping_time");
			imageCountIndex = c.getColumnIndex("image_count");
			indexStateIndex = c.getColumnIndex("index_state");
			markInitialized();
		}
		
	}
	
	
	/**
	 * Walks every stored row, fills the Memorandum that MemorandumBG returns for that id, and
	 * finally sorts the list and closes the cursor; a null cursor skips all of this.
	 */
	public void loadMemos(CCObjectManager objMgr){
		
		Cursor c = query("memorandum_data" , columns);
		if(c != null){
			
			cacheColumnIndexes(c);
			
			// The loop is driven by getCount with moveToNext at its end, so an empty table skips
			// the loop but still sorts and closes.
			c.moveToFirst();
			
			MemorandumBG memoBG = objMgr.getMemorandumBG();
			
			for (int i = 0, count = c.getCount(); i < count; i++){
				
				int memoId = c.getInt(memoIdIndex);
				Memorandum memo = memoBG.getMemoWithoutNull(memoId);
				memo.setSnapShots(c.getString(snapShotIndex));
				// Reverses the StringCodec.compress applied in saveMemo.
				memo.setData(StringCodec.decompress(c.getBlob(memoDataIndex)));
				memo.setPrio(c.getInt(memoPriorityIndex));
				// Any stored value other than 1 reads back as false.
				memo.setRemindMe(c.getInt(remindMeIndex) == 1 ? true : false);
				memo.setRemindTime(c.getInt(remindTimeIndex));
				memo.setIsPushCC(c.getInt(pushDuoyiyunIndex) == 1 ? true : false);
				memo.setCreateTime(c.getInt(createTimeIndex));
				memo.setUpdateTime(c.getInt(updateTimeIndex));
				memo.setUrls(c.getString(memoPicUrlIndex));
				memo.setDataState(c.getInt(dateStateIndex));
				memo.setImageLocalPath(c.getString(localPicPathIndex));
				memo.setPackDataStr(c.getString(packDataStrIndex));
				memo.setTitle(c.getString(titleIndex));

				// label_ids is a comma-separated list: for "3,-2", -2 is recorded as a local-label
				// mapping for this memo, and each id is attached only if MemorandumBG already
				// holds that label, for example one put there by MemorandumLabelDB.loadLabels.
				String labelIds = c.getString(labelIdsIndex);
				if (!TextUtils.isEmpty(labelIds)) {
					// Runs only for a non-empty string, so a null or empty label_ids leaves the
					// memo's existing label list untouched.
					memo.clearLabelList();
					for (String idStr : labelIds.split(",")) {
						try {
							int id = Integer.parseInt(idStr);
							if (id < 0) {
								memoBG.addLocalLabelIdMemoMap(id, memo.getMemoId());
							}

							if( memoBG.getMemoLabelIfExist(id) != null){
								memo.addLabel(id, memoBG.getMemoLabelIfExist(id));
							}
						} catch (Exception e) {
							Logger2.error("MemorandumDB addLabel error  memoId=" + memo.getMemoId() + "labelIds=" + labelIds);
						}
					}
				}

				memo.setToppingTime(c.getInt(toppingTimeIndex));
				memo.setImageCount(c.getInt((imageCountIndex)));
				memo.setIndexState(c.getInt(indexStateIndex));
				// 数据状态为 3 的备忘录不加入列表
				if(memo.getDataState() != Memorandum.DATA_LOCAL_DELETE){
					memoBG.addMemo(memo);
				}

				c.moveToNext();	
			}
			memoBG.sortMemoList();
			c.close();
		}
		
	}
	
}
