/*
 * Describes one form field by a string id that is fixed at construction, with two flags for
 * whether it is displayed and whether input is required; both flags start false.
 */
package com.norraVik.objects.crm.createOrEdit;

import java.io.Serializable;

public class CRMModelFiled implements Serializable
{
	private String mID;
	private boolean mIsDisplay = false;
	private boolean mIsMustInput = false;

	public CRMModelFiled(String id)
	{
		mID = id;
	}

	public String getID()
	{
		return mID;
	}

	public boolean isDisplay()
	{
		return mIsDisplay;
	}

	public void setIsDisplay(boolean mIsDisplay)
	{
		this.mIsDisplay = mIsDisplay;
	}

	public boolean isMustInput()
	{
		return mIsMustInput;
	}

	public void setIsMustInput(boolean mIsMustInput)
	{
		this.mIsMustInput = mIsMustInput;
	}
}
