/*
 * Builds the contract list request on top of CRMBaseFilter, adding an optional follow id, a paging
 * cursor of last contract id and update time, the page size, the sort direction and optional
 * search text. Optional keys are left out rather than sent empty, so the server gets follow_id
 * only when it is non-zero and search_str only when there is text.
 */
package com.norraVik.filter;

import Decoder.BASE64Encoder;

import android.text.TextUtils;

import com.norraVik.protocol.CrmDataProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractListFilter extends CRMBaseFilter {

    private int followId;
    private int lastContractId;
    private int lastUpdateTime;
    private int pageCount = 20;
    private boolean isAscending;
    private String searchStr = null;

    public int getFollowId() {
        return followId;
    }

    public void setFollowId(int followId) {
        this.followId = followId;
    }

    public int getLastContractId() {
        return lastContractId;
    }

    public void setLastContractId(int lastContractId) {
        this.lastContractId = lastContractId;
    }

    public int getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(int lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getSearchStr() {
        return searchStr;
    }

    public void setSearchStr(String searchStr) {
        this.searchStr = searchStr;
    }

    @Override
    protected void setJsonData(JSONObject jsonObject, BASE64Encoder encoder) throws JSONException {
        // Any non-zero value is sent, negatives included; 0 leaves the key out.
        if(followId != 0){
            jsonObject.put("follow_id", followId);
        }
        jsonObject.put("last_contract_id", lastContractId);
        jsonObject.put("last_update_time", lastUpdateTime);
        jsonObject.put("page_count", pageCount);
        jsonObject.put("reverse", isAscending ? 1 : 0); // 是否反选 0,不是;1是
        // TextUtils.isEmpty is true for both null and "", so either one leaves search_str out and
        // the encoder is not touched.
        if (!TextUtils.isEmpty(searchStr)) {
            jsonObject.put("search_str", CrmDataProtocol.encodeString(searchStr, encoder));
        }
    }
}
