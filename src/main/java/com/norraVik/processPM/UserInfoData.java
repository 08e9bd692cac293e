/*
 * Holds the user's name, class name and digit id as strings in the inherited bundle m_bundle,
 * built with the fixed id 5 or restored from a received bundle.
 */
package com.norraVik.processPM;

import android.os.Bundle;

public class UserInfoData extends BasePM
{
	// ---------------------- Create PM ----------------------
	public static UserInfoData create()
	{
		return new UserInfoData(5);
	}

	public static UserInfoData fromBundle(Bundle _data)
	{
		return new UserInfoData(_data);
	}

	private UserInfoData(int _id)
	{
		super(_id);
	}

	private UserInfoData(Bundle _data)
	{
		super(_data);
	}

	// ---------------------- userName ----------------------
	public void setUserName(String _userName)
	{
		m_bundle.putString("m_userName", _userName);
	}

	public String getUserName()
	{
		// Each getter returns null when its setter was never called, since the plain Bundle string
		// lookup has no default.
		return m_bundle.getString("m_userName");
	}

	// ---------------------- className ----------------------
	public void setClassName(String _className)
	{
		m_bundle.putString("m_className", _className);
	}

	public String getClassName()
	{
		return m_bundle.getString("m_className");
	}

	// ---------------------- digitID ----------------------
	public void setDigitId(String _digitId)
	{
		m_bundle.putString("m_digitID", _digitId);
	}

	public String getDigitId()
	{
		return m_bundle.getString("m_digitID");
	}
}
