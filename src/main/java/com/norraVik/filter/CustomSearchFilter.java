/*
 * Builds the customer search request: the company and privilege ids, the search text passed
 * through CrmDataProtocol.encodeString with the caller's encoder, and a paging cursor of last
 * customer id and update time. It is standalone, not a CRMBaseFilter, so its only toJsonString
 * takes the encoder as an argument and lets JSONException reach the caller.
 */
package com.norraVik.filter;

import Decoder.BASE64Encoder;

import com.norraVik.protocol.CrmDataProtocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomSearchFilter implements Serializable {

    /**
     * Defaults to 0, unlike CustomListFilter's privilegeFlag, which starts at -1.
     */
    private int privilegeFlag;
    private int enterpriseId;
    private String searchStr;
    private int lastCustomId;
    private int lastCustomUpdateTime;
    private int pageCount = 20;

    public int getPrivilegeFlag() {
        return privilegeFlag;
    }

    public void setPrivilegeFlag(int privilegeFlag) {
        this.privilegeFlag = privilegeFlag;
    }

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(int enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public int getLastCustomId() {
        return lastCustomId;
    }

    public void setLastCustomId(int lastCustomId) {
        this.lastCustomId = lastCustomId;
    }

    public int getLastCustomUpdateTime() {
        return lastCustomUpdateTime;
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

    public String getSearchStr() {
        return searchStr;
    }

    public void setSearchStr(String searchStr) {
        this.searchStr = searchStr;
    }


    public String toJsonString(BASE64Encoder encoder) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("company_id", enterpriseId);
        jsonObject.put("priv_flag", privilegeFlag);

        // search_str is written on every call, even when searchStr is null or empty, unlike
        // ContractListFilter and DeliveryListFilter, which leave the key out in those cases.
        jsonObject.put("search_str", CrmDataProtocol.encodeString(searchStr, encoder));
        jsonObject.put("last_custom_id", lastCustomId);
        jsonObject.put("last_update_time", lastCustomUpdateTime);
        jsonObject.put("page_count", pageCount);
        return jsonObject.toString();
    }
}
