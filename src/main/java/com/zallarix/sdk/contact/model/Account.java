/*
 * Keeps one process-wide current account in a static field that is filled lazily from preferences.
 * Each static getter first creates an empty Account if none is cached, then loads a missing value
 * from its preference key. The static setters write to preferences first and then to the cached
 * object. Because of this, stored values survive clear(), which only drops the cache. A device id
 * is generated and stored on first read when preferences hold none.
 */
package com.zallarix.sdk.contact.model;

import android.text.TextUtils;

import com.zallarix.sdk.contact.util.NetworkUtil;
import com.zallarix.sdk.contact.util.PrefsUtil;
import com.zallarix.sdk.contact.util.SdkLog;

public class Account extends BaseModel {
	private String token;
	private String accountId;
	private String deviceId;
	
	public String getToken() {		
		return token;
	}
	
	public void  setToken(String token) {
		this.token = token;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}
	
	/**
	 * Shared cache, null until a getter, a setter or setCurrentAccount fills it. isAccountExist
	 * checks only this field, so calling any static getter makes it return true even when nothing
	 * is stored.
	 */
	public static Account currentAccount;
	public static String getCurrentAccountId() {
		if (currentAccount == null)
			currentAccount = new Account();
		// TextUtils.isEmpty treats both null and "" as missing. An empty id is therefore re-read
		// from preferences on every call, and it stays null if the key is absent.
		if (TextUtils.isEmpty(currentAccount.getAccountId()))
			currentAccount.setAccountId(PrefsUtil.getString("current_account_id", null));
		return currentAccount.getAccountId();
	}

	public static String getCurrentAccountToken() {
		if (currentAccount == null)
			currentAccount = new Account();
		if (TextUtils.isEmpty(currentAccount.getToken()))
			currentAccount.setToken(PrefsUtil.getString("current_account_token", null));
		return currentAccount.getToken();
	}

	public static String getCurrentDeviceId() {
		if (currentAccount == null)
			currentAccount = new Account();
		// Lookup order is the cached field, then the stored "phone_device_id", then a fresh id
		// from NetworkUtil.generateDeviceId. The fresh id is persisted, so later reads return the
		// same value.
		if (TextUtils.isEmpty(currentAccount.getDeviceId())) {
			String deviceId = PrefsUtil.getString("phone_device_id", null);
			// generate and persist a device id on first use
			if(TextUtils.isEmpty(deviceId)) {
				deviceId = NetworkUtil.generateDeviceId();
				PrefsUtil.putString("phone_device_id", deviceId);
			}
			currentAccount.setDeviceId(deviceId);
		}
		return currentAccount.getDeviceId();
	}
	
	public static void setCurrentAccount(Account account) {
		currentAccount = account;
	}
	
	public static void setCurrentAccountId(String accountId) {
		SdkLog.logDebug("accountId", "" + accountId) ;
		PrefsUtil.putString("current_account_id", accountId);
		if (currentAccount == null)
			currentAccount = new Account();
		currentAccount.setAccountId(accountId);
	}

	public static void setCurrentAccountToken(String accountToken) {
		// Only whether the token is null is logged, never its value.
		SdkLog.logDebug("accountToken", accountToken == null ? "null" : "***") ;
		PrefsUtil.putString("current_account_token", accountToken);
		if (currentAccount == null)
			currentAccount = new Account();
		currentAccount.setToken(accountToken);
	}

	public static void setCurrentDeviceId(String deviceId) {
		SdkLog.logDebug("deviceId", "" + deviceId) ;
		PrefsUtil.putString("phone_device_id", deviceId);
		if (currentAccount == null)
			currentAccount = new Account();
		currentAccount.setDeviceId(deviceId);
	}	

	public static boolean isAccountExist() {
		return currentAccount != null;
	}

	/**
	 * Both getters may reload from preferences. The account counts as valid only when the id and
	 * the token are both non-empty.
	 */
	public static boolean isValidAccount() {
		String accountId = getCurrentAccountId();
		String accountToken = getCurrentAccountToken();
		return !TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(accountToken);
	}

	/**
	 * Only the cache is dropped; the stored id, token and device id remain, so the next getter
	 * reloads them.
	 */
	public static void clear() {
		setCurrentAccount(null);
	}

	public static boolean isValidAccountId() {
		// The literal id "0" is rejected as well as an empty one. The second getCurrentAccountId
		// call returns the value the first one just cached.
		return !TextUtils.isEmpty(getCurrentAccountId()) && !getCurrentAccountId().equals("0");
	}
}
