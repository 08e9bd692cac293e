/*
 * Builds the dynamic list request on top of CRMBaseFilter: a cursor of last notice id and update
 * time, the page size, a type filter, and a start and end date range. reset restores all six
 * fields to their initial values, the filter choices included, so a caller that only wants to
 * restart paging must set the type and dates again.
 */
package com.norraVik.filter;

import Decoder.BASE64Encoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicListFilter extends CRMBaseFilter {

	private int mFilterType = 0; // default 0: get all of them
	private int mLastID = 0; // the last id of current page
	private int mLastUpdateTime = 0; // the last update time of the last dynamic
	private int mFilterStartTime = 0; // 开始时间
	private int mFilterEndTime = 0; // 结束时间
	private int mQueryNum = 20; // page size

	public void setFilterType(int mFilterType) {
		this.mFilterType = mFilterType;
	}

	public int getFilterType() {
		return mFilterType;
	}

	public int getFilterStartTime() {
		return mFilterStartTime;
	}

	public int getFilterEndTime() {
		return mFilterEndTime;
	}

	public void setFilterStartTime(int startTime) {
		mFilterStartTime = startTime;
	}

	public void setFilterEndTime(int endTime) {
		mFilterEndTime = endTime;
	}

	public void setLastID(int id) {
		mLastID = id;
	}

	public void setLastUpdateTime(int time) {
		mLastUpdateTime = time;
	}

	public void setQueryNum(int num) {
		mQueryNum = num;
	}

	public void reset() {

		mLastID = 0;
		mLastUpdateTime = 0;
		mFilterType = 0;
		mQueryNum = 20;
		mFilterStartTime = 0;
		mFilterEndTime = 0;
	}

	/**
	 * The encoder is not used; nothing here is encoded.
	 */
	@Override
	protected void setJsonData(JSONObject jsonObject, BASE64Encoder encoder) throws JSONException {
		jsonObject.put("last_notice_id", mLastID);
		jsonObject.put("last_update_time", mLastUpdateTime);
		// mQueryNum is sent as page_count.
		jsonObject.put("page_count", mQueryNum);
		jsonObject.put("notice_type", mFilterType);
		jsonObject.put("beg_date", mFilterStartTime);
		jsonObject.put("end_date", mFilterEndTime);
	}
}
