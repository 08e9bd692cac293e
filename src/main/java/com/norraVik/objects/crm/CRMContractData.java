/*
 * Holds one row of a contract list, filled from JSON by setDataByContractListJson; only the id and
 * the update time can also be set directly.
 */
package com.norraVik.objects.crm;

import java.io.Serializable;

import org.json.JSONObject;

public class CRMContractData implements Serializable {
	private int id;//合同ID
	private String contractName;// 合同名字
	private String customName;//客户名字
	private String contractAmount;// 合同总金额
	private int followId;//负责人ID
	private String followName;// 负责人名字
	private String waitPayback;// 待回款
	private int oppoId;//商机ID
	private int updateTime;//最后一条动态的时间

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContractName() {
		return contractName;
	}

	public String getCustomName() {
		return customName;
	}

	public String getContractAmount() {
		return contractAmount;
	}

	public String getWaitPayback() {
		return waitPayback;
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

	public int getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(int updateTime) {
		this.updateTime = updateTime;
	}

	public CRMContractData() {
	}

	/**
	 * optInt and optString give 0 or "" for missing keys instead of throwing, and the amount and
	 * pending payback stay strings exactly as received, so no number parsing happens here.
	 */
	public void setDataByContractListJson(JSONObject mObject) {
		id = mObject.optInt("contract_id");
		contractName = mObject.optString("contract_name");
		customName = mObject.optString("custom_name");
		contractAmount = mObject.optString("contract_amount");
		waitPayback = mObject.optString("wait_payback");
		oppoId = mObject.optInt("oppo_id");
		followId = mObject.optInt("follow_id");
		followName = mObject.optString("follow_name");
		updateTime = mObject.optInt("update_time");
	}
}
