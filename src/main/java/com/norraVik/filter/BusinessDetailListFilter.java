/*
 * Holds the identifiers and paging cursor for lists under one business opportunity and turns them
 * into JSON request bodies for five list kinds: visits, contracts, deliveries, paybacks and
 * dynamics. Each toFilter method writes the same five values and differs only in the key that
 * carries mLastID, so one cursor field serves whichever list is being paged. Unlike the
 * CRMBaseFilter subclasses, it writes company_id itself and never sends priv_flag.
 */
package com.norraVik.filter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessDetailListFilter implements Serializable {

	private int mBusinessID; // 商机ID
	private int mCompanyID; // int , 公司ID
	/**
	 * All five toFilter methods share this field, so a value left over from paging one list is
	 * sent as the cursor of the next list asked for.
	 */
	private int mLastID; // 上一页最后一条记录的ID
	private int mLastUpdateTime; // 上一页最后一条记录的更新时间
	private int mPageCount = 20;

	public BusinessDetailListFilter(){
		
	}

	/**
	 * Sets everything except the page size, which keeps its default of 20.
	 */
	public BusinessDetailListFilter(int businessID, int companyID, int lastID, int lastUpdateTime){
		this.mBusinessID = businessID;
		this.mCompanyID = companyID;
		this.mLastID = lastID;
		this.mLastUpdateTime = lastUpdateTime;
	}

	public int getBusinessID() {
		return mBusinessID;
	}

	public void setBusinessID(int businessID) {
		this.mBusinessID = businessID;
	}

	public int getCompanyID() {
		return mCompanyID;
	}

	public void setCompanyID(int companyID) {
		this.mCompanyID = companyID;
	}

	public void setLastID(int lastID) {
		this.mLastID = lastID;
	}

	public void setLastUpdateTime(int lastUpdateTime) {
		this.mLastUpdateTime = lastUpdateTime;
	}

	public int getPageCount() {
		return mPageCount;
	}

	public void setPageCount(int pageCount) {
		this.mPageCount = pageCount;
	}

	public String toFilterVisitJsonString() {
		/** 商机拜访列表 */
		JSONObject json = new JSONObject();
		// A JSONException is printed and swallowed, so the returned string may lack the keys after
		// the failing put instead of reporting an error to the caller.
		try {
			json.put("oppo_id", mBusinessID);
			json.put("company_id", mCompanyID);
			// Only this key name changes between the five methods: contract, delivery, payback and
			// dynamic use last_contract_id, last_delivery_id, last_payback_id and last_notice_id.
			json.put("last_visit_id", mLastID);
			json.put("last_update_time", mLastUpdateTime);
			json.put("page_count", mPageCount);
		} catch ( JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	
	}
	
	public String toFilterContractJsonString() {
		/** 商机合同列表 */
		JSONObject json = new JSONObject();
		try {
			json.put("oppo_id", mBusinessID);
			json.put("company_id", mCompanyID);
			json.put("last_contract_id", mLastID);
			json.put("last_update_time", mLastUpdateTime);
			json.put("page_count", mPageCount);
		} catch ( JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	
	}
	
	public String toFilterDeliveryJsonString() {
		/** 商机发货列表 */
		JSONObject json = new JSONObject();
		try {
			json.put("oppo_id", mBusinessID);
			json.put("company_id", mCompanyID);
			json.put("last_delivery_id", mLastID);
			json.put("last_update_time", mLastUpdateTime);
			json.put("page_count", mPageCount);
		} catch ( JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	
	}
	
	public String toFilterPayBackJsonString() {
		/** 商机回款列表 */
		JSONObject json = new JSONObject();
		try {
			json.put("oppo_id", mBusinessID);
			json.put("company_id", mCompanyID);
			json.put("last_payback_id", mLastID);
			json.put("last_update_time", mLastUpdateTime);
			json.put("page_count", mPageCount);
		} catch ( JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	
	}
	
	public String toFilterBusinessDynamicString() {
		/** 商机动态列表 */
		JSONObject json = new JSONObject();
		try {
			json.put("oppo_id", mBusinessID);
			json.put("company_id", mCompanyID);
			json.put("last_notice_id", mLastID);
			json.put("last_update_time", mLastUpdateTime);
			json.put("page_count", mPageCount);
		} catch ( JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	
	}

}
