/*
 * Builds one UserDataPrefs and one UserAccountPrefs from the given context, and its getters always
 * return those same two objects.
 */
package com.norraVik.prefs;

import android.content.Context;

public class PrefsHolder {
	private Context context = null;
	
	private UserDataPrefs userData = null;
	private UserAccountPrefs userAccount = null;
	
	public PrefsHolder(Context context) {
		this.context = context;
		userData = new UserDataPrefs(this.context);
		userAccount = new UserAccountPrefs(this.context);
		init();
	}
	
	private void init() {
	}
	
	public UserDataPrefs getUserData() {
		return userData;
	}
	
	public UserAccountPrefs getUserAccount() {
		return userAccount;
	}
}
