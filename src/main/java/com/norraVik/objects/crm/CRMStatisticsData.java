/*
 * Parses a statistics response into totals for contracts, returns, new customers and visits, an
 * opportunity rate, and two lists of best sellers and delivery lines. Each list element is a
 * positional JSON array read by a non-static inner class, so every BestStaff and DeliveryInfo
 * keeps a reference to the enclosing object. The constructor logs the raw JSON and some parsed
 * values.
 */
package com.norraVik.objects.crm;

import android.annotation.SuppressLint;

import com.norraVik.misc.Logger2;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class CRMStatisticsData implements Serializable {
    private int contactCount; // 订单总量
    private double contactMoney; // 订单总额
    private double returnMoney; // 回款总额
    private int returnCount; // 回款总量
    private int customAdd; // 新增客户
    private int visitCount; // 拜访总量
    private BestStaff[] bestSales; // 销售明星

    // 商机数据
    private double oppoRate;
    private String unfinishOppo;

    // 送货使用
    private DeliveryInfo[] deliveryInfos;




    public CRMStatisticsData(JSONObject jsonObject) {
        Logger2.wtf("crm~", "CRMStatisticsData,CRMStatisticsData, " + jsonObject.toString());
        contactCount = jsonObject.optInt("contract_count");
        // optDouble without a fallback returns NaN, not 0, for a missing or non-numeric key, so
        // contactMoney and returnMoney can be NaN.
        contactMoney = jsonObject.optDouble("contract_money");
        Logger2.wtf("crm~", "CRMStatisticsData,CRMStatisticsData, " + contactMoney);
        returnMoney = jsonObject.optDouble("return_money");
        returnCount = jsonObject.optInt("return_count");
        customAdd = jsonObject.optInt("custom_add");
        visitCount = jsonObject.optInt("visit_count");
        // Unlike the money totals, these two have explicit fallbacks: 0 and empty text.
        oppoRate = jsonObject.optDouble("oppo_rate", 0);
        unfinishOppo = jsonObject.optString("unfinish_oppo", "");

        JSONArray bestSaleArray = jsonObject.optJSONArray("best_sales");
        // A missing array gives length 0, so bestSales and deliveryInfos end up empty, not null.
        int arrayLength = (null == bestSaleArray ? 0 : bestSaleArray.length());
        bestSales = new BestStaff[arrayLength];
        for (int index = 0; index < arrayLength; index++) {
            // optJSONArray gives null for an element that is not an array; BestStaff then keeps
            // its default values.
            bestSales[index] = new BestStaff(bestSaleArray.optJSONArray(index));
        }

        JSONArray deliveryArray = jsonObject.optJSONArray("delivery_info");
        arrayLength = (null == deliveryArray ? 0 : deliveryArray.length());
        deliveryInfos = new DeliveryInfo[arrayLength];
        Logger2.wtf("crm~", "CRMStatisticsData,CRMStatisticsData, " + arrayLength);
        for (int index = 0; index < arrayLength; index++) {
            deliveryInfos[index] = new DeliveryInfo(deliveryArray.optJSONArray(index));
        }
    }

    public int getContactCount() {
        return contactCount;
    }

    public double getContactMoney() {
        return contactMoney;
    }

    public double getReturnMoney() {
        return returnMoney;
    }

    public int getReturnCount() {
        return returnCount;
    }

    public int getCustomAdd() {
        return customAdd;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public BestStaff[] getBestSales() {
        return bestSales;
    }

    public DeliveryInfo[] getDeliveryInfos() {
        return deliveryInfos;
    }

    @SuppressLint("DefaultLocale")
    public String getOppoRateStr() {
        // Two-decimal percent, e.g. 0.1234 gives "12.34%"; the default locale chooses the decimal
        // mark.
        return String.format("%.2f", (oppoRate * 100)) + "%";
    }

    public String getUnfinishOppo() {
        return unfinishOppo;
    }

    public class BestStaff implements Serializable{
        int id;
        String name;
        int saleMoney;


        /**
         * Expects [id, sale money, name]; a null or shorter array leaves id and saleMoney 0 and
         * name null, and extra elements are ignored.
         */
        BestStaff(JSONArray bestStaffJsonArray) {
            if (null != bestStaffJsonArray && bestStaffJsonArray.length() >= 3) {
                int index = 0;
                id = bestStaffJsonArray.optInt(index++);
                saleMoney = bestStaffJsonArray.optInt(index++);
                name = bestStaffJsonArray.optString(index);
            }
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getSaleMoney() {
            return saleMoney;
        }
    }

    public class DeliveryInfo implements Serializable{

        String name;
        String count;

        /**
         * Expects [name, count], both read as strings; a null or shorter array leaves both null.
         */
        DeliveryInfo(JSONArray jsonArray) {
            if (null != jsonArray && jsonArray.length() >= 2) {
                name = jsonArray.optString(0);
                count = jsonArray.optString(1);
                Logger2.wtf("crm~", "DeliveryInfo,DeliveryInfo, " + name + " , " + count);
            }
        }

        public String getName() {
            return name;
        }

        public String getCount() {
            return count;
        }
    }

}
