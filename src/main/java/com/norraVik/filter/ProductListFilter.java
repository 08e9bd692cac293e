/*
 * Carries the options of a product list request and writes them into a JSON object under fixed
 * keys, encoding the search text with CrmDataProtocol.encodeString and the given encoder.
 * resetFilter and reset restore the same defaults: id and update time 0, page count 20 and empty
 * search text.
 */
package com.norraVik.filter;

import Decoder.BASE64Encoder;

import com.norraVik.protocol.CrmDataProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListFilter extends CRMBaseFilter {
    private int mLastID = 0;
    private int mLastUpdateTime = 0;
    private int mPageCount = 20;
    private String mSearchStr = "";

    public void setLastID(int lastID) {
        this.mLastID = lastID;
    }

    public void resetFilter() {
        this.mLastID = 0;
        this.mLastUpdateTime = 0;
        this.mPageCount = 20;
        this.mSearchStr = "";
    }

    public void setLastUpdateTime(int lastUpdateTime) {
        this.mLastUpdateTime = lastUpdateTime;
    }

    public int getPageCount() {
        return this.mPageCount;
    }

    public void setPageCount(int pageCount) {
        this.mPageCount = pageCount;
    }

    public String getSearchStr() {
        return this.mSearchStr;
    }

    public void setSearchStr(String SearchStr) {
        this.mSearchStr = SearchStr;
    }

    public void reset() {
        this.mLastID = 0;
        this.mSearchStr = "";
        this.mLastUpdateTime = 0;
        this.mPageCount = 20;
    }

    @Override
    protected void setJsonData(JSONObject params, BASE64Encoder encoder) throws JSONException {
        // Unlike the payment filter, search_str is written on every call, even when the search
        // text is empty, so encodeString runs each time.
        params.put("search_str", CrmDataProtocol.encodeString(this.mSearchStr, encoder));
        params.put("last_product_id", this.mLastID);
        params.put("last_update_time", this.mLastUpdateTime);
        params.put("page_count", this.mPageCount);
    }
}
