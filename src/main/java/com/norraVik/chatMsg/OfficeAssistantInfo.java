/*
 * Mutable record of a fingerprint, a hash key and its type, an app type, sub type and tag, an
 * approval flag, an app state and an enterprise id. Each holds "" or -1 until set, and the service
 * reference is read only by toString.
 */
package com.norraVik.chatMsg;

import com.norraVik.core.CoService;

public class OfficeAssistantInfo
{
	private CoService service = null;

	private String fingerPrint = "";

	private String hashKey = "";
	private int hashKeyType = -1;

	private int appType = -1;
	private int appSubType = -1;
	private String appTag = "";

	private int approvalFlag = -1;
	private int appState = -1;

	private int enterpriseId = -1;


	public OfficeAssistantInfo(CoService service)
	{
		this.service = service;

	}

	public String getFingerPrint()
	{
		return fingerPrint;
	}

	public void setFingerPrint(String fingerPrint)
	{
		this.fingerPrint = fingerPrint;
	}

	public String getHashKey()
	{
		return hashKey;
	}

	public void setHashKey(String hashKey)
	{
		this.hashKey = hashKey;
	}

	public int getHashKeyType()
	{
		return hashKeyType;
	}

	public void setHashKeyType(int hashKeyType)
	{
		this.hashKeyType = hashKeyType;
	}

	public int getAppType()
	{
		return appType;
	}

	public void setAppType(int appType)
	{
		this.appType = appType;
	}

	public int getAppSubType()
	{
		return appSubType;
	}

	public void setAppSubType(int appSubType)
	{
		this.appSubType = appSubType;
	}

	public String getAppTag()
	{
		return appTag;
	}

	public void setAppTag(String appTag)
	{
		this.appTag = appTag;
	}

	public int getApprovalFlag()
	{
		return approvalFlag;
	}

	public void setApprovalFlag(int approvalFlag)
	{
		this.approvalFlag = approvalFlag;
	}

	public int getAppState()
	{
		return appState;
	}

	public void setAppState(int appState)
	{
		this.appState = appState;
	}

	public int getEnterpriseId()
	{
		return enterpriseId;
	}

	public void setEnterpriseId(int enterpriseId)
	{
		this.enterpriseId = enterpriseId;
	}

	/**
	 * Adjacent values are joined without separators, and the quote opened after m_oaHashKey closes
	 * only after appTag. For example, hashKey "ab", hashKeyType 3, appType 1, appSubType 2 and
	 * appTag "t" print as m_oaHashKey='ab3, m_oaAppType=12t'. The ints are appended as text, not
	 * summed, because the left operand is already a String.
	 */
	@Override
	public String toString()
	{
		return "OfficeAssistant{" +
				"m_service=" + service +
				", m_oaFingerPrint='" + fingerPrint + '\'' +
				", m_oaHashKey='" + hashKey + hashKeyType +
				", m_oaAppType=" + appType + appSubType + appTag +
				'\'' + ", m_oaApprovalFlag=" + approvalFlag +
				", m_oaAppState=" + appState +
				", mEnterpriseID=" + enterpriseId +
				'}';
	}
}
