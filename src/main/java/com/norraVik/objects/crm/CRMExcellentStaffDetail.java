/*
 * Holds one staff member's target and four figures for one time type, identified by the id and
 * type pair that getKey joins into a string. Figures come either from a JSON object or by copying
 * another detail with the same id; both routes set the initialised flag that CRMExcellentStaff
 * reads. getCurrentData picks one figure by ranking type for rank comparison.
 */
package com.norraVik.objects.crm;

import com.norraVik.misc.Logger2;

import java.io.Serializable;

import org.json.JSONObject;

public class CRMExcellentStaffDetail implements Serializable {
    private int id;
    private int timeType;
    private boolean isInitAllData;

    private int targetMoney; // 目标金额

    // 金额
    private int contractMoney; // 金额
    private int returnMoney; // 回款额

    // 拜访
    private int visitCount; // 拜访次数

    // 新增客户
    private int customCount; // 新增客户数



    public CRMExcellentStaffDetail(int id, int timeType) {
        this.id = id;
        this.timeType = timeType;
    }

    public String getKey() {
        return CRMExcellentStaffDetail.getKey(id, timeType);
    }

    /**
     * Joins id and type with '&', e.g. id 12 and type 3 give "12&3".
     */
    public static String getKey(int id, int timeType) {
        return id + "&" + timeType;
    }

    public int getId() {
        return this.id;
    }

    public int getTimeType() {
        return this.timeType;
    }

    public int getTargetMoney() {
        return this.targetMoney;
    }

    /**
     * Gives 1 in place of a zero target, so the result can be used as a divisor without a zero
     * check.
     */
    public int getTargetMoneyWithoutZero() {
        return targetMoney == 0 ? 1 : targetMoney;
    }

    public int getContractMoney() {
        return contractMoney;
    }

    public void setContractMoney(int contractMoney) {
        this.contractMoney = contractMoney;
    }

    public int getReturnMoney() {
        return returnMoney;
    }

    public void setReturnMoney(int returnMoney) {
        this.returnMoney = returnMoney;
    }

    /**
     * Truncated whole percent of contract money against target: 750 of 1000 gives "75%", 1500 of
     * 1000 gives "150%", so it is not capped. With no target, any nonzero contract money reads as
     * "100%".
     */
    public String getTargetFinishedPercent() {
        if (targetMoney == 0) {
            return contractMoney == 0 ? "0%" : "100%";
        } else {
            return (int) ((float) contractMoney * 100 / targetMoney) + "%";
        }
    }

    public int getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public int getCustomCount() {
        return customCount;
    }

    public void setCustomCount(int customCount) {
        this.customCount = customCount;
    }

    /**
     * Returns the metric chosen by the ranking's type, using the same numbering as CRMExcellentStaff. An
     * unknown type gives 0.
     */
    public int getCurrentData(int type) {
        int currentData = 0;

        switch (type) {
            case 1: {
                currentData = getContractMoney();
                break;
            }
            case 2: {
                currentData = getReturnMoney();
                break;
            }
            case 3: {
                currentData = getVisitCount();
                break;
            }
            case 4: {
                currentData = getCustomCount();
                break;
            }
        }

        return currentData;
    }

    public boolean isInitAllData() {
        return isInitAllData;
    }

    public void setInitAllData(boolean initAllData) {
        isInitAllData = initAllData;
    }

    /**
     * Only a detail with the same id is copied; on a mismatch the error is logged and neither the
     * figures nor the initialised flag change. timeType is not copied.
     */
    public void setStaffDetail(CRMExcellentStaffDetail staffDetail) {

        if (this.id != staffDetail.getId()) {
            Logger2.error("crm~", "CRMExcellentStaffDetail,setStaffDetail, id error");
            return;
        }

        this.targetMoney = staffDetail.getTargetMoney();
        this.contractMoney = staffDetail.getContractMoney();
        this.returnMoney = staffDetail.getReturnMoney();
        this.visitCount = staffDetail.getVisitCount();
        this.customCount = staffDetail.getCustomCount();
        this.isInitAllData = true;
    }

    /**
     * optInt gives 0 for a missing or unparseable key, so absent figures become 0 while the detail
     * is still marked initialised.
     */
    public void setDataByStaffDetailJson(JSONObject jsonObject) {
        this.targetMoney = jsonObject.optInt("target_money");
        this.contractMoney = jsonObject.optInt("contract_money");
        this.returnMoney = jsonObject.optInt("return_money");
        this.visitCount = jsonObject.optInt("visit_count");
        this.customCount = jsonObject.optInt("custom_count");
        this.isInitAllData = true;
    }
}
