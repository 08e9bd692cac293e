/*
 * Builds the delivery list request on top of CRMBaseFilter, adding an optional contract id, a
 * cursor of last delivery id and last delivery date, the page size, the sort direction and
 * optional search text. Keys without a value are left out.
 */
package com.norraVik.filter;

import Decoder.BASE64Encoder;

import android.text.TextUtils;

import com.norraVik.protocol.CrmDataProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryListFilter extends CRMBaseFilter {

    private int followId; // 合同ID[不对应承诺合同] 默认传0
    private int lastDeliveryId; // 上一页最后一个发货ID
    private int lastDate; // 上一页最后一个发货日期
    private int pageCount = 20; // 页大小[默认20]
    private boolean isAscending; // 是否反选 1是
    private String searchStr; // 搜索关键字

    public void setFollowId(int followId) {
        this.followId = followId;
    }

    public void setLastDeliveryId(int lastDeliveryId) {
        this.lastDeliveryId = lastDeliveryId;
    }

    public void setLastDate(int lastDate) {
        this.lastDate = lastDate;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public boolean isAscending() {
        return isAscending;
    }

    public void setSearchStr(String searchStr) {
        this.searchStr = searchStr;
    }

    public String getSearchStr() {
        return searchStr;
    }

    @Override
    protected void setJsonData(JSONObject jsonObject, BASE64Encoder encoder) throws JSONException {
        // Only positive ids are sent; 0 and negatives leave follow_id out, which is stricter than
        // ContractListFilter's non-zero check.
        if (followId > 0) {
            jsonObject.put("follow_id", followId);
        }
        jsonObject.put("last_delivery_id", lastDeliveryId);
        // Here the cursor pairs the id with a date under last_date, not with an update time.
        jsonObject.put("last_date", lastDate);
        jsonObject.put("page_count", pageCount);
        jsonObject.put("reverse", isAscending ? 1 : 0);
        // A null or "" search text leaves search_str out.
        if (!TextUtils.isEmpty(searchStr)) {
            jsonObject.put("search_str", CrmDataProtocol.encodeString(searchStr, encoder));
        }
    }
}
