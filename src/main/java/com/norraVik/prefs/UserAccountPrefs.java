/*
 * Keeps one JSON record per user name in "sp_user_account", holding mail, digit id and phone. The
 * user name itself is the preference key. saveAccount writes the record and getAccount reads it
 * back as an array of four strings.
 */
package com.norraVik.prefs;

import android.content.Context;

import org.json.JSONObject;

public class UserAccountPrefs extends PrefsBase {
	public UserAccountPrefs(Context context) {
		super(context, "sp_user_account");
	}
	
	public boolean saveAccount(String userName, String userMail, String digitId, String phone) {
		// A null or empty user name saves nothing and returns false.
		if ((userName == null) || (userName.equals(""))) {
			return false;
		}
		boolean ret = false;
		try {
			// A null digit id or phone is stored as "", so getAccount reads an empty string for
			// it.
			if (digitId == null) {
				digitId = "";
			}

			if (phone == null) {
				phone = "";
			}

			JSONObject obj = new JSONObject();
			obj.put("usermail", userMail);
			obj.put("digitid", digitId);
			obj.put("phone", phone);

			super.putString(userName, obj.toString());
			ret = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// true only when the JSON was built and handed to putString without an exception.
		return ret;
	}
	
	public String[] getAccount(String userName) {
		if ((userName == null) || (userName.equals(""))) {
			return null;
		}
		String jsonObjString = super.getString(userName);
		if (jsonObjString == null) {
			return null;
		}
		String[] account = null;
		try {
			// The array order is user name, usermail, digitid, phone. A record without "phone"
			// gives "" in the last slot.
			JSONObject obj = new JSONObject(jsonObjString);
			String email = obj.getString("usermail");
			String phone = obj.getString("digitid");
			String digiPhone = obj.optString("phone", "");
			account = new String[] { userName, email, phone, digiPhone };
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null if parsing fails or a required field is missing.
		return account;
	}
}
