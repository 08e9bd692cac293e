/*
 * Keeps attendance appeal records for one enterprise and user, and builds three lists from
 * response messages: the user's own appeals, the unprocessed appeals and the processed appeals.
 * The notify methods store the current filter values and send a request through the activity only
 * when a value changes or nothing has been loaded yet. Responses are checked against the stored
 * enterprise, user and filter values before the matching list is rebuilt; a response that does not
 * match is dropped. Records and users are cached in hashtables, so a record id maps to one
 * AttendanceData shared by every list that holds it. After each update, checkItem is called with
 * "0/" for the own list, "1/" for the unprocessed list and "2/" for the processed list.
 */
package com.norraVik.objmgr.attendance;

import android.os.Message;
import android.support.annotation.NonNull;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.BaseViewManager;
import com.norraVik.processPM.AttendancePM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AttendanceDayMapViewData;
import com.norraVik.viewData.AttendanceData;

import java.util.Hashtable;

/**
 * 申诉管理类
 */
public class AttendanceAppealsObjMgr extends BaseViewManager {
	private int enterpriseId, userId;
	/**
	 * Per-user display data, keyed by the string built in getUserItem; the message-2 handler looks
	 * entries up by that same key.
	 */
	private Hashtable<String, AttendanceDayMapViewData> userItems = null;
	/**
	 * Every record seen, keyed by record id; nothing here removes entries, so one record id always
	 * resolves to the same object in all three lists.
	 */
	private Hashtable<Integer, AttendanceData> recordItems = null;
	
	/** 用户当前的申诉记录，不划分申诉是否已处理 */
	private HashList<Integer, AttendanceData> recordListOfAll = null;
	/** 已处理的申诉列表 */
	private HashList<Integer, AttendanceData> processedList = null;
	/** 未处理的申诉列表 */
	private HashList<Integer, AttendanceData> unprocessedList = null;
	/** 用户进入页面时，获得用户自身的申诉列表时，过滤筛选条件 */
	private int statusFilter = -1, filterStatus = -1, filterType = -1;
	/** 处理列表的过滤条件，为-1时表示列表尚未加载
	 * unprocessedFilter : 未处理列表的过滤条件
	 * processedFilter : 已处理列表的过滤条件*/
	private int processedFilter = -1, unprocessedFilter = -1;

	public AttendanceAppealsObjMgr(int enterpriseId, int userId) {
		this.enterpriseId = enterpriseId;
		this.userId = userId;

		this.userItems = new Hashtable<String, AttendanceDayMapViewData>();
		this.recordItems = new Hashtable<Integer, AttendanceData>();

		this.recordListOfAll = new HashList<Integer, AttendanceData>();
		this.processedList = new HashList<Integer, AttendanceData>();
		this.unprocessedList = new HashList<Integer, AttendanceData>();
	}

	public int getEnterpriseId() {
		return enterpriseId;
	}

	public int getUserId() {
		return userId;
	}

	public int getStatusFilter() {
		return statusFilter;
	}

	public void setStatusFilter(int filter) {
		this.statusFilter = filter;
	}

	/** 切换过滤后的申诉列表 */
	public void notifyFilterMyAppeals(BaseActivity activity, int filterStatus, int filterType) {
		// The same pair as last time means no request is sent; the stored pair is also what the
		// sub-command 6 handler compares each response against.
		if (this.filterStatus == filterStatus && this.filterType == filterType) {
			return;
		}
		Logger2.wtf("attendance~", "AttendanceAppealsFG(notifyBGFilterMyAppealsList) : " + filterStatus + " , " + filterType);

		// Stored before the request is sent so the response, which must carry the same values, is
		// accepted when it arrives.
		this.filterStatus = filterStatus;
		this.filterType = filterType;
		activity.sendMessage(AttendancePM.createRtv(this.enterpriseId, filterStatus, filterType));
	}
	/** 过滤条件改变时，重新获取处理列表 */
	public void notifyFilterProcessList(BaseActivity activity, boolean isUnprocessList, int type) {
		Logger2.wtf("attendance~", "AttendanceAppealsFG(notifyBGFilterProcessList) : " + unprocessedFilter + " , " + processedFilter + " , " + type + " , " + isUnprocessList);
		
		// Each list has its own filter, and -1 means not loaded. A call with the list's current
		// value does nothing, so the first call with any type other than -1 always sends a
		// request.
		if (isUnprocessList) {
			if (this.unprocessedFilter == type) {
				return;
			}
			this.unprocessedFilter = type;
		} else {
			if (this.processedFilter == type) {
				return;
			}
			this.processedFilter = type;
		}
		activity.sendMessage(AttendancePM.createAddFriend(this.enterpriseId, isUnprocessList, type));
	}
	/** 若申诉列表没有加载，主动加载列表 */
	public boolean notifyAppealsListIfEmpty(BaseActivity activity) {
		// A set filter means a filtered load was already requested. The unfiltered request below
		// leaves both filters at -1, so every call keeps returning true until
		// notifyFilterMyAppeals stores a filter.
		if (this.filterStatus != -1 || this.filterType != -1) {
			return false;
		}

		activity.sendMessage(AttendancePM.createSimple(this.enterpriseId, this.userId));
		return true;
	}
	/** 若对应的处理列表尚未加载，就主动加载列表 */
	public boolean notifyProcessListIfEmpty(BaseActivity activity, boolean isUnprocessedList) {
		Logger2.wtf("attendance~", "AttendanceAppealsFG(notifyBGProcessList) : " + isUnprocessedList);
		
		// && binds tighter than ||, so this reads (unprocessed list and its filter unset) or
		// (processed list and its filter unset).
		if (isUnprocessedList && this.unprocessedFilter == -1 || !isUnprocessedList && this.processedFilter == -1) {
			// The filter is not changed here, so respondProcessAppealsList accepts the reply only
			// if it carries type -1.
			activity.sendMessage(AttendancePM.createChatMsg(this.enterpriseId, isUnprocessedList));
			return true;
		}
		return false;
	}



	@NonNull
	private AttendanceDayMapViewData getUserItem(int userId) {
		// The first key part is 99 for this manager's own user and 0 for anyone else, so the own
		// user gets a key in a different form; user-info replies must return keys in the same form
		// to be matched.
		String hashkey = BaseChatObject.makeHashKey(userId == this.userId ? 99 : 0, userId);
		AttendanceDayMapViewData item = userItems.get(hashkey);
		// Creates and caches on a miss, so the result is never null.
		if (item == null) {
			item = new AttendanceDayMapViewData(hashkey);
			userItems.put(hashkey, item);
		}
		return item;
	}
	/** 用户自身的申诉列表 */
	public HashList<Integer, AttendanceData> getRecordList() {
		// Returns the stored list itself, which is cleared and refilled in place on each accepted
		// response.
		return this.recordListOfAll;
	}
	public HashList<Integer, AttendanceData> getAppealsList(boolean isUnprocessList) {
		return isUnprocessList ? this.unprocessedList : this.processedList;
	}
	@NonNull
	private AttendanceData getRecordItem(int recordId, int userId) {
		// The parent is set only when the record is first created; a later call with another user
		// id keeps the first parent.
		AttendanceData item = recordItems.get(recordId);
		if (item == null) {
			item = new AttendanceData(recordId);
			item.setParent(getUserItem(userId));
			recordItems.put(recordId, item);
		}
		return item;
	}
	/** 填充每个申诉条目的属性 */
	private void fillRecordItem(AttendanceData item, int index, AttendancePM processPM) {
		// All four values come from position index of the response's indexed parameters, so the
		// caller's loop index ties a record id to its attributes.
		item.setExtraFlag(processPM.getIndexedParam23(index));
		item.setCancelReason(processPM.getIndexedParam24(index));
		item.setApprovalStatus(processPM.getIndexedParam25(index));
		item.setGroupId(processPM.getIndexedParam5(index));
	}
	/** 处理申诉处理列表的回应，返回已处理列表的条数，其余情况返回-1 */
	public int respondProcessAppealsList(AttendancePM processPM) {
		// Only sub-command 7 carries a processing list; every rejected response returns -1.
		if (processPM.getSubCMD() != 7) {
			return -1;
		}
		Logger2.wtf("attendance~", "AttendanceRecordFG(respondProcessAppealsList)" + processPM.getParam15() + " , " + processPM.getParam21());

		if (this.enterpriseId != processPM.getParam15()) {
			Logger2.info("attendance~", "AttendanceAppealsFG(respondProcessAppealsList)" + this.enterpriseId + " , " + processPM.getParam15());
			return -1;
		}
		boolean isUnprocessList = processPM.isFlag26();
		// A reply whose type differs from that list's stored filter is dropped, so a reply to an
		// earlier filter cannot overwrite the list for the current one.
		if ((isUnprocessList ? this.unprocessedFilter : this.processedFilter) != processPM.getParam37()) {
			Logger2.info("attendance~", "AttendanceAppealsFG(respondProcessAppealsList)type : " + isUnprocessList + " , " + processPM.getParam37());
			return -1;
		}
		Logger2.wtf("attendance~", "AttendanceAppealsFG(respondProcessAppealsList)" + isUnprocessList);

		HashList<Integer, AttendanceData> appealsList = this.getAppealsList(isUnprocessList);
		// Refilled in response order; a count of 0 leaves the list empty.
		appealsList.clear();
		int recordNum = processPM.getParam21();
		for (int i = 0; i < recordNum; i++) {
			int recordId = processPM.getIndexedParam22(i);
			int userId = processPM.getIndexedParam27(i);
			AttendanceData item = this.getRecordItem(recordId, userId);
			this.fillRecordItem(item, i, processPM);

			appealsList.append(recordId, item);
		}
		checkItem(isUnprocessList ? "1/" : "2/");
		// A processed list with 5 records returns 5; an unprocessed list returns -1 whatever its
		// size.
		return isUnprocessList ? -1 : recordNum;
	}

	/** 注册监听器 */
	public void registerAppealsListeners(BaseActivity activity) {
		// Message 44 carries the user's own appeal list (sub-command 6) and a single record's
		// details (sub-command 11).
		activity.addMessageHandler(44, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message message) {
				AttendancePM processPM = AttendancePM.fromBundle(message.getData());
				switch (processPM.getSubCMD()) {
				case 6:
					Logger2.wtf("attendance~", "AttendanceRecordFG(SUB_GET_APPEALS_LIST) : " + processPM.getParam15() + " , " + processPM.getParam3() + " , " + processPM.getParam21());

					// All four values must match what was stored when the request was sent, or the
					// reply is ignored.
					if (enterpriseId != processPM.getParam15()) {
						Logger2.info("attendance~", "AttendanceAppealsFG(SUB_GET_APPEALS_LIST)enterprise : " + enterpriseId + " , " + processPM.getParam15());
						return;
					}
					if (userId != processPM.getParam3()) {
						Logger2.info("attendance~", "AttendanceAppealsFG(SUB_GET_APPEALS_LIST)user id : " + userId + " , " + processPM.getParam3());
						return;
					}
					if (filterStatus != processPM.getParam38()) {
						Logger2.info("attendance~", "AttendanceAppealsFG(SUB_GET_APPEALS_LIST)filter status: " + filterStatus + " , " + processPM.getParam38());
						return;
					}
					if (filterType != processPM.getParam37()) {
						Logger2.info("attendance~", "AttendanceAppealsFG(SUB_GET_APPEALS_LIST)filter type : " + filterType + " , " + processPM.getParam37());
						return;
					}

					AttendanceAppealsObjMgr.this.recordListOfAll.clear();
					int recordNum = processPM.getParam21();
					for (int i = 0; i < recordNum; i++) {
						int recordId = processPM.getIndexedParam22(i);
						// Own appeals all belong to this manager's user, so new records get the
						// own user's item as parent.
						AttendanceData item = AttendanceAppealsObjMgr.this.getRecordItem(recordId, AttendanceAppealsObjMgr.this.userId);
						AttendanceAppealsObjMgr.this.fillRecordItem(item, i, processPM);

						AttendanceAppealsObjMgr.this.recordListOfAll.append(recordId, item);
					}
					AttendanceAppealsObjMgr.this.checkItem("0/");
					break;

				case 11:
					// Sub-command 11 carries one record at index 0. Ids not in the cache are
					// skipped, because every record in any list is cached.
					int recordId = processPM.getIndexedParam22(0);
					AttendanceData recordItem = recordItems.get(recordId);
					if (recordItem == null) {
						break;
					}
					AttendanceAppealsObjMgr.this.fillRecordItem(recordItem, 0, processPM);

					// Only the lists that actually contain the record are refreshed.
					if (recordListOfAll.containsKey(recordId)) {
						AttendanceAppealsObjMgr.this.checkItem("0/");
					}
					if (unprocessedList.containsKey(recordId)) {
						AttendanceAppealsObjMgr.this.checkItem("1/");
					}
					if (processedList.containsKey(recordId)) {
						AttendanceAppealsObjMgr.this.checkItem("2/");
					}
					break;
				}
			}
		});

		// Message 2 sub-command 3 brings user display data; keys not already cached by getUserItem
		// are skipped.
		activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message message) {
				ItemListMessage processPM = ItemListMessage.fromBundle(message.getData());
				if (processPM.getSubCMD() != 3) {
					return;
				}

				int count = processPM.getCount();
				boolean isChanged = false;
				for (int i = 0; i < count; i++) {
					String hashkey = processPM.getText(i);
					AttendanceDayMapViewData item = userItems.get(hashkey);
					if (item == null) {
						continue;
					}

					item.setTitle(processPM.getTitle(i));
					item.setNickname(processPM.getNickname(i));
					item.setThumbPath(processPM.getThumbnail(i));
					item.setAuthor(processPM.getAuthor(i));
					item.setFileName(processPM.getDescription(i));

					// When the reply is not enabled, the basic fields are still updated but day
					// cells are skipped and the item is not marked initialized; it still counts as
					// a change.
					if (!processPM.isEnabled()) {
						isChanged = true;
						continue;
					}

					int cellnum = processPM.getRowCount(i);
					for (int k = 0; k < cellnum; k++) {
						// Each cell value selects or creates a day entry, and the cell's note
						// becomes that entry's title.
						item.getOrCreateDayItem(processPM.getCellValue(i, k)).setTitle(processPM.getCellNote(i, k));
					}
					item.setInitialized(true);
					isChanged = true;
				}

				// Any list may show the updated users, so all three are refreshed.
				if (isChanged) {
					// 刷新所有申诉列表
					AttendanceAppealsObjMgr.this.checkItem("0/");
					AttendanceAppealsObjMgr.this.checkItem("2/");
					AttendanceAppealsObjMgr.this.checkItem("1/");
				}
			}
		});
	}
}
