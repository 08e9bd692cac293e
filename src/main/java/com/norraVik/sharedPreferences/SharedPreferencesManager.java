/*
 * Creates one UserDataSPre and one UserAccountSP for the given Context and hands them out through
 * getters, so callers share these instances instead of opening the files themselves.
 */
package com.norraVik.sharedPreferences;

import android.content.Context;

public class SharedPreferencesManager
{
	private UserDataSPre m_userDataSP = null;
	private UserAccountSP m_userAccountSP = null;
	private Context m_context = null;
	
	
	public SharedPreferencesManager(Context _context)
	{
		this.m_context = _context;
		m_userDataSP = new UserDataSPre(this.m_context);
		m_userAccountSP = new UserAccountSP(this.m_context);
		initSP();
	}
	
	public void initSP()
	{
	}
	
	public UserDataSPre getUserDataSP()
	{
		return this.m_userDataSP;
	}
	
	public UserAccountSP getUserAccountSP()
	{
		return this.m_userAccountSP;
	}
}
