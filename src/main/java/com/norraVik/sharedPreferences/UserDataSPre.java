/*
 * Stores int uids in the "user_data" file, each key prefixed with "uid", so key "abc" is saved as
 * "uidabc". A null or empty key skips the write and reads back -1, as does a key never saved.
 */
package com.norraVik.sharedPreferences;

import android.content.Context;

public class UserDataSPre extends SPBase
{
    private static final String UID		 = "uid";
	
    private static final String USERMAIL		 = "mail";
    private static final String TABLE_NAME		= "user_data";
    
	public UserDataSPre(Context _context)// user_data
	{
		super(_context, TABLE_NAME);
	}
	
	public void replaceUid(String _key, int _uid)
	{
		if(_key == null || _key.equals(""))
		{
		}
		else
		{
			
			super.replaceInt(UID + _key, _uid);
		}
	}
	
	public int readUid(String _key)
	{
		if(_key == null || _key.equals(""))
		{
			return -1;
		}
		else
		{
			return super.getInt(UID + _key);
		}
	}
	
	
	
	
}
