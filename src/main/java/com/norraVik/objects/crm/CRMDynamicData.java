/*
 * Holds one CRM activity entry whose id is fixed at construction. setDynamicData fills a detail
 * entry from "content", and setDynamicByList fills a list row from "content_str", adding the type,
 * the customer and opportunity ids from ext_arg, and the resign flag.
 */
package com.norraVik.objects.crm;

import java.io.Serializable;

import org.json.JSONObject;

public class CRMDynamicData implements Serializable {
	private String mContent = "";//动态内容
	private int mUpdateTime = 0;//动态时间
	private int mUserID = 0;//动态发起者帐号ID
	private int mDynamicID = 0;// 客户动态id
	private String mUserName = "";// 动态发起者姓名
	private int mType = 0;// 动态类型
	private int mCustomID = 0;//客户ID
	private int mBusinessID = 0;//商机ID
	private int mResign = 0;//是否是离职人员，0非离职，1离职


	public CRMDynamicData(int mDynamicID) {
		this.mDynamicID = mDynamicID;
	}

	public int getUserID() {
		return mUserID;
	}

	public int getDynamicID() {
		return mDynamicID;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getContent() {
		return mContent;
	}

	public int getUpdateTime() {
		return mUpdateTime;
	}

	public int getType() {
		return mType;
	}

	public int getCustomID() {
		return mCustomID;
	}

	public int getBusinessID() {
		return mBusinessID;
	}

	public int getResign() {
		return mResign;
	}

	/**
	 * Sets only author, content and time; type, customer id, business id and resign keep their
	 * earlier values.
	 */
	public void setDynamicData(JSONObject mJSONObject){
		mUserID = mJSONObject.optInt("uid");
		mUserName = mJSONObject.optString("name");
		mContent = mJSONObject.optString("content");
		mUpdateTime = mJSONObject.optInt("update_time");
		mJSONObject.optInt("ext_arg");
	}

	/**
	 * Content comes from content_str here rather than content, and the customer and opportunity
	 * ids are read from the nested ext_arg object.
	 */
	public void setDynamicByList(JSONObject mJSONObject){
		mUserID = mJSONObject.optInt("uid");
		mUserName = mJSONObject.optString("name");
		mContent = mJSONObject.optString("content_str");
		mUpdateTime = mJSONObject.optInt("update_time");
		mType = mJSONObject.optInt("notice_type");

		JSONObject mExtArg = mJSONObject.optJSONObject("ext_arg");
		mCustomID = mExtArg.optInt("custom_id");
		mBusinessID = mExtArg.optInt("oppo_id");

		mResign = mJSONObject.optInt("resign");
	}


}
