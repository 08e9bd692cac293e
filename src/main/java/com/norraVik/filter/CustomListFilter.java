/*
 * Builds the customer list request from a privilege flag, three list filters, the responsible
 * person, a paging cursor and the sort direction. It is a standalone bean, not a CRMBaseFilter, so
 * it writes company_id and priv_flag itself; toJsonString puts all ten keys on every call and lets
 * JSONException reach the caller. isDefaultFilter tells whether any of the three list filters is
 * set.
 */
package com.norraVik.filter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomListFilter implements Serializable {

    /**
     * Starts at -1 and is sent as priv_flag unchanged, so callers that never call setPrivilegeFlag
     * send -1.
     */
    private int privilegeFlag = -1; // 客户查看权限, 不在列表筛选中设置

    private int customScope = 0; // 客户所在地 0不筛选 其他按照地区筛选
    private int customLabel = 0;
    private int customState = 0; // 客户状态 1潜在客户 2合作客户 3流失客户

    private int enterpriseId;
    /**
     * 0 is sent as charge_id when no responsible person has been set.
     */
    private int chargeId = 0; // 负责人
    private int lastCustomId;
    private int lastCustomUpdateTime;
    private int pageCount = 20;
    private boolean isAscending; // 是否反选 1是

    /**
     * 客户类型
     **/
    public static final int TYPE_ALL = 0;
    public static final int TYPE_MY = 1;
    public static final int TYPE_PUBLIC = 2;
    public static final int TYPE_PRE_ALLOCATION = 3;

    public void setPrivilegeFlag(int privilegeFlag) {
        this.privilegeFlag = privilegeFlag;
    }

    public int getPrivilegeFlag() {
        return privilegeFlag;
    }

    public int getCustomScope() {
        return customScope;
    }

    public void setCustomScope(int customScope) {
        this.customScope = customScope;
    }

    public int getCustomLabel() {
        return customLabel;
    }

    public void setCustomLabel(int customLabel) {
        this.customLabel = customLabel;
    }

    public int getCustomState() {
        return customState;
    }

    public void setCustomState(int customState) {
        this.customState = customState;
    }

    /**
     * Only scope, label and state count: a non-zero chargeId, a non-zero cursor or ascending order
     * still leave this true. For example, scope 0, label 0 and state 2 give false.
     */
    public boolean isDefaultFilter() {
        return ((0 == customScope) && (0 == customLabel) && (0 == customState));
    }

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(int enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public int getChargeId() {
        return chargeId;
    }

    public void setChargeId(int chargeId) {
        this.chargeId = chargeId;
    }

    public void setLastCustomId(int lastCustomId) {
        this.lastCustomId = lastCustomId;
    }

    public void setLastCustomUpdateTime(int lastCustomUpdateTime) {
        this.lastCustomUpdateTime = lastCustomUpdateTime;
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

    public void setAscending(boolean isAscending) {
        this.isAscending = isAscending;
    }

    public String toJsonString() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("priv_flag", privilegeFlag);
        jsonObject.put("custom_scope", customScope);
        jsonObject.put("custom_label", customLabel);
        jsonObject.put("custom_state", customState);
        jsonObject.put("company_id", enterpriseId);
        jsonObject.put("charge_id", chargeId);
        jsonObject.put("last_custom_id", lastCustomId);
        // The field is lastCustomUpdateTime, but the key is last_update_time.
        jsonObject.put("last_update_time", lastCustomUpdateTime);
        jsonObject.put("page_count", pageCount);
        // true is sent as 1 and false as 0.
        jsonObject.put("reverse", isAscending ? 1 : 0);
        return jsonObject.toString();
    }

}
