/*
 * Holds the search text and paging cursor for opportunity lists and writes them as JSON after the
 * company and privilege keys; reset restores every field to its initial value.
 */
package com.norraVik.filter;

import Decoder.BASE64Encoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessSearchListFilter extends CRMBaseFilter {

	private String mSearchStr = ""; // 搜索字段
	private int mLastBusinessID = 0;
	private int mLastUpdateTime = 0;
	private int mPageCount = 20;

	public String getSearchStr() {
		return mSearchStr;
	}

	public void setSearchStr(String searchStr) {
		mSearchStr = searchStr;
	}

	public void setLastBusinessID(int lastBusinessID) {
		mLastBusinessID = lastBusinessID;
	}

	public void setLastUpdateTime(int lastUpdateTime) {
		mLastUpdateTime = lastUpdateTime;
	}

	public int getPageCount() {
		return mPageCount;
	}

	public void setPageCount(int pageCount) {
		mPageCount = pageCount;
	}

	/**
	 * BusinessListFilter's two reset methods call this, so the fields here are cleared for them
	 * too.
	 */
	public void reset() {
		mSearchStr = "";
		mLastBusinessID = 0;
		mLastUpdateTime = 0;
		mPageCount = 20;
	}

	/**
	 * The text's bytes use the platform default charset; a null search text makes getBytes throw
	 * NullPointerException, which the JSONException catch in toJsonString does not handle.
	 */
	@Override
	protected void setJsonData(JSONObject jsonObject, BASE64Encoder encoder) throws JSONException {
		// the search string is always encoded with a fresh encoder, the passed one is not used
		jsonObject.put("search_str", new BASE64Encoder().encode(mSearchStr.getBytes()));
		jsonObject.put("last_oppo_id", mLastBusinessID);
		jsonObject.put("last_update_time", mLastUpdateTime);
		jsonObject.put("page_count", mPageCount);
	}
}
