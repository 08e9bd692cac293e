/*
 * Parses one payment-return record from a JSON object; after construction only the date can be
 * changed. Missing keys become 0 or an empty string, so a missing key leaves no String field null.
 */
package com.norraVik.objects.crm;

import java.io.Serializable;

import org.json.JSONObject;

public class CRMPaymentData implements Serializable {
    private int id;
    private String paybackName; // 回款单名称
    private String customName; // 客户名称
    /**
     * Kept as the text received; no numeric parsing is done.
     */
    private String paybackAmount; // 回款金额

    private boolean isBill; // 开发票

    // 跟进详情
    private int oppoId;
    private int followId;
    private String followName;
    private int date;

    public CRMPaymentData(JSONObject jsonObject) {
        this.id = jsonObject.optInt("payback_id");

        this.paybackName = jsonObject.optString("payback_name");
        this.customName = jsonObject.optString("custom_name");
        this.paybackAmount = jsonObject.optString("payback_amount");

        // Only a bill value of 2 counts as invoiced; a missing key reads as 0 and so as false.
        this.isBill = jsonObject.optInt("bill") == 2;

        this.oppoId = jsonObject.optInt("oppo_id");
        this.followId = jsonObject.optInt("follow_id");
        this.followName = jsonObject.optString("follow_name");
        this.date = jsonObject.optInt("date");
    }

    public int getId() {
        return id;
    }

    public String getCustomName() {
        return customName;
    }

    public String getPaybackName() {
        return paybackName;
    }

    public String getPaybackAmount() {
        return paybackAmount;
    }

    public boolean isBill() {
        return isBill;
    }

    public int getOppoId() {
        return oppoId;
    }

    public int getFollowId() {
        return followId;
    }

    public String getFollowName() {
        return followName;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }
}
