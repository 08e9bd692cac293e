/*
 * Holds the ranking type and time range for the excellent-staff list, serializes them with the
 * enterprise id, and derives one int key for each type and time pair. The set methods return
 * whether the stored value changed, and getKey combines the current pair into one number.
 */
package com.norraVik.filter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/** 优秀员工榜筛选 */
public class ExcellentStaffFilter implements Serializable{

	/** 签约额 */
	public static final int SELECT_TYPE_CONTRACT_MONEY = 1;
	/** 回款额 */
	public static final int SELECT_TYPE_RETURN_MONEY = 2;
	/** 拜访次数 */
	public static final int SELECT_TYPE_VISIT_COUNT = 3;
	/** 拥有客户 */
	public static final int SELECT_TYPE_CUSTOM_COUNT = 4;
	
	private int selectType = SELECT_TYPE_CONTRACT_MONEY;
	/**
	 * Starts at 3, while ExcellentStaffDetailFilter starts at 1.
	 */
	private int selectTime = 3;
	private int enterpriseId;
	
	public int getSelectType() {
		return selectType;
	}
	
	/** 返回类型是否有变化 */
	public boolean setSelectType(int selectType) {
		boolean isChange = this.selectType != selectType;
		this.selectType = selectType;
		return isChange;
	}
	
	public int getSelectTime() {
		return selectTime;
	}
	
	/** 返回时间是否有变化 */
	public boolean setSelectTime(int selectTime) {
		boolean isChange = this.selectTime != selectTime;
		this.selectTime = selectTime;
		return isChange;
	}
	public int getEnterpriseId() {
		return enterpriseId;
	}
	public void setEnterpriseId(int enterpriseId) {
		this.enterpriseId = enterpriseId;
	}
	
	public String toJsonString() {
		JSONObject json = new JSONObject();
		
		try {
			json.put("company_id", enterpriseId);
			json.put("select_time", selectTime);
			json.put("select_type", selectType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}
	
	public int getKey() {
		return ExcellentStaffFilter.getKey(selectTime, selectType);
	}
	
	public static int getKey(int selectTime, int selectType) {
		// For example, time 12 and type 4 give 1204, and the defaults 3 and 1 give 301; pairs stay
		// distinct while selectType is between 0 and 99.
		return selectTime * 100 + selectType;
	}
}
