/*
 * Logs in with an account and password through mailverication.aspx. It extends WPBaseCMD directly,
 * so no user key or login-on-failure hooks are added. sendLogin packs the whole query itself, and
 * response() returns the code and userV fields, or null.
 */
package com.norraVik.offlinefile.operate;

import com.norraVik.core.CoService;
import com.norraVik.offlinefile.OfflineFileMgr;

import org.json.JSONObject;

public class WPLogin extends WPBaseCMD
{
	private OfflineFileMgr mgr = null;
	
	public WPLogin(CoService service, OfflineFileMgr _mgr)
	{
		super(service);
		mgr = _mgr;
		setPage("mailverication.aspx");
	}
	
	public boolean sendLogin(String _acct, String _psw)
	{
		
		// Packing restarts on every call, so sendLogin can be repeated on one instance.
		startPackParam();
		setParam("type", "login");
		setParam("acct", _acct);
		setParam("pass", _psw);
		setParam("encrypt", "1");
		setParam("worktime", String.valueOf(0));
		setParam("ver", "0");
		setParam("keyver", "0");
		setParam("terminal", "android");
		endPackParam();
		return super.baseSendCmd(5000);
	}
	
	public Object[] response()
	{
		Object[] objArr = null;
		
		JSONObject obj = null;
		String code = "";
		String userV = "";
		
		
		obj = super.baseResponse();
		if (obj == null)
		{
			objArr = null;
		}
		else
		{
			code = obj.optString("code");
			userV = obj.optString("userV");
			
			objArr = new Object[] {code, userV};
		}
		
		return objArr;		
	}
}
