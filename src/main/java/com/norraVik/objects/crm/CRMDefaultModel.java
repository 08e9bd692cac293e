/*
 * Holds field settings for six CRM forms, each a HashList from field key to CRMModelFiled with a
 * display flag and a must-input flag. setDataByJson reads the sections under keys "1" to "6" into
 * the customer, business, visit record, contract, delivery and payback lists and stores the
 * delivery switch. setModelJson only appends, and clear() empties all six lists.
 */
package com.norraVik.objects.crm;

import com.norraVik.misc.HashList;
import com.norraVik.objects.crm.createOrEdit.CRMModelFiled;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CRM默认模型
 */
public class CRMDefaultModel implements Serializable {
	private HashList<String, CRMModelFiled> mCustomFiledList = new HashList<>();
	private HashList<String, CRMModelFiled> mPayBackFiledList = new HashList<>();
	private HashList<String, CRMModelFiled> mBusinessFiledList = new HashList<>();
	private HashList<String, CRMModelFiled> mContractFiledList = new HashList<>();
	private HashList<String, CRMModelFiled> mDeliveryFiledList = new HashList<>();
	private HashList<String, CRMModelFiled> mVisitRecordFiledList = new HashList<>();
	/**
	 * True by default; setDataByJson makes it true only for the value 1 and leaves it untouched
	 * when the JSON is null.
	 */
	private boolean mDeliverySwitch = true;

	public CRMDefaultModel() {

	}

	/**
	 * A null object changes nothing, and a missing section yields null, which setModelJson skips.
	 */
	public void setDataByJson(JSONObject mObject, int mDeliverySwitchStr) throws JSONException {
		if (mObject != null) {
			mDeliverySwitch = mDeliverySwitchStr == 1 ? true : false;
			setModelJson(mCustomFiledList, mObject.optJSONObject("1"));//客户信息
			setModelJson(mBusinessFiledList, mObject.optJSONObject("2"));//商机信息
			setModelJson(mVisitRecordFiledList, mObject.optJSONObject("3"));//拜访记录
			setModelJson(mContractFiledList, mObject.optJSONObject("4"));//合同
			setModelJson(mDeliveryFiledList, mObject.optJSONObject("5"));//交付
			setModelJson(mPayBackFiledList, mObject.optJSONObject("6"));//回款
		}
	}

	/**
	 * Each key maps to an array [display, mustInput]; a flag is true when its value is 0 or 1, and
	 * optInt turns a missing element into 0, so it counts as true. Example: [1, 0] gives display
	 * and must-input both true, while [2, 1] gives display false and must-input true.
	 */
	private void setModelJson(HashList<String, CRMModelFiled> mModelFiledList, JSONObject mObject) {
		if (mObject == null) {
			return;
		}
		Iterator<String> keysItr = mObject.keys();
		if (keysItr == null) {
			return;
		}
		while (keysItr.hasNext()) {
			String key = keysItr.next();
			JSONArray mArray = mObject.optJSONArray(key);
			int mDisplay = mArray.optInt(0);//是否显示
			int mInput = mArray.optInt(1);//是否必填

			CRMModelFiled mModelFiled = new CRMModelFiled(key);
			mModelFiled.setIsDisplay(mDisplay == 0 | mDisplay == 1);
			mModelFiled.setIsMustInput(mInput == 0 | mInput == 1);
			mModelFiledList.append(key, mModelFiled);
		}
	}

	public boolean getDeliverySwitch() {
		return mDeliverySwitch;
	}

	public HashList<String, CRMModelFiled> getCustomFiledList() {
		return mCustomFiledList;
	}

	public HashList<String, CRMModelFiled> getBusinessFiledList() {
		return mBusinessFiledList;
	}

	public HashList<String, CRMModelFiled> getVisitRecordFiledList() {
		return mVisitRecordFiledList;
	}

	public HashList<String, CRMModelFiled> getContractFiledList() {
		return mContractFiledList;
	}

	public HashList<String, CRMModelFiled> getDeliveryFiledList() {
		return mDeliveryFiledList;
	}

	public HashList<String, CRMModelFiled> getPayBackFiledList() {
		return mPayBackFiledList;
	}

	public void clear() {
		mCustomFiledList.clear();
		mPayBackFiledList.clear();
		mBusinessFiledList.clear();
		mContractFiledList.clear();
		mDeliveryFiledList.clear();
		mVisitRecordFiledList.clear();
	}
}
