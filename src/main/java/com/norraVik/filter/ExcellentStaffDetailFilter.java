/*
 * Builds the request for one staff member's detail from the enterprise id, a time range and the
 * staff id, which goes out as query_id. A JSONException is printed and the partly filled object is
 * returned.
 */
package com.norraVik.filter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ExcellentStaffDetailFilter implements Serializable{

	/* 选择时间 1本月，3最近三个月，12今年 */
	private int selectTime = 1;
	private int enterpriseId;
	private int staffId;
	
	public int getSelectTime() {
		return selectTime;
	}
	
	/** 返回时间是否有变化 */
	public boolean setSelectTime(int selectTime) {
		// For example, from the default 1, setting 3 returns true and setting 3 again returns
		// false; the new value is stored in both cases.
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
	public int getStaffId() {
		return staffId;
	}
	public void setStaffId(int staffId) {
		this.staffId = staffId;
	}
	
	public String toJsonString() {
		JSONObject json = new JSONObject();
		
		try {
			json.put("company_id", enterpriseId);
			json.put("select_time", selectTime);
			json.put("query_id", staffId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}
}
