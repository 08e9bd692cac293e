/*
 * Builds the client list page request: the base class writes company_id and priv_flag, then
 * setJsonData adds the charge id, the paging cursor, the encoded search text and the page size.
 * Before asking for the next page, callers set the last ID and update time from the final row of
 * the previous page.
 */
package com.norraVik.filter;

import Decoder.BASE64Encoder;

import com.norraVik.protocol.CrmDataProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessClientListFilter extends CRMBaseFilter {

	private int mChargeID = 0; // default 0
	private int mLastID; // client id, use when loading more page
	private int mLastUpdateTime; // client data update time, use when loading more page
	private int mPageCount = 20; // page size, default 20
	private String mSearch = null; // 如果为空字符串，那么请置该项为null

	public void setLastID(int lastID) {
		mLastID = lastID;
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

	public String getSearch() {
		return mSearch;
	}

	public void setSearch(String search) {
		mSearch = search;
	}

	@Override
	protected void setJsonData(JSONObject jsonObject, BASE64Encoder encoder) throws JSONException {
		// No method here writes mChargeID, so charge_id goes out as 0.
		jsonObject.put("charge_id", mChargeID);
		jsonObject.put("last_custom_id", mLastID);
		jsonObject.put("search_str", CrmDataProtocol.encodeString(mSearch, encoder));
		jsonObject.put("last_update_time", mLastUpdateTime);
		jsonObject.put("page_count", mPageCount);
	}
}
