/*
 * Holds the query options for a payment list request and writes them as JSON fields when the base
 * filter asks for its data. Callers fill the fields through the setters, then setJsonData copies
 * each one under its wire name. The search text goes through CrmDataProtocol.encodeString with the
 * encoder it is given.
 */
package com.norraVik.filter;

import Decoder.BASE64Encoder;

import android.text.TextUtils;

import com.norraVik.protocol.CrmDataProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentListFilter extends CRMBaseFilter {
    private int followId;
    private int lastPaybackId;
    private int lastDate;
    /**
     * Defaults to 20 and is sent as page_count unless a caller changes it.
     */
    private int pageCount = 20;
    private int reverse;
    private String searchStr;

    public int getFollowId() {
        return followId;
    }

    public void setFollowId(int followId) {
        this.followId = followId;
    }

    public int getLastPaybackId() {
        return this.lastPaybackId;
    }

    public void setLastPaybackId(int lastPaybackId) {
        this.lastPaybackId = lastPaybackId;
    }

    public int getLastDate() {
        return this.lastDate;
    }

    public void setLastDate(int lastDate) {
        this.lastDate = lastDate;
    }

    public int getPageCount() {
        return this.pageCount;
    }

    public int getReverse() {
        return this.reverse;
    }

    public void setReverse(int reverse) {
        this.reverse = reverse;
    }

    public String getSearchStr() {
        return this.searchStr;
    }

    public void setSearchStr(String searchStr) {
        this.searchStr = searchStr;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    @Override
    protected void setJsonData(JSONObject params, BASE64Encoder encoder) throws JSONException {
        // A follow id of 0 is treated as unset and the key is left out, while last_payback_id,
        // last_date and reverse are sent even when they are 0.
        if (this.followId != 0) {
            params.put("follow_id", this.followId);
        }
        params.put("last_payback_id", this.lastPaybackId);
        params.put("last_date", this.lastDate);
        params.put("page_count", this.pageCount);
        params.put("reverse", this.reverse);

        // Null or empty search text adds no search_str key; any other text is encoded before it is
        // put.
        if (!TextUtils.isEmpty(this.searchStr)) {
            String str = CrmDataProtocol.encodeString(this.searchStr, encoder);
            params.put("search_str", str);
        }
    }
}
