/*
 * Builds the request for one customer's dynamic list: the enterprise and customer ids, a cursor of
 * the last dynamic id and its update time, and a page size. It stands apart from CRMBaseFilter and
 * sends no priv_flag.
 */
package com.norraVik.filter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomDynamicFilter implements Serializable {

    private int enterpriseId; // 企业ID
    private int customId; // 客户ID
    private int lastDynamicId; // 上一页最后一条动态ID
    private int lastUpdateTime; // 上一页最后一条动态的更新时间
    /**
     * There is no setter, so every request asks for 20 items.
     */
    private int pageCount = 20; 		// 页大小[默认20]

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

    public int getLastDynamicId() {
        return lastDynamicId;
    }

    public void setLastDynamicId(int lastDynamicId) {
        this.lastDynamicId = lastDynamicId;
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

    /**
     * JSONException reaches the caller.
     */
    public String toJsonString() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("company_id", enterpriseId);
        jsonObject.put("custom_id", customId);
        // The dynamic id goes out under last_notice_id, the same key DynamicListFilter uses for
        // its cursor.
        jsonObject.put("last_notice_id", lastDynamicId);
        jsonObject.put("last_update_time", lastUpdateTime);
        jsonObject.put("page_count", pageCount);
        return jsonObject.toString();
    }

}
