/*
 * Value object for an enterprise in search results: ID, name, icon, join state and admin ID and
 * name. Fields are set through the full constructor or the setters. copy builds a new instance
 * from the current values, and toString formats every field for logs.
 */
package com.norraVik.objects.other;

import java.io.Serializable;

public class SearchedEnterprise implements Serializable
{
	/**
	 * Join states: not joined, applied, or already in; setState accepts any int without checking.
	 */
	public final static int STATE_DEFAULT = 0;
	public final static int STATE_APPLIED = 1;
	public final static int STATE_IN = 2;

	private int mEnterpriseId = -1;
	private String mName = null;
	private String mIcon = null;
	private int mState = STATE_DEFAULT;

	private int mAdminId = 0;
	private String mAdminName = "";

	/**
	 * Leaves the ID -1, the name and icon null, the admin ID 0 and the admin name "".
	 */
	public SearchedEnterprise()
	{
	}

	public SearchedEnterprise(int id, String name, String icon, int state, int adminId, String adminName)
	{
		mEnterpriseId = id;
		mName = name;
		mIcon = icon;
		mState = state;
		mAdminId = adminId;
		mAdminName = adminName;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();

		builder.append("SearchedEnterprise{");
		builder.append("id:" + mEnterpriseId + ", ");
		builder.append("name:" + mName + ", ");
		builder.append("state:" + mState + ", ");
		builder.append("icon:" + mIcon + ", ");
		builder.append("adminId:" + mAdminId + ", ");
		builder.append("adminName:" + mAdminName);
		builder.append("}");

		return builder.toString();
	}

	public void setEnterpriseId(int enterpriseId)
	{
		mEnterpriseId = enterpriseId;
	}

	public int getEnterpriseId()
	{
		return mEnterpriseId;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public String getName()
	{
		return mName;
	}

	public void setIcon(String icon)
	{
		mIcon = icon;
	}

	public String getIcon()
	{
		return mIcon;
	}

	public void setState(int state)
	{
		mState = state;
	}

	public int getState()
	{
		return mState;
	}

	public int getAdminId()
	{
		return mAdminId;
	}

	public void setAdminId(int adminId)
	{
		mAdminId = adminId;
	}

	public String getAdminName()
	{
		return mAdminName;
	}

	public void setAdminName(String adminName)
	{
		mAdminName = adminName;
	}

	public SearchedEnterprise copy()
	{
		// Shallow copy: later setter calls on either object do not affect the other, while the
		// String fields share references.
		return new SearchedEnterprise(mEnterpriseId, mName, mIcon, mState, mAdminId, mAdminName);
	}
}
