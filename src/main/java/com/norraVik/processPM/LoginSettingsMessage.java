/*
 * Carries login and app settings as a typed message with pm code 25. create sets the sub-command,
 * fromBundle rebuilds a received message, and each setting has its own key in the inherited
 * bundle. setIntArray flattens an int array into a count key plus one key per element, and
 * getIntArray2 rebuilds it. Unset values read as Bundle defaults (false, 0 or null), except
 * getSdmsgPeriod, which defaults to 30.
 */
package com.norraVik.processPM;

import android.os.Bundle;

public class LoginSettingsMessage extends TypedPM {
	// 创建实例
	public static LoginSettingsMessage create(int subCMD) {
		LoginSettingsMessage pm = new LoginSettingsMessage(25);
		pm.setSubCMD(subCMD);
		return pm;
	}

	public static LoginSettingsMessage fromBundle(Bundle bundle) {
		return new LoginSettingsMessage(bundle);
	}

	// 常量：键值
	private static final String INITIAL_KEY = "/";
	/**
	 * Keys 0 to 12 end with the separator, so element keys built from KEY_INT_AT ("/1/" plus
	 * index) stay distinct from the later keys that have none: index 3 gives "/1/3", never "/13".
	 */
	private static final String KEY_COUNT = INITIAL_KEY + 0 + INITIAL_KEY;
	private static final String KEY_INT_AT = INITIAL_KEY + 1 + INITIAL_KEY;
	private static final String KEY_FLAG_2 = INITIAL_KEY + 2 + INITIAL_KEY;
	private static final String KEY_FLAG_3 = INITIAL_KEY + 3 + INITIAL_KEY;
	private static final String KEY_VALUE_4 = INITIAL_KEY + 4 + INITIAL_KEY;
	private static final String KEY_FLAG_5 = INITIAL_KEY + 5 + INITIAL_KEY;
	private static final String KEY_FLAG_6 = INITIAL_KEY + 6 + INITIAL_KEY;
	private static final String KEY_FLAG_7 = INITIAL_KEY + 7 + INITIAL_KEY;
	private static final String KEY_FLAG_9 = INITIAL_KEY + 9 + INITIAL_KEY;
	private static final String KEY_FLAG_10 = INITIAL_KEY + 10 + INITIAL_KEY;
	private static final String KEY_VALUE_11 = INITIAL_KEY + 11 + INITIAL_KEY;
	private static final String KEY_FLAG_12 = INITIAL_KEY + 12 + INITIAL_KEY;
	private static final String KEY_VALUE_13 = INITIAL_KEY + 13;
	private static final String KEY_FLAG_14 = INITIAL_KEY + 14;
	private static final String KEY_TEXT_15 = INITIAL_KEY + 15;
	private static final String KEY_FLAG_16 = INITIAL_KEY + 16;
	private static final String KEY_FLAG_17 = INITIAL_KEY + 17;
	private static final String KEY_TEXT_18 = INITIAL_KEY + 18;
	private static final String KEY_TEXT_19 = INITIAL_KEY + 19;

	/**
	 * Only getters read these two keys and this class has no setters for them, so they return true
	 * only when a bundle passed to fromBundle already holds them set to true.
	 */
	private static final String KEY_REMEMBER_PASS = "m_remember_pass";
	private static final String KEY_AUTO_LOGIN = "m_auto_login";

	private static final String KEY_VALUE_20 = INITIAL_KEY + 20;

	private LoginSettingsMessage(int pmCode) {
		super(pmCode);
	}

	private LoginSettingsMessage(Bundle bundle) {
		super(bundle);
	}

	/**
	 * Writes the count first, then one key per element: {4, 7} stores 2 under "/0/", 4 under
	 * "/1/0" and 7 under "/1/1". A null array is stored as count 0. A later, shorter array leaves
	 * the old elements past its count in place, but getIntArray2 never reads beyond the count.
	 */
	public void setIntArray(int[] intArray) {
		if (intArray == null) {
			intArray = new int[0];
		}
		setCount(intArray.length);

		int iLoopCount = 0;
		while (iLoopCount < intArray.length) {
			setIntAt(iLoopCount, intArray[iLoopCount]);

			++iLoopCount;
		}
	}

	/**
	 * Reads the count back and rebuilds that many elements. An unset count is 0 and a negative
	 * count is clamped to 0, so the result is never null and at worst empty; any index with no
	 * stored element reads as 0.
	 */
	public int[] getIntArray2() {
		int count = getCount();
		if (count < 0) {
			count = 0;
		}

		int[] intArray = new int[count];
		int iLoopCount = 0;
		while (iLoopCount < intArray.length) {
			intArray[iLoopCount] = getIntAt(iLoopCount);

			++iLoopCount;
		}

		return intArray;
	}

	/**
	 * This is private, so the count is set only through setIntArray, which writes the count and
	 * the elements together.
	 */
	private void setCount(int count) {
		m_bundle.putInt(KEY_COUNT, count);
	}

	private int getCount() {
		return m_bundle.getInt(KEY_COUNT);
	}

	private void setIntAt(int index, int i) {
		m_bundle.putInt(KEY_INT_AT + index, i);
	}

	private int getIntAt(int index) {
		return m_bundle.getInt(KEY_INT_AT + index);
	}

	public void setImageBackUp(boolean value) {
		m_bundle.putBoolean(KEY_FLAG_2, value);
	}

	public boolean isImageBackUp() {
		return m_bundle.getBoolean(KEY_FLAG_2);
	}

	public void setVideoBackUp(boolean value) {
		m_bundle.putBoolean(KEY_FLAG_12, value);
	}

	public boolean isVideoBackUp() {
		return m_bundle.getBoolean(KEY_FLAG_12);
	}

	public void setVoiceFeedback(boolean value) {
		m_bundle.putBoolean(KEY_FLAG_9, value);
	}

	public boolean isVoiceFeedback() {
		return m_bundle.getBoolean(KEY_FLAG_9);
	}

	public void setVideoFeedback(boolean value) {
		m_bundle.putBoolean(KEY_FLAG_10, value);
	}

	public boolean isVideoFeedback() {
		return m_bundle.getBoolean(KEY_FLAG_10);
	}

	public void setRecordMsgSetting(int value) {
		m_bundle.putInt(KEY_VALUE_20, value);
	}

	public int getRecordMsgSetting() {
		return m_bundle.getInt(KEY_VALUE_20);
	}

	public void setEarphoneMode(boolean value) {
		m_bundle.putBoolean(KEY_FLAG_3, value);
	}

	public boolean isEarphoneMode() {
		return m_bundle.getBoolean(KEY_FLAG_3);
	}

	public void setFontSize(int value) {
		m_bundle.putInt(KEY_VALUE_4, value);
	}

	public int getFontSize() {
		return m_bundle.getInt(KEY_VALUE_4);
	}

	public boolean isRememberPass() {
		return m_bundle.getBoolean(KEY_REMEMBER_PASS);
	}

	public boolean isAutoLogin() {
		return m_bundle.getBoolean(KEY_AUTO_LOGIN);
	}

	public void setDisplayMsgDetail(boolean value) {
		m_bundle.putBoolean(KEY_FLAG_5, value);
	}

	public boolean isDisplayMsgDetail() {
		return m_bundle.getBoolean(KEY_FLAG_5);
	}

	public void setMsgVibrate(boolean value) {
		m_bundle.putBoolean(KEY_FLAG_6, value);
	}

	public boolean isMsgVibrate() {
		return m_bundle.getBoolean(KEY_FLAG_6);
	}

	public void setMsgVoice(boolean value) {
		m_bundle.putBoolean(KEY_FLAG_7, value);
	}

	public boolean isMsgVoice() {
		return m_bundle.getBoolean(KEY_FLAG_7);
	}

	public void setFriendVerifyMode(int value) {
		m_bundle.putInt(KEY_VALUE_13, value);
	}

	public int getFriendVerifyMode() {
		return m_bundle.getInt(KEY_VALUE_13);
	}

	public void setFlag14(boolean value) {
		m_bundle.putBoolean(KEY_FLAG_14, value);
	}

	public boolean isFlag14() {
		return m_bundle.getBoolean(KEY_FLAG_14);
	}

	public void setFingerprintVerifyOpen(boolean value) {
		m_bundle.putBoolean(KEY_FLAG_17, value);
	}

	public boolean isFingerprintVerifyOpen() {
		return m_bundle.getBoolean(KEY_FLAG_17);
	}

	public void setText15(String text) {
		m_bundle.putString(KEY_TEXT_15, text);
	}

	public String getText15() {
		return m_bundle.getString(KEY_TEXT_15);
	}

	public void setFlag16(boolean value) {
		m_bundle.putBoolean(KEY_FLAG_16, value);
	}

	public boolean isFlag16() {
		return m_bundle.getBoolean(KEY_FLAG_16);
	}

	public void setText19(String value) {
		m_bundle.putString(KEY_TEXT_19, value);
	}

	public String getText19() {
		return m_bundle.getString(KEY_TEXT_19);
	}

	public void setText18(String max) {
		m_bundle.putString(KEY_TEXT_18, max);
	}

	public String getText18() {
		return m_bundle.getString(KEY_TEXT_18);
	}

	public void setSdmsgPeriod(int period) {
		m_bundle.putInt(KEY_VALUE_11, period);
	}

	/**
	 * The default of 30 applies only when no int is stored under key 11, so an explicit 0 set
	 * through setSdmsgPeriod reads back as 0.
	 */
	public int getSdmsgPeriod() {
		return m_bundle.getInt(KEY_VALUE_11, 30);
	}
}
