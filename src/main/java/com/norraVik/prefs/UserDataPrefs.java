/*
 * Reads and writes per-user values in the shared "user_data" file. Keys are a fixed prefix joined
 * with a uid or account, such as "uid_second42" for uid 42. The second uid and the message key go
 * through StringCodec.encode on write and StringCodec.decode on read. Getters return fixed
 * fallbacks when nothing is stored: -1, "", true or false depending on the entry.
 */
package com.norraVik.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.misc.StringCodec;

public class UserDataPrefs extends PrefsBase {

	public UserDataPrefs(Context context) {
		super(context, "user_data");
	}

	public int getUid(String userName) {
		if ((userName == null) || (userName.equals(""))) {
			return -1;
		}
		// Returns -1 both for a null or empty name and for a name with no stored uid.
		return super.getInt("uid" + userName);
	}

	public void setSecondUid(int uid, String hotelId) {
		hotelId = StringCodec.encode(hotelId);
		super.putString("uid_second" + String.valueOf(uid), hotelId);
	}

	public String getSecondUid(int uid) {
		String secondUid = super.getStringDefault("uid_second" + String.valueOf(uid), null);
		// An absent or empty stored value returns "" without calling decode.
		if (TextUtils.isEmpty(secondUid)) {
			return "";
		} else {
			return StringCodec.decode(secondUid);
		}
	}
	
	public void setIsSecond(int uid, boolean isSecond) {
		super.putBoolean("is_second" + String.valueOf(uid), isSecond);
	}

	public boolean isSecond(int uid) {
		// Reads true until setIsSecond stores a value.
		return super.getBooleanDefault("is_second" + String.valueOf(uid), true);
	}
	//判断是不是企业版公有索引id

	public void setCommercialIndex(String userAccount, boolean isIndex){
		// An empty account is ignored, so nothing is stored for it.
		if(!TextUtils.isEmpty(userAccount)){
			super.putBoolean("commercial_index" + userAccount, isIndex);
		}
	}

	public boolean isCommercialIndex(String userAccount){
		if(TextUtils.isEmpty(userAccount)){
			return false;
		}
		// An empty account reads false; any other account reads true until a value is stored.
		return super.getBooleanDefault("commercial_index" + userAccount, true);
	}

	public void setMsgKey(int uid, String msgKey) {
		// Stored encoded, like the second uid; getMsgKey decodes it on the way out.
		super.putString("msg_key" + String.valueOf(uid), StringCodec.encode(msgKey));
	}

	public String getMsgKey(int uid) {
		String msgKey = super.getStringDefault("msg_key" + String.valueOf(uid), null);
		// Like getSecondUid, this returns "" for an absent or empty value and decodes anything
		// else.
		if (TextUtils.isEmpty(msgKey)) {
			return "";
		} else {
			return StringCodec.decode(msgKey);
		}
	}

	public void setUsingMsgKey(int uid, boolean isUsing) {
		super.putBoolean("using_msg_key" + String.valueOf(uid), isUsing);
	}

	public boolean isUsingMsgKey(int uid) {
		// Reads false until setUsingMsgKey stores a value.
		return super.getBooleanDefault("using_msg_key" + String.valueOf(uid), false);
	}
}
