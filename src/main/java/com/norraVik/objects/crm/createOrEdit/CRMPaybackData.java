/*
 * Holds one payback record and converts it between the payback detail response and the request
 * JSON for creating or editing it. setDataFromBusiness fills the fields. The two builders write
 * them back together with ids inherited from CRMCreateOrEditBaseData. The bill flag travels as an
 * integer code that both directions map the same way.
 */
package com.norraVik.objects.crm.createOrEdit;

import Decoder.BASE64Encoder;

import com.norraVik.objects.crm.AttachListData;
import com.norraVik.protocol.CrmDataProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class CRMPaybackData extends CRMCreateOrEditBaseData
{
	private String mName = "";
	private int mDate = 0;
	private String mAmount = "";
	private boolean mIsBill = false;

	private AttachListData mCommonAttach = new AttachListData();

	private String mRemark = "";

	private int mID = 0;

	private int mUpdateTime = 0;
	private CRMBusinessContractData mContractData;

	public CRMPaybackData(int paybackID)
	{
		mID = paybackID;
	}

	public int getID()
	{
		return mID;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String mName)
	{
		this.mName = mName;
	}

	public int getDate()
	{
		return mDate;
	}

	public void setDate(int mDate)
	{
		this.mDate = mDate;
	}

	public String getAmount()
	{
		return mAmount;
	}

	public void setAmount(String mAmount)
	{
		this.mAmount = mAmount;
	}

	public boolean isBill()
	{
		return mIsBill;
	}

	public void setIsBill(boolean mIsBill)
	{
		this.mIsBill = mIsBill;
	}

	public AttachListData getCommonAttach()
	{
		return mCommonAttach;
	}

	public void setCommonAttach(AttachListData mCommonAttach)
	{
		this.mCommonAttach = mCommonAttach;
	}

	public String getRemark()
	{
		return mRemark;
	}

	public void setRemark(String mRemark)
	{
		this.mRemark = mRemark;
	}

	public int getUpdateTime()
	{
		return mUpdateTime;
	}

	public void setUpdateTime(int mUpdateTime)
	{
		this.mUpdateTime = mUpdateTime;
	}

	public CRMBusinessContractData getContractData()
	{
		return mContractData;
	}

	public void setContractData(CRMBusinessContractData contractData)
	{
		mContractData = contractData;
	}

	//解析回款详情
	public void setDataFromBusiness(JSONObject businessDetail)
	{
		mID = businessDetail.optInt("payback_id");
		mName = businessDetail.optString("payback_name");
		mDate = businessDetail.optInt("date");
		mAmount = businessDetail.optString("payback_amount");
		// Only a bill value of 2 becomes true; 1, 0 or a missing key all read as false.
		mIsBill = businessDetail.optInt("bill") == 2;
		// Attachment data is read from pic_url into the existing AttachListData.
		mCommonAttach.setAttachData(businessDetail.optString("pic_url"));
		mRemark = businessDetail.optString("remark");
		mUpdateTime = businessDetail.optInt("update_time");
	}

	//创建回款
	public String toCreateJsonString(BASE64Encoder base64Encoder)
	{
		JSONObject object = new JSONObject();
		try
		{
			object.put("oppo_id", mBusinessID);
			object.put("company_id", mCompanyID);
			object.put("custom_id", mClientID);
			object.put("date", mDate);
			// Only the remark passes through encodeString; the amount is sent as the raw string.
			object.put("remark", CrmDataProtocol.encodeString(mRemark, base64Encoder));
			object.put("payback_amount", mAmount);
			// Writes 2 for true and 1 for false, matching the parse above, so the flag round-trips
			// unchanged.
			object.put("bill", mIsBill ? 2 : 1);
			object.put("pic_url", mCommonAttach.getAttachStr());
		}catch(JSONException e)
		{
			e.printStackTrace();
		}

		return object.toString();
	}

	//编辑回款
	public String toEditJsonString(BASE64Encoder base64Encoder)
	{
		JSONObject object = new JSONObject();
		try
		{

			// The edit request identifies the record by payback_id and, unlike the create request,
			// sends neither oppo_id nor custom_id.
			object.put("payback_id", mID);
			object.put("company_id", mCompanyID);
			object.put("date", mDate);
			object.put("remark", CrmDataProtocol.encodeString(mRemark, base64Encoder));
			object.put("payback_amount", mAmount);
			object.put("bill", mIsBill ? 2 : 1);
			object.put("pic_url", mCommonAttach.getAttachStr());
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		return object.toString();
	}
}
