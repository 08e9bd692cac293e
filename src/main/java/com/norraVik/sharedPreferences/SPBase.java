/*
 * Wraps one private SharedPreferences file, opened once in the constructor from a Context and a
 * file name, with typed put and get helpers that subclasses call by key. Each write opens a new
 * editor and commits at once, and each read falls back to a fixed default when the key is absent.
 */
package com.norraVik.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SPBase
{
    private Context				m_context		= null;
    private String				m_spName			= null;
    private SharedPreferences	m_sp				= null;
    
	public SPBase(Context _content, String _spName)
	{
		this.m_context = _content;
		this.m_spName = _spName;
    	// MODE_PRIVATE keeps the file readable only by this app, and subclasses pick which file by
    	// the name they pass in.
    	this.m_sp = m_context.getSharedPreferences(this.m_spName, Context.MODE_PRIVATE);
	}

    public void replaceString(String _key, String _value)
    {
    	// A null value is dropped without writing, so the old stored string stays; clearing a key
    	// needs remove.
    	if(_value != null)
    	{
    		this.m_sp.edit().putString(_key, _value).commit();
    	}
    }
    
    public void replaceInt(String _key, int _value)
    {
    	this.m_sp.edit().putInt(_key, _value).commit();
    }
    
    public void replaceBoolean(String _key, boolean _value)
    {
    	this.m_sp.edit().putBoolean(_key, _value).commit();
    }
    
    public void replaceLong(String _key, long _value)
    {
    	this.m_sp.edit().putLong(_key, _value).commit();
    }
    
    public String getString(String _key)
    {
    	return this.m_sp.getString(_key, null);
    }

    public int getInt(String _key)
    {
    	// -1 is the default for a missing key, so a stored -1 cannot be told apart from no entry;
    	// getLong behaves the same.
    	return this.m_sp.getInt(_key, -1);
    }
    
    public boolean getBoolean(String _key)
    {
    	return this.m_sp.getBoolean(_key, false);
    }
    
    public long getLong(String _key)
    {
    	return this.m_sp.getLong(_key, -1L);
    }
    
    public void remove(String _key)
    {
    	this.m_sp.edit().remove(_key).commit();
    }
}
