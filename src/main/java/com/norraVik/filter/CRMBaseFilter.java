/*
 * Base for filters that serialize into one JSON object: toJsonString writes company_id and
 * priv_flag, then hands the same object to the subclass's setJsonData to add its own keys. Both
 * entry points are final, so every subclass keeps this order, and the no-argument form passes a
 * null encoder.
 */
package com.norraVik.filter;

import Decoder.BASE64Encoder;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CRMBaseFilter implements Serializable {

    private int enterpriseId;
    private int privFlag; // 客户查看权限

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(int enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public int getPrivFlag() {
        return privFlag;
    }

    public void setPrivFlag(int privFlag) {
        this.privFlag = privFlag;
    }

    public final String toJsonString() {
        return toJsonString(null);
    }

    public final String toJsonString(BASE64Encoder encoder) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("company_id", enterpriseId);
            jsonObject.put("priv_flag", privFlag);
            // A subclass that puts company_id or priv_flag again replaces the value written above.
            setJsonData(jsonObject, encoder);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    protected abstract void setJsonData(JSONObject jsonObject, BASE64Encoder encoder) throws JSONException;
}
