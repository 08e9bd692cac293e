/*
 * Stores one boolean, a flag under the key "is_create_short_cut", in the "sp_app_info" preferences
 * file through the SPBase helpers; reading returns false until it has been saved.
 */
package com.norraVik.sharedPreferences;

import android.content.Context;

public class AppInfoSP extends SPBase
{
	private static final String INDEX_IS_CREATE_SHORTCUT = "is_create_short_cut";
	
	private static final String TABLE_NAME = "sp_app_info";
	
	public AppInfoSP(Context _context)
	{
		super(_context, TABLE_NAME);
	}
	
	public void saveIsCreateShortCut(boolean _is)
	{
		super.replaceBoolean(INDEX_IS_CREATE_SHORTCUT, _is);		
	}
	
	public boolean readIsCreateShortCut()
	{
		return super.getBoolean(INDEX_IS_CREATE_SHORTCUT);
	}
}
