/*
 * Keeps per-user settings in a file named "cc_setting " plus the user name, with a space between
 * them. getInstance hands out instances through a static HashList cache that holds at most one
 * entry. Every getter takes a caller-supplied default, which is returned only when that key was
 * never written. Setters commit each value at once through PrefsBase.
 */
package com.norraVik.prefs;

import android.content.Context;

import com.norraVik.misc.HashList;

public class CcSettingPrefs extends PrefsBase {
	private static HashList<String, CcSettingPrefs> instances = null;

	/**
	 * 获取 对应 userName的 CcSettingPrefs实例 , 最多缓存 1个, 避免多次读取同一个文件; isCache 为 false 时不缓存
	 */
	public static CcSettingPrefs getInstance(Context context, String userName, boolean isCache) {
		// A null context, null user name or empty user name gets null back, and the cache is not
		// touched.
		if ((context == null) || (userName == null) || (userName.length() == 0)) {
			return null;
		}
		if (instances == null) {
			instances = new HashList<String, CcSettingPrefs>();
		}
		CcSettingPrefs cs = instances.get(userName);
		if (cs == null) {
			// On a cache miss a fresh object is opened on the same per-user file, so values
			// already saved are visible.
			cs = new CcSettingPrefs(context, userName);
		}
		// The entry is added with addFirst. The loop then calls removeLast until at most one entry
		// remains.
		instances.addFirst(userName, cs);
		while (instances.size() > 1) {
			instances.removeLast();
		}
		// With isCache false the entry just added is removed again. The caller still receives the
		// object, but the next call will build a new one.
		if (isCache == false) {
			instances.removeFirst();
		}
		return cs;
	}

	private CcSettingPrefs(Context context, String userName) {
		// A user name of "bob", for example, opens the file "cc_setting bob".
		super(context, "cc_setting " + userName);
	}

	public void setImageBackup(boolean b) {
		super.putBoolean("image_backup", b);
	}

	public boolean getImageBackup(boolean DEFAULT) {
		return super.getBooleanDefault("image_backup", DEFAULT);
	}

	public void setVideoBackup(boolean b) {
		super.putBoolean("video_backup", b);
	}

	public boolean getVideoBackup(boolean DEFAULT) {
		return super.getBooleanDefault("video_backup", DEFAULT);
	}

	public void setVoiceFeedback(boolean b) {
		super.putBoolean("voice_feedback", b);
	}

	public boolean getVoiceFeedback(boolean DEFAULT) {
		return super.getBooleanDefault("voice_feedback", DEFAULT);
	}

	public void setVideoFeedback(boolean b) {
		super.putBoolean("video_feedback", b);
	}

	public boolean getVideoFeedback(boolean DEFAULT) {
		return super.getBooleanDefault("video_feedback", DEFAULT);
	}

	public void setEarphoneMode(boolean b) {
		super.putBoolean("earphone_mode", b);
	}

	public boolean getEarphoneMode(boolean DEFAULT) {
		return super.getBooleanDefault("earphone_mode", DEFAULT);
	}

	public void setMsgFontSize(int n) {
		// The size is stored as given; no range is checked here.
		super.putInt("msg_font_size", n);
	}

	public int getMsgFontSize(int DEFAULT) {
		return super.getIntDefault("msg_font_size", DEFAULT);
	}

	public void setBothOnline(boolean b) {
		super.putBoolean("is_both_online", b);
	}

	public boolean getBothOnline(boolean DEFAULT) {
		return super.getBooleanDefault("is_both_online", DEFAULT);
	}

	public void setDisplayMsgDetail(boolean b) {
		super.putBoolean("display_msg_detail", b);
	}

	public boolean getDisplayMsgDetail(boolean DEFAULT) {
		return super.getBooleanDefault("display_msg_detail", DEFAULT);
	}
	public void setMsgVibrate(boolean b) {
		super.putBoolean("msg_vibrate", b);
	}
	public boolean getMsgVibrate(boolean DEFAULT) {
		return super.getBooleanDefault("msg_vibrate", DEFAULT);
	}
	public void setMsgVoice(boolean b) {
		super.putBoolean("msg_voice", b);
	}
	public boolean getMsgVoice(boolean DEFAULT) {
		return super.getBooleanDefault("msg_voice", DEFAULT);
	}
	public void setRememberPassword(boolean b) {
		super.putBoolean("remember_password", b);
	}
	public boolean getRememberPassword(boolean DEFAULT) {
		return super.getBooleanDefault("remember_password", DEFAULT);
	}
	
	public void setAutoLogin(boolean b) {
		super.putBoolean("auto_login", b);
	}
	public boolean getAutoLogin(boolean DEFAULT) {
		return super.getBooleanDefault("auto_login", DEFAULT);
	}
	public void setNetdiskFileTransfer(boolean b) {
		super.putBoolean("netdisk_file_transfer", b);
	}

	public boolean getNetdiskFileTransfer(boolean DEFAULT) {
		return super.getBooleanDefault("netdisk_file_transfer", DEFAULT);
	}
	
	public void setFriendVerifyMode(int pos) {
		// The position is stored as a plain int; how it maps to a mode is left to callers.
		super.putInt("friend_verify_mode", pos);
	}
	
	public int getFriendVerifyMode(int DEFAULT) {
		return super.getIntDefault("friend_verify_mode", DEFAULT);
	}
	
	public void setRecordMsgSetting(int pos) {
		super.putInt("record_msg_setting", pos);
	}
	
	public int getRecordMsgSetting(int DEFAULT) {
		return super.getIntDefault("record_msg_setting", DEFAULT);
	}

	public void setSecurityFunctionOpen(boolean isOpen) {
		super.putBoolean("is_open_security_function", isOpen);
	}

	public boolean isSecurityFunctionOpen(boolean defaultValue) {
		return super.getBooleanDefault("is_open_security_function", defaultValue);
	}


	public void setSecurityCodeOpen(boolean isOpen) {
		super.putBoolean("is_open_security_code", isOpen);
	}

	public boolean isSecurityCodeOpen(boolean defaultValue) {
		return super.getBooleanDefault("is_open_security_code", defaultValue);
	}

	public void setSecurityFunctionDeadLine(int pos) {
		// Stored as the int the caller passes, and read back with the caller's default when unset.
		super.putInt("security_function_dead_line", pos);
	}

	public int getSecurityFunctionDeadLine(int DEFAULT) {
		return super.getIntDefault("security_function_dead_line", DEFAULT);
	}


	public void setSecurityCode(String code) {
		// putString ignores null, so a null code cannot clear a saved code. Only a non-null value
		// replaces it.
		super.putString("security_code", code);
	}

	public String getSecurityCode(String DEFAULT) {
		// The code is read back exactly as stored; DEFAULT is returned when none was saved.
		return super.getStringDefault("security_code", DEFAULT);
	}

	public void setSecurityFingerCode(boolean open){
		super.putBoolean("security_finger_code", open);
	}

	public boolean getSecurityFingerCode(boolean DEFAULT) {
		return super.getBooleanDefault("security_finger_code", DEFAULT);
	}
}
