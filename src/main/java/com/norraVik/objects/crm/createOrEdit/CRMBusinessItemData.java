/*
 * Holds one business opportunity's fields and moves them between several server responses and the
 * request JSON used to create, edit or fetch it. Three parsers read the customer's business list,
 * the general business list and the detail response, each with its own key names. A fourth
 * overload copies from another item plus customer data. Every parser forces the stage to 7 when
 * the switch flag is not 1, which keeps mState tied to mIsBusinessSwitch. The builders combine
 * these fields with the ids inherited from CRMCreateOrEditBaseData.
 */
package com.norraVik.objects.crm.createOrEdit;

import Decoder.BASE64Encoder;

import com.norraVik.objects.crm.AttachListData;
import com.norraVik.objects.crm.CRMCustomViewData;
import com.norraVik.protocol.CrmDataProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class CRMBusinessItemData extends CRMCreateOrEditBaseData
{
	private String mBusinessName = null;    //商机名称
	private String mPredictSaleNum = null;  //预估销售金额
	private String mContractAmount = null;
	private int mState = 0;                 //阶段
	private int mUpdateTime = 0;            //latest update time.
	private int mFollowPersonID = -1;       //负责人ID
	private String mClientName = null;      //客户名称
	private String mFollowPersonName = null;  //负责人名称
	private String mRemark = null;            //备注
	private int mPredictDealTime = 0;         //预计成交时间
	/**
	 * These four counters keep their -1 defaults until setDataByBusinessDetail, the only method
	 * that assigns them; they have no setters.
	 */
	private int mVisitCount = -1;
	private int mContractProductCount = -1;
	private int mDeliveryCount = -1;
	private double mReturnedMoney = -1;
	private boolean mIsBusinessSwitch = false;

	private AttachListData mCommonAttach = new AttachListData();

	/**
	 * Stores the id in the inherited mBusinessID, which the edit and detail builders send as
	 * oppo_id.
	 */
	public CRMBusinessItemData(int businessID)
	{
		mBusinessID = businessID;
	}

	public String getRemark()
	{
		return mRemark;
	}

	public void setRemark(String remark)
	{
		mRemark = remark;
	}

	public String getContractAmount()
	{
		return mContractAmount;
	}

	public void getContractAmount(String contractAmount)
	{
		mContractAmount = contractAmount;
	}

	public AttachListData getCommonAttach()
	{
		return mCommonAttach;
	}

	public void setCommonAttach(AttachListData mCommonAttach)
	{
		this.mCommonAttach = mCommonAttach;
	}

	public String getBusinessName()
	{
		return mBusinessName;
	}

	public void setBusinessName(String mBusinessName)
	{
		this.mBusinessName = mBusinessName;
	}

	public String getClientName()
	{
		return mClientName;
	}

	public void setClientName(String mClientName)
	{
		this.mClientName = mClientName;
	}

	public String getPredictSaleNum()
	{
		return mPredictSaleNum;
	}

	public void setPredictSaleNum(String mPredictSaleNum)
	{
		this.mPredictSaleNum = mPredictSaleNum;
	}

	public int getState()
	{
		return mState;
	}

	public void setState(int mState)
	{
		this.mState = mState;
	}

	public int getUpdateTime()
	{
		return mUpdateTime;
	}

	public void setUpdateTime(int mUpdateTime)
	{
		this.mUpdateTime = mUpdateTime;
	}

	public String getFollowPersonName()
	{
		return mFollowPersonName;
	}

	public void setFollowPersonName(String mFollowPersonName)
	{
		this.mFollowPersonName = mFollowPersonName;
	}

	public int getFollowPersonID()
	{
		return mFollowPersonID;
	}

	public void setFollowPersonID(int mFollowPersonID)
	{
		this.mFollowPersonID = mFollowPersonID;
	}

	public boolean isBusinessSwitch()
	{
		return mIsBusinessSwitch;
	}

	/**
	 * Takes the raw server flag: only 1 becomes true and any other value false. Unlike the
	 * parsers, it leaves mState unchanged.
	 */
	public void setIsBusinessSwitch(int businessSwitch)
	{
		mIsBusinessSwitch = businessSwitch == 1;
	}

	public int getPredictDealTime()
	{
		return mPredictDealTime;
	}

	public void setPredictDealTime(int mPredictDealTime)
	{
		this.mPredictDealTime = mPredictDealTime;
	}

	public int getVisitCount()
	{
		return mVisitCount;
	}


	public int getContractProductCount()
	{
		return mContractProductCount;
	}

	public int getDeliveryCount()
	{
		return mDeliveryCount;
	}

	public double getReturnedMoney()
	{
		return mReturnedMoney;
	}

	//创建商机
	public String toCreateJsonString(BASE64Encoder base64Encoder)
	{
		// Name and remark go through CrmDataProtocol.encodeString, while the sale amount and deal
		// date are sent as they are; no oppo_id is included.
		JSONObject object = new JSONObject();
		try
		{
			object.put("company_id", mCompanyID);
			object.put("custom_id", mClientID);
			object.put("oppo_name", CrmDataProtocol.encodeString(mBusinessName, base64Encoder));
			object.put("follow_id", mFollowPersonID);
			object.put("expect_sale_amount", mPredictSaleNum);
			object.put("expect_deal_date", mPredictDealTime);
			object.put("remark", CrmDataProtocol.encodeString(mRemark, base64Encoder));
			object.put("attachment", mCommonAttach.getAttachStr());
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		return object.toString();
	}

	//编辑商机
	public String toEditJsonString(BASE64Encoder base64Encoder)
	{
		// Unlike the create request, this includes oppo_id and omits custom_id.
		JSONObject object = new JSONObject();
		try
		{
			object.put("oppo_id", mBusinessID);
			object.put("company_id", mCompanyID);
			object.put("oppo_name", CrmDataProtocol.encodeString(mBusinessName, base64Encoder));
			object.put("follow_id", mFollowPersonID);
			object.put("expect_sale_amount", mPredictSaleNum);
			object.put("expect_deal_date", mPredictDealTime);
			object.put("remark", CrmDataProtocol.encodeString(mRemark, base64Encoder));
			object.put("attachment", mCommonAttach.getAttachStr());
			object.put("company_id", mCompanyID);
		}catch(JSONException e)
		{
			e.printStackTrace();
		}

		return object.toString();
	}

	//商机详情请求
	public String toDetailJsonString()
	{
		// Sends only oppo_id and company_id.
		JSONObject object = new JSONObject();

		try
		{
			object.put("oppo_id", mBusinessID);
			object.put("company_id", mCompanyID);
		}catch(JSONException e)
		{
			e.printStackTrace();
		}

		return object.toString();
	}

	//解析客户的商机列表
	public void setDataByCustomBusinessList(JSONObject businessListItem)
	{
		// Missing keys fall back to org.json defaults: 0 for optInt, and an empty string for
		// optString unless a default is given.
		mFollowPersonID = businessListItem.optInt("follow_id");
		mFollowPersonName = businessListItem.optString("follow_name");
		mBusinessName = businessListItem.optString("oppo_name", "");
		mClientName = businessListItem.optString("custom_name");
		mState = businessListItem.optInt("oppo_state");
		mContractAmount = businessListItem.optString("contract_amount");
		// Defaults to 2 when the key is absent, so a missing switch counts as off. Example:
		// oppo_switch 1 keeps an oppo_state of 3, while oppo_switch 2 turns it into 7.
		mIsBusinessSwitch = businessListItem.optInt("oppo_switch", 2) == 1;
		if(!mIsBusinessSwitch)
		{
			mState = 7;
		}

		mPredictSaleNum = businessListItem.optString("expect_sale_amount", "");
		mRemark = businessListItem.optString("remark", "");
		mUpdateTime = businessListItem.optInt("update_time", 0);
	}

	//解析商机列表
	public void setDataByBusinessList(JSONObject businessListItem)
	{
		mBusinessName = businessListItem.optString("oppo_name");
		mClientName = businessListItem.optString("custom_name");
		// This response carries the stage under state, not oppo_state as the other two parsers
		// read it.
		mState = businessListItem.optInt("state");
		// A missing oppo_switch reads as 0, which also forces the stage to 7.
		mIsBusinessSwitch = businessListItem.optInt("oppo_switch") == 1;
		if(!mIsBusinessSwitch)
		{
			mState = 7;
		}

		mFollowPersonID = businessListItem.optInt("follow_id");
		mFollowPersonName = businessListItem.optString("follow_name");
		mPredictSaleNum = businessListItem.optString("expect_sale_amount");
		mContractAmount = businessListItem.optString("contract_amount");
		mUpdateTime = businessListItem.optInt("update_time");
	}

	//从另一商机及客户数据复制
	public void setDataByBusinessList(CRMBusinessItemData createBusinessItem, CRMCustomViewData customData)
	{
		// Copies only these fields; remark, contract amount, deal date, attachments and counters
		// keep their current values. The client name comes from customData rather than from the
		// other item.
		mBusinessName = createBusinessItem.getBusinessName();
		mClientName = customData.getCustomName();
		mState = createBusinessItem.getState();
		mIsBusinessSwitch = createBusinessItem.isBusinessSwitch();
		if(!mIsBusinessSwitch)
		{
			mState = 7;
		}

		mFollowPersonID = createBusinessItem.getFollowPersonID();
		mFollowPersonName = createBusinessItem.getFollowPersonName();
		mPredictSaleNum = createBusinessItem.getPredictSaleNum();
		mUpdateTime = createBusinessItem.getUpdateTime();
	}

	/**
	 * Parses the detail response, the only source that fills the visit, contract product, delivery
	 * and returned-money values. Here the remark and attachment come from oppo_remark and
	 * oppo_attachment.
	 */
	public void setDataByBusinessDetail(JSONObject businessListItem)
	{
		mBusinessName = businessListItem.optString("oppo_name");

		mFollowPersonID = businessListItem.optInt("follow_id");
		mFollowPersonName = businessListItem.optString("follow_name");

		mState = businessListItem.optInt("oppo_state");
		mIsBusinessSwitch = businessListItem.optInt("oppo_switch") == 1;
		if(!mIsBusinessSwitch)
		{
			mState = 7;
		}

		mPredictSaleNum = businessListItem.optString("expect_sale_amount", "");
		mPredictDealTime = businessListItem.optInt("expect_deal_date");
		mRemark = businessListItem.optString("oppo_remark");
		// setAttachData updates the existing AttachListData object rather than replacing it.
		mCommonAttach.setAttachData(businessListItem.optString("oppo_attachment"));
		mUpdateTime = businessListItem.optInt("update_time");
		mVisitCount = businessListItem.optInt("visit_count");
		// The detail response names the contract amount contract_money, while the list parsers
		// read contract_amount.
		mContractAmount = businessListItem.optString("contract_money");
		mContractProductCount = businessListItem.optInt("contract_product_count");
		mDeliveryCount = businessListItem.optInt("deliveryed_count");
		// optDouble returns NaN when returned_money is missing, not the -1 default.
		mReturnedMoney = businessListItem.optDouble("returned_money");
	}

	@Override
	public String toString()
	{
		// Lists every field for logging; the attachment part relies on AttachListData's own
		// toString.
		return "CRMBusinessItemData{" +
		       "mBusinessName='" + mBusinessName + '\'' +
		       ", mPredictSaleNum='" + mPredictSaleNum + '\'' +
		       ", mContractAmount='" + mContractAmount + '\'' +
		       ", mState=" + mState +
		       ", mUpdateTime=" + mUpdateTime +
		       ", mFollowPersonID=" + mFollowPersonID +
		       ", mClientName='" + mClientName + '\'' +
		       ", mFollowPersonName='" + mFollowPersonName + '\'' +
		       ", mRemark='" + mRemark + '\'' +
		       ", mPredictDealTime='" + mPredictDealTime + '\'' +
		       ", mVisitCount=" + mVisitCount +
		       ", mContractProductCount=" + mContractProductCount +
		       ", mDeliveryCount=" + mDeliveryCount +
		       ", mReturnedMoney=" + mReturnedMoney +
		       ", mIsBusinessSwitch=" + mIsBusinessSwitch +
		       ", mCommonAttach=" + mCommonAttach +
		       '}';
	}
}
