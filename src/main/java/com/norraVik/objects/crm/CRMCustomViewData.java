/*
 * Customer detail model: built with an id, where ID_CREATE marks a customer not yet created;
 * filled from one of three JSON shapes or copied from another instance with the same id; and
 * written back as JSON for create and edit requests, with text fields passed through
 * CrmDataProtocol.encodeString. mIsRequest and mIsInit track loading: setRequest marks a request
 * as sent, a successful setData marks the data as initialized, and setNotRequestAndInit clears
 * both. Each JSON setter fills a different set of fields and leaves the others as they were.
 */
package com.norraVik.objects.crm;

import Decoder.BASE64Encoder;

import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.objects.SimpleAddressData;
import com.norraVik.protocol.CrmDataProtocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户详情数据
 */
public class CRMCustomViewData implements Serializable {
	/**
	 * setId only changes an id that still equals this value.
	 */
	public static final int ID_CREATE = -1;// id为负值，表示为新创建客户
	private static final int LABEL_DEFAULT = 0;// 客户级标签，默认为0

	private int mId;// 客户ID
	private int mEnterpriseId;//企业关联id
	private int mCustomLabel;//客户级标签
	private int mChargeId;// 负责人ID
	private int mUpdateTime;// 最近一个动态
	private int mCustomState;// 客户状态。0正常状态，2已作废
	private boolean mIsInit;// 是否初始化了数据。
	private boolean mIsRequest;// 是否已经请求了数据。
	private String mChargeName;// 负责人名字
	/**
	 * Starts empty rather than null until one of the JSON setters or setData replaces it.
	 */
	private String mCustomName = "";// 客户名字
	private String mCustomRemark;// 备注名称
	private String mContactName;// 联系人
	private String mContactPhone;// 联系电话
	/**
	 * Created in the constructor and only changed through its own setters afterwards, so
	 * getAddress returns the same instance for this object's whole life.
	 */
	private SimpleAddressData mAddressData;// 地址数据

	public CRMCustomViewData(int id) {
		this.mId = id;

		this.mChargeId = 0;
		this.mCustomState = 0;

		mAddressData = new SimpleAddressData();
	}

	/**
	 * 设置id，如果id是-1，则为新建状态，那么需要通过此方法修改id
	 *
	 * @param customId
	 */
	public void setId(int customId) {
		// Example: an object built with -1 takes 42 here; a later setId(7) is ignored because the
		// id is no longer -1.
		if (this.mId == ID_CREATE) {
			this.mId = customId;
		}
	}

	public int getId() {
		return mId;
	}

	public int getEnterpriseId() {
		return mEnterpriseId;
	}

	public void setEnterpriseId(int mEnterpriseId) {
		this.mEnterpriseId = mEnterpriseId;
	}

	public int getCustomLabel() {
		return mCustomLabel;
	}

	public void setCustomLabel(int mCustomLabel) {
		this.mCustomLabel = mCustomLabel;
	}

	public int getChargeId() {
		return mChargeId;
	}

	public void setChargeId(int chargeId) {
		this.mChargeId = chargeId;
	}

	public String getCustomRemark() {
		return mCustomRemark;
	}

	public void setCustomRemark(String customRemark) {
		this.mCustomRemark = customRemark;
	}

	public String getCustomName() {
		return mCustomName;
	}

	public void setCustomName(String mCustomName) {
		this.mCustomName = mCustomName;
	}

	/**
	 * 获取客户名称信息，包含客户作废信息
	 *
	 * @return 形如：客户名称(已作废)          需要时名字超过20个字，则隐藏超出部分
	 */
	public String getCustomNameForShow(boolean needEllipsize) {
		// The name is cut to 20 before the suffix is added, so the suffix itself is never cut,
		// e.g. state 2 and name "ABC" give "ABC(已作废)".
		String shortName = this.mCustomName;
		if (needEllipsize) {
			shortName = StringUtils.ellipsize(shortName, 20);
		}
		return mCustomState == 2 ?
				shortName + "(已作废)" : shortName;
	}


	public String getContactPhone() {
		return mContactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.mContactPhone = contactPhone;
	}

	public String getContactName() {
		return mContactName;
	}

	public void setContactName(String contactName) {
		this.mContactName = contactName;
	}

	public SimpleAddressData getAddress() {
		return mAddressData;
	}

	public String getChargeName() {
		return mChargeName;
	}

	public void setChargeName(String mChargeName) {
		this.mChargeName = mChargeName;
	}

	public int getUpdateTime() {
		return mUpdateTime;
	}

	public void setUpdateTime(int mUpdateTime) {
		this.mUpdateTime = mUpdateTime;
	}

	public int getCustomState() {
		return mCustomState;
	}

	public void setCustomState(int mCustomState) {
		this.mCustomState = mCustomState;
	}

	public boolean isInit() {
		return mIsInit;
	}

	/**
	 * 设置还未获取到数据以及还未初始化数据
	 */
	public void setNotRequestAndInit(){
		mIsRequest = false;
		mIsInit = false;
	}

	public boolean isRequest() {
		return mIsRequest;
	}

	public void setRequest() {
		this.mIsRequest = true;
	}

	public void setData(CRMCustomViewData mCustomData) {
		// Copies only when the ids match; a null or different customer logs an error and leaves
		// every field, including mIsInit, unchanged. The address is copied into the existing
		// instance, and mIsRequest is left alone.
		if (mCustomData != null && this.mId == mCustomData.getId()) {
			this.mCustomName = mCustomData.getCustomName();
			this.mEnterpriseId = mCustomData.getEnterpriseId();
			this.mCustomLabel = mCustomData.getCustomLabel();
			this.mAddressData.setAddressData(mCustomData.getAddress());
			this.mChargeId = mCustomData.getChargeId();
			this.mContactName = mCustomData.getContactName();
			this.mContactPhone = mCustomData.getContactPhone();
			this.mCustomRemark = mCustomData.getCustomRemark();
			this.mChargeName = mCustomData.getChargeName();
			this.mUpdateTime = mCustomData.getUpdateTime();
			this.mCustomState = mCustomData.getCustomState();
			this.mIsInit = true;
		} else {
			Logger2.error("crm~", "CRMCustomViewData,setData, not same data");
		}
	}

	/**
	 * 格式化创建、编辑参数，用于发送到服务器端
	 *
	 * @return
	 * @throws JSONException
	 */
	public String toJsonStringForCreateEdit(BASE64Encoder encoder) throws JSONException {
		// Ids and label go in as numbers; text fields pass through encodeString with the given
		// encoder, except tele, which is sent as stored. org.json drops a key whose value is null,
		// so a null phone leaves tele out.
		JSONObject mJsonObject = new JSONObject();

		//基础信息
		/** 客户ID*/
		mJsonObject.put("custom_id", mId);
		/** 企业关联ID*/
		mJsonObject.put("company_id", mEnterpriseId);
		/** 客户名称*/
		mJsonObject.put("custom_name", CrmDataProtocol.encodeString(mCustomName, encoder));
		/** 客户级标签*/
		mJsonObject.put("custom_label", mCustomLabel);
		/** 省名字*/
		mJsonObject.put("province", CrmDataProtocol.encodeString(mAddressData.getProvince(), encoder));
		/** 市名字*/
		mJsonObject.put("city", CrmDataProtocol.encodeString(mAddressData.getCity(), encoder));
		/** 区名字*/
		mJsonObject.put("locality", CrmDataProtocol.encodeString(mAddressData.getLocality(), encoder));
		/** 街道地址*/
		mJsonObject.put("street", CrmDataProtocol.encodeString(mAddressData.getDetailAddress(), encoder));
		/** 负责人ID*/
		mJsonObject.put("charge_id", mChargeId);
		/** 联系人名字*/
		mJsonObject.put("contact_name", CrmDataProtocol.encodeString(mContactName, encoder));
		/** 联系方式*/
		mJsonObject.put("tele", mContactPhone);
		//补充说明
		mJsonObject.put("remark", CrmDataProtocol.encodeString(mCustomRemark, encoder));
		return mJsonObject.toString();
	}


	/**
	 * List rows set only name, city, label, contact, charge, state and time; province, locality,
	 * street and remark keep their earlier values. A missing charge_id becomes -1 here.
	 */
	public void setDataByCustomListJson(JSONObject mJSONObject) {
		mCustomName = mJSONObject.optString("custom_name");
		mAddressData.setCity(mJSONObject.optString("city", ""));//市名
		mCustomLabel = mJSONObject.optInt("custom_label", LABEL_DEFAULT);
		mContactPhone = mJSONObject.optString("tele", "");
		mContactName = mJSONObject.optString("contact_name", "");
		mChargeId = mJSONObject.optInt("charge_id", -1);
		mChargeName = mJSONObject.optString("charge_name", "");
		mCustomState = mJSONObject.optInt("custom_state");
		mUpdateTime = mJSONObject.optInt("update_time", 0);
	}

	/**
	 * Fills every address part and the remark as well; a missing update_time gives 0.
	 */
	public void setDataByCustomDataJson(JSONObject mJSONObject) {
		mCustomName = mJSONObject.optString("custom_name");
		mCustomLabel = mJSONObject.optInt("custom_label", LABEL_DEFAULT);

		mChargeId = mJSONObject.optInt("charge_id", -1);
		mChargeName = mJSONObject.optString("charge_name", "");

		mAddressData.setProvince(mJSONObject.optString("province", ""));//省名
		mAddressData.setCity(mJSONObject.optString("city", ""));//市名
		mAddressData.setLocality(mJSONObject.optString("locality", ""));//县区名
		mAddressData.setDetailAddress(mJSONObject.optString("street", ""));//街道名字
		//联系人
		mContactName = mJSONObject.optString("contact_name", "");
		mContactPhone = mJSONObject.optString("tele", "");

		//备注说明
		mCustomRemark = mJSONObject.optString("remark", "");

		mCustomState = mJSONObject.optInt("custom_state");
		mUpdateTime = mJSONObject.optInt("update_time");
	}

	/**
	 * Sets only name, charge and state; a missing charge_id gives 0 here instead of the -1 used by
	 * the other two setters.
	 */
	public void setDataByBusinessDataJson(JSONObject mJSONObject) {
		mCustomName = mJSONObject.optString("custom_name");
		mChargeId = mJSONObject.optInt("charge_id");
		mChargeName = mJSONObject.optString("charge_name");
		mCustomState = mJSONObject.optInt("custom_state");
	}
}
