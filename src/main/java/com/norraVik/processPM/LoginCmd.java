/*
 * Carries login-related commands and results as typed fields over the inherited bundle, using
 * mostly descriptive keys plus four short keys, "1/" to "4/", for flags. create sets command 6 and
 * the caller picks the sub-command; the three named factories use sub-commands 18, 34 and 35 and
 * set at most one field. Getters that pass a default, such as true for enable_login_jump or -1 for
 * set_password_result, decide what readers see when a sender leaves that field out.
 */
package com.norraVik.processPM;

import android.os.Bundle;
import android.support.annotation.StringRes;

import com.norraVik.core.CoService;
import com.norraVik.exceptiondata.BaseExceptionData;

public class LoginCmd extends TypedPM {
	
	private LoginCmd(int CMD) {
		super(CMD);
	}

	private LoginCmd(Bundle b) {
		super(b);
	}
	
	public static LoginCmd fromBundle(Bundle b) {
		return new LoginCmd(b);
	}

	public void setHashKey(String hashkey) {
		m_bundle.putString("hashkey", hashkey);
	}

	public String getHashKey() {
		return m_bundle.getString("hashkey");
	}

	/**
	 * putBoolean unboxes the Boolean argument, so passing null throws NullPointerException;
	 * isFront boxes the stored value and returns false when it is unset.
	 */
	public void setFront(Boolean isFront) {
		m_bundle.putBoolean("isfront", isFront);
	}

	public Boolean isFront() {
		return m_bundle.getBoolean("isfront");
	}

	public void setClassName(String className) {
		m_bundle.putString("classname", className);
	}

	public String getClassName() {
		return m_bundle.getString("classname");
	}

	public void setPassword(String password) {
		m_bundle.putString("password", password);
	}
	
	public String getPassword() {
		return m_bundle.getString("password");
	}

	public void setUserName(String username) {
		m_bundle.putString("username", username);
	}

	public String getUserName() {
		return m_bundle.getString("username");
	}

	public void setDigitId(String digitId) {
		m_bundle.putString("digitid", digitId);
	}

	public String getDigitId() {
		return m_bundle.getString("digitid");
	}

	public void setPhone(String phone) {
		m_bundle.putString("phone", phone);
	}

	public String getPhone() {
		return m_bundle.getString("phone");
	}

	public void setLoginType(int type) {
		m_bundle.putInt("logintype", type);
	}

	public int getLoginType() {
		return m_bundle.getInt("logintype", 0);
	}

	public void setInRecentView(boolean isInRecentView) {
		m_bundle.putBoolean("inRecentView", isInRecentView);
	}

	public boolean isInRecentView() {
		return m_bundle.getBoolean("inRecentView");
	}

	public void setToastContent(String content) {
		m_bundle.putString("toast_content", content);
	}

	public String getToastContent() {
		return m_bundle.getString("toast_content");
	}

	public void setEnableLoginJump(boolean enable) {
		m_bundle.putBoolean("enable_login_jump", enable);
	}

	public boolean isEnableLoginJump() {
		// Reads true unless a sender explicitly stored false.
		return m_bundle.getBoolean("enable_login_jump", true);
	}

	public void setLoginFailReason(String reason) {
		m_bundle.putString("login_fail_reason", reason);
	}

	/**
	 * This overload writes a separate boolean key, login_fail_extra, which hasExtraResult reads,
	 * and leaves the reason string untouched.
	 */
	public void setLoginFailReason(boolean hasExtraResult) {
		m_bundle.putBoolean("login_fail_extra", hasExtraResult);
	}

	public boolean hasExtraResult() {
		return m_bundle.getBoolean("login_fail_extra", false);
	}

	public String getLoginFailReason() {
		return m_bundle.getString("login_fail_reason");
	}

	public void setLoginReturnType(int value) {
		m_bundle.putInt("login_return_type", value);
	}

	public int getLoginReturnType() {
		return m_bundle.getInt("login_return_type");
	}

	public void setCrashType(int type) {
		m_bundle.putInt("crashType", type);
	}

	public int getCrashType() {
		return m_bundle.getInt("crashType", 0);
	}

	public void setVerifyCodeText(String strResult) {
		m_bundle.putString("get_verify_code_str", strResult);
	}

	public String getVerifyCodeText() {
		return m_bundle.getString("get_verify_code_str");
	}

	public void setVerifyCode(String verifyCode) {
		m_bundle.putString("verify_code", verifyCode);
	}

	public String getVerifyCode() {
		return m_bundle.getString("verify_code");
	}

	public void setPasswordResult(int result) {
		m_bundle.putInt("set_password_result", result);
	}

	public int getPasswordResult() {
		// Returns -1 when no result was stored, which keeps an unset result apart from a stored 0.
		return m_bundle.getInt("set_password_result", -1);
	}

	public void setPsdResult(String value) {
		m_bundle.putString("set_psd_result", value);
	}

	public String getPsdResult() {
		return m_bundle.getString("set_psd_result");
	}

	public void setDialogType(int dialogType) {
		m_bundle.putInt("show_dialog_type", dialogType);
	}

	public int getDialogType() {
		return m_bundle.getInt("show_dialog_type");
	}

	public void setImageCode(String verifyCode) {
		m_bundle.putString("image_code", verifyCode);
	}

	public String getImageCode() {
		return m_bundle.getString("image_code");
	}

	public void setImageCodeHttpResult(String result) {
		m_bundle.putString("image_code_http_result", result);
	}
	
	public String getImageCodeHttpResult() {
		return m_bundle.getString("image_code_http_result");
	}

	public void setPersonalAccount(boolean isPersonalAccount) {
		m_bundle.putBoolean("personal_account", isPersonalAccount);
	}

	public boolean isPersonalAccount() {
		return m_bundle.getBoolean("personal_account", false);
	}

	public void setFlagTwo(boolean isPersonalChatAllow) {
		m_bundle.putBoolean("2/", isPersonalChatAllow);
	}

	public boolean isFlagTwo() {
		// Unlike the other short-key flags, "2/" defaults to true.
		return m_bundle.getBoolean("2/", true);
	}

	public void setCommercialVisitor(boolean isSpcialPhone) {
		m_bundle.putBoolean("commercial_visitor", isSpcialPhone);
	}

	public boolean isCommercialVisitor() {
		return m_bundle.getBoolean("commercial_visitor", false);
	}

	/**
	 * Stored as Serializable. getExceptionData casts it back, returns null if the key is absent,
	 * and throws ClassCastException if another type was stored there.
	 */
	public void setExceptionData(BaseExceptionData data) {
		m_bundle.putSerializable("exception_data", data);
	}

	public BaseExceptionData getExceptionData() {
		return (BaseExceptionData) m_bundle.getSerializable("exception_data");
	}

	/**
	 * Private: only createWithInFront writes is_pc_online.
	 */
	private void setPcOnline(boolean value) {
		m_bundle.putBoolean("is_pc_online", value);
	}

	public boolean isPcOnline() {
		return m_bundle.getBoolean("is_pc_online", false);
	}

	public void setFlagOne(boolean value) {
		m_bundle.putBoolean("1/", value);
	}

	public boolean isFlagOne() {
		return m_bundle.getBoolean("1/", false);
	}

	public void setFlagThree(boolean value) {
		m_bundle.putBoolean("3/", value);
	}

	public boolean isFlagThree() {
		return m_bundle.getBoolean("3/", false);
	}

	public void setFlagFour(boolean value) {
		m_bundle.putBoolean("4/", value);
	}

	public boolean isFlagFour() {
		return m_bundle.getBoolean("4/", false);
	}
	
public static LoginCmd create(int SubCMD) {
		
		LoginCmd pm = new LoginCmd(6);
		pm.setSubCMD(SubCMD);
		return pm;
	}

	/**
	 * Resolves the string resource through the CoService singleton when the command is built, so
	 * toast_content holds the text rather than the resource id. Uses sub-command 18.
	 */
	public static LoginCmd createWithResString(@StringRes int resId) {
		LoginCmd pm = LoginCmd.create(18);
		pm.setToastContent(CoService.getInstance().getStringResource(resId));
		return pm;
	}
	
	/**
	 * Sub-command 34. The inFront flag is stored under is_pc_online and read back with isPcOnline.
	 */
	public static LoginCmd createWithInFront(boolean inFront) {
		LoginCmd pm  = LoginCmd.create(34);
		pm.setPcOnline(inFront);
		return pm;
	}
	
	/**
	 * Sub-command 35, with no fields set.
	 */
	public static LoginCmd createDefault() {
		return LoginCmd.create(35);
	}
	
}
