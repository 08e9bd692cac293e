/*
 * Builds and reads the registration requests exchanged with the message process, each kept as
 * single unindexed values in the inherited bundle. Each of the three factories creates a message
 * with one sub-command and writes the fields that command needs: the company name, the cellphone,
 * or the admin account, password, cellphone and verification code. The respond info and code
 * fields are read back through their getters, and no factory here sets them.
 */
package com.norraVik.processPM;

import android.os.Bundle;

/**
 * <p>
 * <b>关于RegisterPM类</b></br>
 *      跟消息进程的交流类
 * </p>
 */
public class RegisterPM extends BaseSubProcessPM {

	/**
	 * Class id passed to the base constructor by genProcessMsg(int).
	 */
	public static final int ID = 24;					// 标记类id
	
	public static final int SUB_REGISTER_NAME = 0;		// 标记 注册公司名字
	public static final int SUB_GET_VERIFY_CODE = 1;	// 标记 获取验证码
	public static final int SUB_ENABLE_ACCOUNT = 2;		// 标记 创建企业管理员
	
	/**
	 * Plain digit keys, one value per message, since this class carries no per-object slots.
	 */
	private static final String KEY_INC_NAME = "1";
	private static final String KEY_RESPOND_INFO = "2";
	private static final String KEY_RESPOND_CODE = "3";
	private static final String KEY_INC_ADMIN_ACCOUNT = "4";
	
	private static final String KEY_CELLPHONE = "5";
	private static final String KEY_INC_ADMIN_PASSWORD = "6";
	private static final String KEY_VERIFY_CODE = "7";
	
	public static RegisterPM genRegisterIncName(String _name) {
		// Writes only the company name, so the other getters return null on this message.
		RegisterPM _pm = RegisterPM.genProcessMsg(RegisterPM.SUB_REGISTER_NAME);
		_pm.setIncName(_name);
		return _pm;
	}
	
	public static RegisterPM genGetVerifyCode(String _phone) {
		// Writes only the cellphone, under the same key that genEnableAccount also fills.
		RegisterPM _pm = RegisterPM.genProcessMsg(RegisterPM.SUB_GET_VERIFY_CODE);
		_pm.setCellphone(_phone);
		return _pm;
	}
	
	/**
	 * Writes all four inputs before returning; a null argument is stored as is and reads back as
	 * null.
	 */
	public static RegisterPM genEnableAccount(String _account, String _password, String _cellphone, String _verifyCode) {
		RegisterPM _pm = RegisterPM.genProcessMsg(RegisterPM.SUB_ENABLE_ACCOUNT);
		_pm.setAdminAccount(_account);
		_pm.setAdminPassword(_password);
		_pm.setCellphone(_cellphone);
		_pm.setVerifyCode(_verifyCode);
		return _pm;
	}
	
	public static RegisterPM genProcessMsg(int _subID) {
		RegisterPM _ret = new RegisterPM(ID);
		_ret.setSubCMD(_subID);
		
		return _ret;
	}

	public static RegisterPM genProcessMsg(Bundle _bundle) {
		return new RegisterPM(_bundle);
	}

	public RegisterPM(int _id) {
		super(_id);
	}
	public RegisterPM(Bundle _bundle) {
		super(_bundle);
	}

	// 设置企业名称 
	public void setIncName(String _name) {
		m_bundle.putString(KEY_INC_NAME, _name);
	}
	
	// 获取企业名称 
	public String getIncName() {
		return m_bundle.getString(KEY_INC_NAME);
	}
	
	// 设置请求消息返回的消息
	public void setRespondInfo(String _info) {
		// No factory here writes this or the respond code, so they are set separately on the
		// message.
		m_bundle.putString(KEY_RESPOND_INFO, _info);
	}

	// 获取请求消息返回的消息
	public String getRespondInfo() {
		return m_bundle.getString(KEY_RESPOND_INFO);
	}

	// 设置请求消息返回的状态码
	public void setRespondCode(int _code) {
		m_bundle.putInt(KEY_RESPOND_CODE, _code);
	}

	// 获取请求消息返回的状态码
	public int getRespondCode() {
		// Returns 0 when no code was stored.
		return m_bundle.getInt(KEY_RESPOND_CODE);
	}
	
	// 设置企业管理员登录账号
	public void setAdminAccount(String _account) {
		m_bundle.putString(KEY_INC_ADMIN_ACCOUNT, _account);
	}

	// 获取企业管理员登录账号
	public String getAdminAccount() {
		return m_bundle.getString(KEY_INC_ADMIN_ACCOUNT);
	}
	
	// 设置手机号
	public void setCellphone(String _cellphone) {
		m_bundle.putString(KEY_CELLPHONE, _cellphone);
	}

	// 获取手机号
	public String getCellphone() {
		return m_bundle.getString(KEY_CELLPHONE);
	}
	
	
	// 设置企业管理员密码
	public void setAdminPassword(String _password) {
		m_bundle.putString(KEY_INC_ADMIN_PASSWORD, _password);
	}

	// 获取企业管理员密码
	public String getAdminPassword() {
		return m_bundle.getString(KEY_INC_ADMIN_PASSWORD);
	}
	
	// 设置验证码
	public void setVerifyCode(String _code) {
		m_bundle.putString(KEY_VERIFY_CODE, _code);
	}

	// 获取验证码
	public String getVerifyCode() {
		// Returns null unless genEnableAccount or setVerifyCode stored a code.
		return m_bundle.getString(KEY_VERIFY_CODE);
	}
}
