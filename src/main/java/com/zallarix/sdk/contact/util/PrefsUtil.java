/*
 * Stores settings in SharedPreferences of the xUtils application context. The plain getters and
 * setters use a file named "config". The methods that take a name use a file named by the MD5 hex
 * of that name, so each name maps to its own file. Every write is committed synchronously.
 */
package com.zallarix.sdk.contact.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;

import org.xutils.x;

public class PrefsUtil
{
	private static SharedPreferences getPrefs(String name) {
		return x.app().getSharedPreferences(name, Context.MODE_APPEND);
	}

	private static SharedPreferences getHashedPrefs(String name) {
		String keyPref = null;
		try {
			keyPref = md5(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getPrefs(keyPref);
	}

	private static SharedPreferences.Editor getHashedEditor(String name) {
		String keyPref = null;
		try {
			keyPref = md5(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getEditor(keyPref);
	}

	private static SharedPreferences.Editor getEditor(String name) {
		return x.app().getSharedPreferences(name, Context.MODE_APPEND).edit();
	}

	public static String getString(String key, String defValue)
	{
		SharedPreferences sp = getPrefs("config");
		return sp.getString(key, defValue);
	}

	public static void putString(String key, String val)
	{
		SharedPreferences.Editor editor = getEditor("config");
		editor.putString(key, val);
		editor.commit();
	}

	public static boolean getBoolean(String key, boolean defValue)
	{
		SharedPreferences sp = getPrefs("config");
		return sp.getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value)
	{
		SharedPreferences.Editor editor = getEditor("config");
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Unlike getString and getBoolean, this reads from the hashed file for name and not from
	 * config.
	 */
	public static long getLong(String name, String key, long defValue)
	{
		SharedPreferences sp = getHashedPrefs(name);
		return sp.getLong(key, defValue);
	}

	public static void putLong(String name, String key, long value)
	{
		SharedPreferences.Editor editor = getHashedEditor(name);
		editor.putLong(key, value);
		editor.commit();
	}

	public static boolean getHashedBoolean(String name, String key, boolean defValue)
	{
		SharedPreferences sp = getHashedPrefs(name);
		return sp.getBoolean(key, defValue);
	}

	public static void putHashedBoolean(String name, String key, boolean value)
	{
		SharedPreferences.Editor editor = getHashedEditor(name);
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Returns 32 lowercase hex characters, two for each of the 16 digest bytes. s.getBytes uses
	 * the default charset.
	 */
	public static String md5(String s) throws Exception {
		// Create MD5 Hash
		MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
		digest.update(s.getBytes());
		byte messageDigest[] = digest.digest();

		// Create Hex String
		StringBuffer hexString = new StringBuffer("");
		for (int i = 0; i < messageDigest.length; i++) {
			// Java bytes are signed, so adding 256 maps, for example, -1 to 255, which prints as
			// "ff".
			int unsignedValue = messageDigest[i];
			if (unsignedValue < 0) {
				unsignedValue += 256;
			}
			// Pads values below 16 so each byte keeps two digits; for example, 10 becomes "0a" and
			// not "a".
			if (unsignedValue < 16) {
				hexString.append("0");
			}
			hexString.append(Integer.toHexString(unsignedValue));
		}
		return hexString.toString();
	}
}
