/*
 * Shared base for the create-or-edit data classes, holding the company, business and client ids
 * that each subclass reads directly when building request JSON; each id is -1 until set.
 */
package com.norraVik.objects.crm.createOrEdit;

import java.io.Serializable;

public class CRMCreateOrEditBaseData implements Serializable
{
	int mCompanyID = -1;
	int mBusinessID = -1;

	int mClientID = -1;

	public void setCompanyID(int companyID)
	{
		mCompanyID = companyID;
	}

	public int getCompanyID()
	{
		return mCompanyID;
	}

	public void setBusinessID(int businessID)
	{
		this.mBusinessID = businessID;
	}

	public int getBusinessID()
	{
		return mBusinessID;
	}

	public void setClientID(int clientID)
	{
		this.mClientID = clientID;
	}

	public int getClientID()
	{
		return mClientID;
	}
}
