/*
 * Carries profile data and profile-change requests under message id 8. A sub-command picks one of
 * refresh, nickname, signature, nickname-limit query, working mail, working phone or password.
 * Every field is a bundle entry keyed by its constant's own name, so a message rebuilt from a
 * Bundle gives the same values through the getters. Most fields are strings, including the user id
 * and digit id, while gender is an int and the nickname limit and password result are booleans.
 * Current nickname, signature, cellphone and company mail sit under different keys from the
 * requested new values, so one message can hold both.
 */
package com.norraVik.processPM;

import android.os.Bundle;

public class MyInfomationPM extends BaseSubProcessPM {
	public static final int ID = 8;

	/**
	 * Sub-commands 0 to 6 are stamped by genProcessMsg(int) through setSubCMD and tell the
	 * receiver which fields below to read.
	 */
	public static final int SUB_REFRESH_ALL = 0;
	public static final int SUB_MODIFY_NICK_NAME = 1;
	public static final int SUB_MODIFY_SIGNATURE = 2;
	public static final int SUB_GET_MOD_NICKNAME_LIMIT = 3;
	public static final int SUB_MODIFY_WORKING_MAIL = 4;
	public static final int SUB_MODIFY_WORKING_PHONE = 5;
	public static final int SUB_MODIFY_PASSWORD = 6;

	public static MyInfomationPM genProcessMsg(int _subId) {
		MyInfomationPM _ret = new MyInfomationPM(ID);
		_ret.setSubCMD(_subId);
		return _ret;
	}

	public static MyInfomationPM genProcessMsg(Bundle _bundle) {
		return new MyInfomationPM(_bundle);
	}

	public MyInfomationPM(int _id) {
		super(_id);
	}

	/**
	 * Rebuilds a message from a received bundle; the sub-command and fields come from that bundle,
	 * not from the setters.
	 */
	public MyInfomationPM(Bundle _bundle) {
		super(_bundle);
	}

	private static final String m_userName = "m_userName";

	public void setUserName(String _userName) {
		m_bundle.putString(m_userName, _userName);
	}

	public String getUserName() {
		return m_bundle.getString(m_userName);
	}

	private static final String m_uid = "m_uid";

	/**
	 * The id is kept as a string, unlike the int id in the login message, so getUserID returns
	 * null, not 0, when unset.
	 */
	public void setUserID(String _uid) {
		m_bundle.putString(m_uid, _uid);
	}

	public String getUserID() {
		return m_bundle.getString(m_uid);
	}

	private static final String m_pass = "m_pass";

	public void setPass(String _pass) {
		m_bundle.putString(m_pass, _pass);
	}

	public String getPass() {
		return m_bundle.getString(m_pass);
	}

	private static final String m_email = "m_email";

	public void setEmail(String _email) {
		m_bundle.putString(m_email, _email);
	}

	public String getEmail() {
		return m_bundle.getString(m_email);
	}

	private static final String m_defHead = "m_defHead";

	public void setDefaultHead(String _defHead) {
		m_bundle.putString(m_defHead, _defHead);
	}

	public String getDefaultHead() {
		return m_bundle.getString(m_defHead);
	}

	private static final String m_selfHead = "m_selfHead";

	public void setSelfHead(String _selfHead) {
		m_bundle.putString(m_selfHead, _selfHead);
	}

	public String getSelfHead() {
		return m_bundle.getString(m_selfHead);
	}

	private static final String m_area = "m_area";

	public void setArea(String _area) {
		m_bundle.putString(m_area, _area);
	}

	public String getArea() {
		return m_bundle.getString(m_area);
	}

	private static final String m_signature = "m_signature";

	public void setSignature(String _sig) {
		m_bundle.putString(m_signature, _sig);
	}

	public String getSignature() {
		return m_bundle.getString(m_signature);
	}

	private static final String m_nick_name = "m_nick_name";

	public void setNickName(String _nickname) {
		m_bundle.putString(m_nick_name, _nickname);
	}

	public String getNickName() {
		return m_bundle.getString(m_nick_name);
	}

	private static final String m_department = "m_department";

	public void setDepartment(String _dep) {
		m_bundle.putString(m_department, _dep);
	}

	public String getDepartment() {
		return m_bundle.getString(m_department);
	}

	private static final String m_job = "m_job";

	public void setJob(String _job) {
		m_bundle.putString(m_job, _job);
	}

	public String getJob() {
		return m_bundle.getString(m_job);
	}

	private static final String m_gender = "m_gender";

	public void setGender(int _gender) {
		m_bundle.putInt(m_gender, _gender);
	}

	public int getGender() {
		// Returns 0 when no gender was stored, so a stored 0 cannot be told apart from an unset
		// value.
		return m_bundle.getInt(m_gender);
	}

	private static final String m_cellphone = "m_cellphone";

	public void setCellphone(String _cell) {
		m_bundle.putString(m_cellphone, _cell);
	}

	public String getCellphone() {
		return m_bundle.getString(m_cellphone);
	}

	private static final String m_com_email = "m_com_email";

	public void setComEmail(String _email) {
		m_bundle.putString(m_com_email, _email);
	}

	public String getComEmail() {
		return m_bundle.getString(m_com_email);
	}

	private static final String m_digit_id = "m_digit_id";

	public void setDigitID(String _id) {
		m_bundle.putString(m_digit_id, _id);
	}

	public String getDigitID() {
		return m_bundle.getString(m_digit_id);
	}

	/**
	 * Held apart from the current nickname under m_nick_name, so both can be sent in one message.
	 */
	private static final String m_new_nick_name = "m_new_nick_name";

	public void setNewSickName(String _newSick) {
		m_bundle.putString(m_new_nick_name, _newSick);
	}

	public String getNewSickName() {
		return m_bundle.getString(m_new_nick_name);
	}

	private static final String m_new_signature = "m_new_signature";

	public void setNewSignature(String _sig) {
		m_bundle.putString(m_new_signature, _sig);
	}

	public String getNewSignature() {
		return m_bundle.getString(m_new_signature);
	}

	private static final String m_limit_mod_nickname = "m_limit_mod_nickname";

	public void setLimitModNickName(boolean _limit) {
		m_bundle.putBoolean(m_limit_mod_nickname, _limit);
	}

	public boolean getLimitModNickName() {
		return m_bundle.getBoolean(m_limit_mod_nickname);
	}

	private static final String m_new_working_mail = "m_new_working_mail";

	/**
	 * Uses a different key from the current company mail, m_com_email, so old and new can travel
	 * together.
	 */
	public void setNewComMail(String _mail) {
		m_bundle.putString(m_new_working_mail, _mail);
	}

	public String getNewComMail() {
		return m_bundle.getString(m_new_working_mail);
	}

	private static final String m_new_cellphone = "m_new_cellphone";

	/**
	 * Likewise kept apart from the current value under m_cellphone.
	 */
	public void setNewCellphone(String _phone) {
		m_bundle.putString(m_new_cellphone, _phone);
	}

	public String getNewCellphone() {
		return m_bundle.getString(m_new_cellphone);
	}

	private static final String m_old_password = "m_old_password";

	/**
	 * Stores the string unchanged; any conversion the name refers to happens outside this class,
	 * so old and new passwords arrive in the forms their setter names give.
	 */
	public void setOldPasswordAfterMD5(String _psd) {
		m_bundle.putString(m_old_password, _psd);
	}

	public String getOldPasswordAfterMD5() {
		return m_bundle.getString(m_old_password);
	}

	private static final String m_new_password = "m_new_password";

	public void setNewPasswordBeforeMD5(String _psd) {
		m_bundle.putString(m_new_password, _psd);
	}

	public String getNewPasswordBeforeMD5() {
		return m_bundle.getString(m_new_password);
	}

	private static final String m_modify_password_result = "m_modify_password_result";

	/**
	 * Reads false when absent, which looks the same as a false result.
	 */
	public void setPsdModifyResult(boolean _flag) {
		m_bundle.putBoolean(m_modify_password_result, _flag);
	}

	public boolean getPsdModifyResult() {
		return m_bundle.getBoolean(m_modify_password_result);
	}
}
