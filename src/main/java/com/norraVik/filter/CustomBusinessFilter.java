/*
 * Builds the request for one customer's opportunity list as a standalone Serializable bean, not a
 * CRMBaseFilter, so it writes company_id itself and sends no priv_flag. toJsonString puts all six
 * fields on every call, with the last opportunity id and update time from the previous page
 * serving as the paging cursor.
 */
package com.norraVik.filter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomBusinessFilter implements Serializable {

    private int enterpriseId; // 企业ID
    private int customId; // 客户ID
    private int lastOppoId; // 商机ID，用于滚屏
    private int lastUpdateTime; // 商机更新时间
    private int pageCount = 20; // 页大小[默认20]
    /**
     * The value is sent as it is; nothing here rejects values other than 0 and 1.
     */
    private int reverse = 0; // 是否反选 0,不反选 1,反选

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(int enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public int getCustomId() {
        return customId;
    }

    public void setCustomId(int customId) {
        this.customId = customId;
    }

    public int getLastOppoId() {
        return lastOppoId;
    }

    public void setLastOppoId(int lastOppoId) {
        this.lastOppoId = lastOppoId;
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

    public int getReverse() {
        return reverse;
    }

    public void setReverse(int reverse) {
        this.reverse = reverse;
    }

    /**
     * JSONException reaches the caller instead of being caught, unlike the CRMBaseFilter path,
     * which prints and swallows it.
     */
    public String toJsonString() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("company_id", enterpriseId);
        jsonObject.put("custom_id", customId);
        jsonObject.put("last_oppo_id", lastOppoId);
        jsonObject.put("last_update_time", lastUpdateTime);
        jsonObject.put("page_count", pageCount);
        jsonObject.put("reverse", reverse);
        return jsonObject.toString();
    }

}
