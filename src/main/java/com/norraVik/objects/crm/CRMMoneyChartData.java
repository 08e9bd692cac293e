/*
 * Holds one point of a money chart, keyed by a year or a year-month string, with a money total and
 * a count. A point is either made empty from a key, using the key as its label, or parsed from
 * JSON, using the month as its label. addMoneyChartData adds another point's count and money into
 * this one.
 */
package com.norraVik.objects.crm;

import java.io.Serializable;

import org.json.JSONObject;

public class CRMMoneyChartData implements Serializable {
    private String key; // 年 或者 年-月
    private int year;
    private int month;
    private int num;
    private int money;

    private String showStr;

    public CRMMoneyChartData(String key) {
        this.key = key;
        this.showStr = key;
    }

    /**
     * The key is split on '-': the first part is the year and an optional second part the month. A
     * year-only key leaves month 0 and labels the point "0月"; if a part fails to parse, showStr
     * stays null and a year parsed before the failure is kept.
     */
    public CRMMoneyChartData(String key, JSONObject jsonObject) {
        this.key = key;
        String[] keyArray = key.split("-");
        try {
            year = Integer.valueOf(keyArray[0]);

            if (keyArray.length > 1) {
                month = Integer.valueOf(keyArray[1]);
            }

            showStr = month + "月";
        } catch (Exception e) {
            // 时间 string 转 int 解析出错
        }

        // A missing money or num becomes 0.
        this.money = jsonObject.optInt("money", 0);
        this.num = jsonObject.optInt("num", 0);
    }

    public String getKey() {
        return key;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getNum() {
        return num;
    }

    public int getMoneyCount() {
        return money;
    }

    public void addMoneyChartData(CRMMoneyChartData moneyChartData) {
        num += moneyChartData.getNum();
        money += moneyChartData.getMoneyCount();
    }

    public String getShowStr() {
        return showStr;
    }

    @Override
    public String toString() {
        return "CRMMoneyChartData{" +
                "key='" + key + '\'' +
                ", year=" + year +
                ", month=" + month +
                ", num=" + num +
                ", money=" + money +
                ", showStr='" + showStr + '\'' +
                '}';
    }
}
