/*
 * Keeps account records in the "sp_user_account" file, one entry per uid, with the uid itself as
 * the key and a JSON string holding mail and digit ID as the value. saveAccount builds that JSON,
 * readAccount parses it back into a three-item array, and removeAccount deletes the entry. A null
 * or empty uid makes each of them do nothing and report failure.
 */
package com.norraVik.sharedPreferences;

import android.content.Context;

import org.json.JSONObject;

public class UserAccountSP extends SPBase
{
	private static final String INDEX_USERMAIL = "usermail";
	private static final String INDEX_DIGITID = "digitid";
	
	private static final String TABLE_NAME = "sp_user_account";
	
	public UserAccountSP(Context _context)
	{
		super(_context, TABLE_NAME);
	}
	
	public boolean saveAccount(String _uid, String _usermail, String _digitID)
	{
		boolean ok = false;
		if(_uid == null || _uid.equals(""))
		{
			;
		}
		else
		{
			try
			{
				JSONObject _obj = new JSONObject();
				_obj.put(INDEX_USERMAIL, _usermail);
				_obj.put(INDEX_DIGITID, _digitID);
				String _str = _obj.toString();
				
				// With org.json a null mail or digit ID leaves that field out of the JSON, so a
				// later readAccount hits the missing field and returns null.
				super.replaceString(_uid, _str);
				ok = true;
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return ok;
	}
	
	
	public String[] readAccount(String _uid)
	{
		String[] accountInfo = null;
		
		if(_uid == null || _uid.equals(""))
		{
			;
		}
		else
		{
			String _str = super.getString(_uid);
			
			if(_str == null)
			{
			}
			else
			{
				try
				{
					JSONObject _obj = new JSONObject(_str);
					// For uid "42" the result is {"42", mail, digit ID}; bad JSON or a missing
					// field goes to the catch, which returns null instead of a partly filled
					// array.
					accountInfo = new String[3];
					accountInfo[0] = _uid;
					accountInfo[1] = _obj.getString(INDEX_USERMAIL);
					accountInfo[2] = _obj.getString(INDEX_DIGITID);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					accountInfo = null;
				}
			}
		}
		
		return accountInfo;
	}
	
	public boolean removeAccount(String _uid)
	{
		boolean ok = false;
		if(_uid == null || _uid.equals(""))
		{
		}
		else
		{
			super.remove(_uid);
			ok = true;
		}
		
		return ok;
	}
	
}
