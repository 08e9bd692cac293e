/*
 * Holds one visit record and turns it to and from JSON for create and edit requests. The create
 * payload carries the inherited mBusinessID, mCompanyID and mClientID, while the edit payload
 * identifies the record by mVisitID plus mCompanyID. In both payloads the name, place and remark
 * pass through CrmDataProtocol.encodeString with the caller's encoder, and the date goes in as a
 * plain int. setDataByBusiness fills the fields from a server object and is the only method here
 * that sets mUpdateTime.
 */
package com.norraVik.objects.crm.createOrEdit;

import Decoder.BASE64Encoder;

import com.norraVik.protocol.CrmDataProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class CRMVisitRecordData extends CRMCreateOrEditBaseData
{
	private String mVisitName = "";
	private int mVisitDate = 0;
	private String mVisitPlace = "";
	private String mVisitRemark = "";

	/**
	 * Stays 0 until setDataByBusiness reads "update_time"; no setter exists, so callers can only
	 * read it.
	 */
	private int mUpdateTime = 0;

	/**
	 * Set only by the constructor and sent only in the edit payload, never in the create payload.
	 */
	private int mVisitID;

	public CRMVisitRecordData(int visitId)
	{
		mVisitID = visitId;
	}

	public int getVisitID()
	{
		return mVisitID;
	}

	public String getVisitName()
	{
		return mVisitName;
	}

	public void setVisitName(String name)
	{
		mVisitName = name;
	}

	public void setVisitDate(int date)
	{
		mVisitDate = date;
	}

	public void setVisitPlace(String place)
	{
		mVisitPlace = place;
	}

	public void setVisitRemark(String remark)
	{
		mVisitRemark = remark;
	}

	public int getVisitDate()
	{
		return mVisitDate;
	}

	public String getVisitPlace()
	{
		return mVisitPlace;
	}

	public String getVisitRemark()
	{
		return mVisitRemark;
	}

	public int getUpdateTime()
	{
		return mUpdateTime;
	}

	public String createRecordJson(BASE64Encoder base64Encoder)
	{
		JSONObject jsonObject = new JSONObject();

		// A JSONException from put is printed and swallowed, so the returned string may hold only
		// the keys put before the failure, but it is never null.
		try
		{
			jsonObject.put("oppo_id", mBusinessID);
			jsonObject.put("company_id", mCompanyID);
			jsonObject.put("custom_id", mClientID);

			jsonObject.put("date", mVisitDate);
			jsonObject.put("visitor", CrmDataProtocol.encodeString(mVisitName, base64Encoder));
			jsonObject.put("visit_place", CrmDataProtocol.encodeString(mVisitPlace, base64Encoder));
			jsonObject.put("remark", CrmDataProtocol.encodeString(mVisitRemark, base64Encoder));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	public String editRecordJson(BASE64Encoder base64Encoder)
	{
		JSONObject jsonObject = new JSONObject();

		try
		{
			// Edit omits oppo_id and custom_id; the server identifies the record by visit_id.
			jsonObject.put("visit_id", mVisitID);
			jsonObject.put("company_id", mCompanyID);
			jsonObject.put("date", mVisitDate);
			jsonObject.put("visitor", CrmDataProtocol.encodeString(mVisitName, base64Encoder));
			jsonObject.put("visit_place", CrmDataProtocol.encodeString(mVisitPlace, base64Encoder));
			jsonObject.put("remark", CrmDataProtocol.encodeString(mVisitRemark, base64Encoder));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	public void setDataByBusiness(JSONObject jsonObject)
	{
		// optString gives "" and optInt gives 0 for missing keys, so absent fields overwrite
		// earlier values instead of keeping them; incoming strings are stored as received, with no
		// encodeString step.
		mVisitName = jsonObject.optString("visitor");
		mVisitDate = jsonObject.optInt("date");
		mVisitPlace = jsonObject.optString("visit_place");
		mVisitRemark = jsonObject.optString("remark");

		mUpdateTime = jsonObject.optInt("update_time");
	}
}
