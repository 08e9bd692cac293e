/*
 * Wraps one SharedPreferences file, opened once in the constructor, behind typed put and get
 * helpers that the subclasses call. Every write commits synchronously. Plain getters fall back to
 * fixed values: null, -1 or false. The Default variants take the fallback from the caller.
 */
package com.norraVik.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsBase {
	private String name = null;
	private SharedPreferences prefs = null;
	
	PrefsBase(Context context, String fileName) {
		name = fileName;
		// MODE_PRIVATE is 0, so the sum equals MODE_MULTI_PROCESS alone.
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
	}
	
	void putString(String key, String data) {
		// A null string returns without writing, so null never replaces or clears a value;
		// removeKey does that.
		if (data == null) {
			return;
		}
		// commit writes to disk before returning. Its boolean result is not used here.
		prefs.edit().putString(key, data).commit();
	}
	
	public void putInt(String key, int data) {
		prefs.edit().putInt(key, data).commit();
	}
	
	void putBoolean(String key, boolean data) {
		prefs.edit().putBoolean(key, data).commit();
	}
	
	void putLong(String key, long data) {
		prefs.edit().putLong(key, data).commit();
	}
	
	String getString(String key) {
		return prefs.getString(key, null);
	}
	
	int getInt(String key) {
		// An unset int reads -1 here, while getIntDefault lets the caller pick the value.
		return prefs.getInt(key, -1);
	}
	
	String getStringDefault(String key, String DEFAULT) {
		return prefs.getString(key, DEFAULT);
	}
	
	public int getIntDefault(String key, int DEFAULT) {
		return prefs.getInt(key, DEFAULT);
	}
	
	boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}
	
	boolean getBooleanDefault(String key, boolean DEFAULT) {
		return prefs.getBoolean(key, DEFAULT);
	}
	
	long getLong(String key, long DEFAULT) {
		return prefs.getLong(key, DEFAULT);
	}
	
	void removeKey(String key) {
		prefs.edit().remove(key).commit();
	}
}
