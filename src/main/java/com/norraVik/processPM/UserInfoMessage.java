/*
 * Wraps an Android Bundle as a typed message that carries user profile fields, enterprise and
 * department lists, login-client lists, password changes, permission flags and a result status.
 * Every accessor writes or reads one key in the inherited m_bundle. A message built with setters
 * can therefore be rebuilt with fromBundle and read back with the matching getters. Lists are
 * flattened into a count key plus one key per entry, formed by appending the index, or an "x,y"
 * pair, to a fixed prefix. Both constructors are private, so instances come only from the static
 * factories.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.misc.HashList;
import com.norraVik.widget.ccenum.BooleanExtended;

/**
 * Holds no values of its own beyond key-name constants; all data lives in m_bundle from TypedPM.
 */
public class UserInfoMessage extends TypedPM {
	
	/**
	 * Builds an empty message with type 8 and tags it with the given sub-command; callers then
	 * fill fields with the setters before handing the bundle on.
	 */
	public static UserInfoMessage createSubCmd(int subCMD) {
		UserInfoMessage u = new UserInfoMessage(8);
		u.setSubCMD(subCMD);
		return u;
	}
	
	/**
	 * Rebuilds a message around an existing bundle, so getters see exactly the keys the sender
	 * wrote. Keys the sender never set fall back to the Bundle defaults (0, null or false), or to
	 * the explicit defaults that some getters pass.
	 */
	public static UserInfoMessage fromBundle(Bundle bundle) {
		return new UserInfoMessage(bundle);
	}
	
	/**
	 * Builds a reply with sub-command 37 that carries a success flag and a fail reason. This is
	 * the only path that sets them, because setResult and setFailReason are private.
	 */
	public static UserInfoMessage createResult(boolean result, String failReason) {
		UserInfoMessage u = UserInfoMessage.createSubCmd(37);
		u.setResult(result);
		u.setFailReason(failReason);
		return u;
	}
	
	
	private UserInfoMessage(int type) {
		super(type);
	}

	private UserInfoMessage(Bundle bundle) {
		super(bundle);
	}
	
	
	public void setUid(int uid) {
		m_bundle.putInt("m_uid", uid);
	}
	
	public int getUid() {
		return m_bundle.getInt("m_uid");
	}
	
	public void setDefHead(String defHead) {
		m_bundle.putString("m_defHead", defHead);
	}
	
	public String getDefHead() {
		return m_bundle.getString("m_defHead");
	}
	
	public void setSelfHead(String selfHead) {
		m_bundle.putString("m_selfHead", selfHead);
	}
	
	public String getSelfHead() {
		// Unlike getDefHead, returns an empty string rather than null when the key is absent or
		// holds null.
		return m_bundle.getString("m_selfHead", "");
	}
	
	public void setSelfHeadUrl(String url) {
		m_bundle.putString("m_self_head_url", url);
	}
	
	public String getSelfHeadUrl() {
		return m_bundle.getString("m_self_head_url");
	}
	
	public void setSignature(String signature) {
		m_bundle.putString("m_signature", signature);
	}
	
	public String getSignature() {
		return m_bundle.getString("m_signature");
	}
	
	public void setNickName(String nickname) {
		m_bundle.putString("m_nick_name", nickname);
	}
	
	public String getNickName() {
		return m_bundle.getString("m_nick_name");
	}
	
	/**
	 * The enterprise list is stored as a count under this key plus per-index entries. Readers call
	 * getEnterpriseSize first and then loop k from 0 to size - 1.
	 */
	private final String ENTERPRISE_SIZE = "enterprise_size";
	
	public void setEnterpriseSize(int size) {
		m_bundle.putInt(ENTERPRISE_SIZE, size);
	}
	
	public int getEnterpriseSize() {
		return m_bundle.getInt(ENTERPRISE_SIZE);
	}
	
	private final String ENTERPRISE_ID = "enterprise_id";
	
	/**
	 * The key is the prefix with k appended, so k = 3 writes "enterprise_id3". The matching name
	 * and logo must use the same k.
	 */
	public void setEnterpriseId(int k, int id) {
		m_bundle.putInt(ENTERPRISE_ID + k, id);
	}
	
	public int getEnterpriseId(int k) {
		// When no id was written for k, returns 2 instead of Bundle's usual 0.
		return m_bundle.getInt(ENTERPRISE_ID + k, 2);
	}
	
	private final String ENTERPRISE_NAME = "enterprise_name";
	
	public void setEnterpriseName(int k, String name) {
		m_bundle.putString(ENTERPRISE_NAME+k, name);
	}
	
	public String getEnterpriseName(int k) {
		return m_bundle.getString(ENTERPRISE_NAME + k);
	}
	
	private final String ENTERPRISE_LOGO = "enterprise_logo";
	public void setEnterpriseLogo(int k, String enterprise_logo) {
		m_bundle.putString(ENTERPRISE_LOGO+k, enterprise_logo);
	}
	
	public String getEnterpriseLogo(int k) {
		return m_bundle.getString(ENTERPRISE_LOGO + k);
	}
	
	/**
	 * Department count and entries are private, so outside code goes through setDepartments and
	 * getDepartments, which keep the count and the entries in step.
	 */
	private final String DEPARTMENT_SIZE = "m_department_size";
	
	private void setDepartmentSize(int size) {
		m_bundle.putInt(DEPARTMENT_SIZE, size);
	}
	
	private int getDepartmentSize() {
		return m_bundle.getInt(DEPARTMENT_SIZE);
	}
	
	private final String DEPARTMENT_ID = "m_department_id";
	private void setDepartmentId(int k, int id) {
		m_bundle.putInt(DEPARTMENT_ID + k, id);
	}
	
	private final String DEPARTMENT_NAME = "m_department_name";
	private void setDepartmentName(int k, String name) {
		m_bundle.putString(DEPARTMENT_NAME + k, name);
	}
	
	private String getDepartmentName(int k) {
		// Falls back to an empty string, so getDepartments never puts null into its array at an
		// index below the stored count.
		return m_bundle.getString(DEPARTMENT_NAME + k, "");
	}
	
	/**
	 * A null list is treated as empty: the count becomes 0 and no entries are written. For two
	 * pairs (5,"Sales") and (9,"Ops") it writes count 2, m_department_id0=5,
	 * m_department_name0="Sales", m_department_id1=9 and m_department_name1="Ops". Entries left
	 * from an earlier, longer list stay in the bundle but lie past the new count, so
	 * getDepartments ignores them.
	 */
	public void setDepartments(HashList<Integer,String> infoList) {
		int size;
		if(infoList==null) {
			size = 0;
		}else {
			size = infoList.size();
		}
		
		setDepartmentSize(size);
		
		for(int k = 0; k<size; k++) {
			// keyAt(k) yields an Integer that is unboxed into the int id; getAt(k) supplies the
			// name at the same position.
			setDepartmentId(k, infoList.keyAt(k));
			setDepartmentName(k, infoList.getAt(k));
		}
	}
	
	/**
	 * Returns only the names, in index order, not the ids. A count of 0 gives null rather than an
	 * empty array; this covers setDepartments(null) and a count that was never written.
	 */
	public String[] getDepartments() {
		int size = getDepartmentSize();
		if(size>0) {
			String[] infoList = new String[size];
			for(int k =0; k<size; k++) {
				infoList[k] = getDepartmentName(k);
			}
			return infoList;
		}else {
			return null;
		}
	}

	public void setGender(int g) {
		m_bundle.putInt("m_gender", g);
	}
	
	public int getGender() {
		return m_bundle.getInt("m_gender");
	}
	
	public void setExtraText9(String info) {
		// The numbered extra accessors in this class use short keys made of a number and a slash,
		// with an index appended where they take one.
		m_bundle.putString("9/", info);
	}
	
	public String getExtraText9() {
		return m_bundle.getString("9/");
	}
	
	public void setCellphone(String cellphone) {
		m_bundle.putString("m_cellphone", cellphone);
	}
	
	public String getCellphone() {
		return m_bundle.getString("m_cellphone");
	}
	
	public void setComEmail(String comEmail) {
		m_bundle.putString("m_com_email", comEmail);
	}
	
	public String getComEmail() {	
		return m_bundle.getString("m_com_email");
	}
	
	
	public void setNameInEnterprise(String nameInEnterprise) {
		m_bundle.putString("m_name_in_enterprise", nameInEnterprise);
	}
	
	public String getNameInEnterprise() {
		return m_bundle.getString("m_name_in_enterprise");
	}
	
	public void setDigitId(String id) {
		m_bundle.putString("m_digit_id", id);
	}
	
	public String getDigitId() {
		return m_bundle.getString("m_digit_id");
	}
	
	/**
	 * The New* values sit under keys separate from the current ones, so one message can carry both
	 * the current value and the requested one.
	 */
	public void setNewNickName(String newNickname) {
		m_bundle.putString("m_new_nick_name", newNickname);
	}
	
	public String getNewNickName() {
		return m_bundle.getString("m_new_nick_name");
	}
	
	public void setNewSignature(String newSignature) {
		m_bundle.putString("m_new_signature", newSignature);
	}
	
	public String getNewSignature() {
		return m_bundle.getString("m_new_signature");
	}
	
	private final String NICKNAME_MOD_LIMIT = "m_limit_mod_nickname";
	
	public void setNickNameModLimit(int index, BooleanExtended b) {
		// getBooleanValue turns the BooleanExtended into an int for storage, and the getter
		// reverses it with getBooleanExtended. An index that was never written reaches that
		// conversion as 0.
		m_bundle.putInt(NICKNAME_MOD_LIMIT+index, BooleanExtended.getBooleanValue(b));
	}
	
	public BooleanExtended getNickNameModLimit(int index) {
		return BooleanExtended.getBooleanExtended(m_bundle.getInt(NICKNAME_MOD_LIMIT+index));
	}
	
	public void setNewWorkingMail(String mail) {
		m_bundle.putString("m_new_working_mail", mail);
	}
	
	public String getNewWorkingMail() {
		// As with getNewCellphone, a missing value reads as an empty string, not null.
		return m_bundle.getString("m_new_working_mail", "");
	}
	
	public void setNewCellphone(String cellphone) {
		m_bundle.putString("m_new_cellphone", cellphone);
	}
	
	public String getNewCellphone() {
		return m_bundle.getString("m_new_cellphone", "");
	}
	
	public void setNewNameInEnterprise(String name) {
		m_bundle.putString("m_new_name_in_enterprise", name);
	}
	
	public String getNewNameInEnterprise() {
		return m_bundle.getString("m_new_name_in_enterprise");
	}
	
	public void setOldPassword(String oldPass) {
		m_bundle.putString("m_old_password", oldPass);
	}
	
	public String getOldPassword() {
		return m_bundle.getString("m_old_password");
	}
	public void setNewPassword(String newPass) {
		m_bundle.putString("m_new_password", newPass);
	}
	
	public String getNewPassword() {
		return m_bundle.getString("m_new_password");
	}
	
	public void setModifyPasswordResult(boolean result) {
		// Stored as a real boolean, so a reply that never set it reads as false.
		m_bundle.putBoolean("m_modify_password_result", result);
	}
	
	public boolean getModifyPasswordResult() {
		return m_bundle.getBoolean("m_modify_password_result");
	}

	/**
	 * The login-client list uses the same layout: a count under this key, then id, name, type,
	 * login time and delete-success entries keyed by index k. Setting the count neither clears nor
	 * checks the entries. A k below the count that was never filled reads as null, 0 or false.
	 */
	private final String LOGIN_CLIENT_SIZE = "login_client_size";
	
	public void setLoginClientSize(int loginClientSize) {
		m_bundle.putInt(LOGIN_CLIENT_SIZE, loginClientSize);
	}
	
	public int getLoginClientSize() {
		return m_bundle.getInt(LOGIN_CLIENT_SIZE);
	}
	
	private final String LOGIN_CLIENT_ID = "login_client_id";
	
	public void setLoginClientId(int k, String clientId) {
		m_bundle.putString(LOGIN_CLIENT_ID + k,clientId );
	}
	
	public String getLoginClientId(int k) {
		return m_bundle.getString(LOGIN_CLIENT_ID + k);
	}
	
	private final String LOGIN_CLIENT_NAME = "login_client_name";
	
	public void setLoginClientName(int k, String clientName) {
		m_bundle.putString(LOGIN_CLIENT_NAME + k, clientName);
	}
	
	public String getLoginClientName(int k) {
		return  m_bundle.getString(LOGIN_CLIENT_NAME + k);
	}
	
	private final String LOGIN_CLIENT_TYPE = "login_client_type";
	
	public void setLoginClientType(int k, String clientType) {
		m_bundle.putString(LOGIN_CLIENT_TYPE+k, clientType);
	}
	
	public String getLoginClientType(int k) {
		return m_bundle.getString(LOGIN_CLIENT_TYPE+k);
	}
	
	private final String CLIENT_LOGIN_TIME = "client_login_time";
	
	public void setClientLoginTime(int k, int loginTime) {
		m_bundle.putInt(CLIENT_LOGIN_TIME+k, loginTime);
	}
	
	public int getClientLoginTime(int k) {
		return m_bundle.getInt(CLIENT_LOGIN_TIME+k);
	}
	
	private final String  CLIENT_DELETE_SUCCESS = "client_delete_success";
	
	public  void setClientDeleteSuccess(int k, boolean success) {
		// Stored per index, so a reply can report the outcome for each client separately; an index
		// that was never written reads as false.
		m_bundle.putBoolean(CLIENT_DELETE_SUCCESS+k, success);
	}
	
	public boolean getClientDeleteSuccess(int k) {
		return m_bundle.getBoolean(CLIENT_DELETE_SUCCESS+k);
	}
	
	

	private final String SHOW_PHONE_LIMIT = "show_phone_limit";
	public  void setShowPhoneLimit(int index, BooleanExtended b) {
		m_bundle.putInt(SHOW_PHONE_LIMIT+index, BooleanExtended.getBooleanValue(b));
	}
	
	public BooleanExtended getShowPhoneLimit(int index) {
		return BooleanExtended.getBooleanExtended(m_bundle.getInt(SHOW_PHONE_LIMIT+index));
	}
	
	private final String SHOW_TELEPHONE_LIMIT = "show_telephone_limit";
	public  void setShowTelephoneLimit(int index, BooleanExtended b) {
		m_bundle.putInt(SHOW_TELEPHONE_LIMIT+index, BooleanExtended.getBooleanValue(b));
	}
	
	public BooleanExtended getShowTelephoneLimit(int index) {
		return BooleanExtended.getBooleanExtended(m_bundle.getInt(SHOW_TELEPHONE_LIMIT+index));
	}
	
	
	private final String IS_ABLE_OFFLINE_FILE_SEND_REC = "is_able_offline_file_send_rec";
	/**
	 * Unlike the other permission flags, this one is a single value, not indexed.
	 */
	public  void setOfflineFileSendRecLimit(BooleanExtended b) {
		m_bundle.putInt(IS_ABLE_OFFLINE_FILE_SEND_REC, BooleanExtended.getBooleanValue(b));
	}
	
	public BooleanExtended  getOfflineFileSendRecLimit() {
		return BooleanExtended.getBooleanExtended(m_bundle.getInt(IS_ABLE_OFFLINE_FILE_SEND_REC));
	}
	
	private final String IS_UPLOAD_PDL = "is_upload_pdl";
	public  void setUploadPdl(int index, BooleanExtended b) {
		m_bundle.putInt(IS_UPLOAD_PDL+index, BooleanExtended.getBooleanValue(b));
	}
	
	public BooleanExtended  getUploadPdl(int index) {
		return BooleanExtended.getBooleanExtended(m_bundle.getInt(IS_UPLOAD_PDL+index));
	}

	private final String EXTRA_FLAG_11 = "11/";
	/**
	 * With index 4 the key is "11/4". Because each prefix ends in a slash, "1/" + 2 = "1/2" cannot
	 * collide with any "12/" key.
	 */
	public void setExtraFlag11(int index, BooleanExtended b) {
		m_bundle.putInt(EXTRA_FLAG_11+index, BooleanExtended.getBooleanValue(b));
	}
	
	public BooleanExtended getExtraFlag11(int index) {
		return BooleanExtended.getBooleanExtended(m_bundle.getInt(EXTRA_FLAG_11+index));
	}
	

	private final String EXTRA_VALUE_12 = "12/";
	public void setExtraValue12(int index, int value) {
		m_bundle.putInt(EXTRA_VALUE_12+index, value);
	}
	
	public int getExtraValue12(int index) {
		return m_bundle.getInt(EXTRA_VALUE_12+index);
	}
	
	/**
	 * These two limit keys are static constants, unlike the instance constants around them; their
	 * values are plain ints that read as 0 when unset.
	 */
	private static final String COGROUP_LIMIT = "coGroup_limit";
	public  void setCoGroupLimit(int index, int limit){
		m_bundle.putInt(COGROUP_LIMIT+index, limit);
	}
	
	public  int  getCoGroupLimit(int index){
		return m_bundle.getInt(COGROUP_LIMIT+index);
	}
	
	private static final String CONTACT_LIMIT = "contact_limit";
	public  void setContactLimit(int index, int limit){
		m_bundle.putInt(CONTACT_LIMIT+index, limit);
	}
	
	public  int  getContactLimit(int index){
		return m_bundle.getInt(CONTACT_LIMIT+index);
	}
	
	private final String CUSTOMER_SERVICE_UID = "customer+service_uid";
	public  void setCustomerServiceUid(int customerServiceUid){
		m_bundle.putInt(CUSTOMER_SERVICE_UID, customerServiceUid);
	}
	
	public  int getCustomerServiceUid(){
		return m_bundle.getInt(CUSTOMER_SERVICE_UID);
	}

	private final String CREATE_NOR_GROUP = "create_nor_group";
	public  void setCreateNorGroup(int index, BooleanExtended b) {
		m_bundle.putInt(CREATE_NOR_GROUP+index, BooleanExtended.getBooleanValue(b));
	}
	
	public BooleanExtended  getCreateNorGroup(int index) {
		return BooleanExtended.getBooleanExtended(m_bundle.getInt(CREATE_NOR_GROUP+index));
	}
	
	
	private final String CONTACTS_MANEGE = "contacts_manage";
	/**
	 * This flag and the other manage flags use putBoolean directly rather than BooleanExtended, so
	 * an unset index reads as false.
	 */
	public  void setContactsManage(int index, boolean b) {
		m_bundle.putBoolean(CONTACTS_MANEGE+index, b);
	}
	
	public boolean  getContactsManage(int index) {
		return m_bundle.getBoolean(CONTACTS_MANEGE+index);
	}
	
	private final String EXTRA_FLAG_10 = "10/";
	public  void setExtraFlag10(int index, boolean f) {
		m_bundle.putBoolean(EXTRA_FLAG_10+index, f);
	}
	
	public  boolean getExtraFlag10(int index) {
		return m_bundle.getBoolean(EXTRA_FLAG_10+index);
	}
	
	private final String APPLICATION_MANEGE = "application_manage";
	public  void setApplicationManage(int index, boolean b) {
		m_bundle.putBoolean(APPLICATION_MANEGE+index, b);
	}
	
	public boolean getApplicationManage(int index) {
		return m_bundle.getBoolean(APPLICATION_MANEGE+index);
	}
	
	private final String PRIVILEGE_MANAGE = "privilege_manage";
	public  void setPrivilegeManage(int index,boolean b) {
		m_bundle.putBoolean(PRIVILEGE_MANAGE + index, b);
	}
	
	private final String PRIVACY_SECURITY = "privacy_security";
	public void setPrivacySecurity(int index, boolean b) {
		m_bundle.putBoolean(PRIVACY_SECURITY + index, b);
	}

	private final String RESULT = "result";
	private void setResult(boolean result){
		m_bundle.putBoolean(RESULT, result);
	}
	
	public boolean getResult(){
		// Defaults to true, so any message that did not go through createResult reads as
		// successful. createResult(false, reason) is what stores false.
		return m_bundle.getBoolean(RESULT,true);
	}
	
	public String getFailReason(){
		// Stays null unless createResult stored a reason; createResult(true, null) also leaves it
		// null.
		return m_bundle.getString("fail_reason");
	}
	private void setFailReason(String failReason){
		m_bundle.putString("fail_reason", failReason);
	}

	private final String EXTRA_TEXT_4 = "4/";
	public void setExtraText4(int index, String value) {
		m_bundle.putString(EXTRA_TEXT_4+index, value);
	}
	
	public String getExtraText4(int index) {
		return m_bundle.getString(EXTRA_TEXT_4+index);
	}
	
	private final String EXTRA_VALUE_1 = "1/";
	public void setExtraValue1(int index, int value) {
		m_bundle.putInt(EXTRA_VALUE_1+index, value);
	}
	
	public int getExtraValue1(int index) {
		return m_bundle.getInt(EXTRA_VALUE_1+index);
	}
	
	private final String EXTRA_TEXT_2 = "2/";
	public void setExtraText2(int index, String value) {
		m_bundle.putString(EXTRA_TEXT_2+index, value);
	}
	
	public String getExtraText2(int index) {
		return m_bundle.getString(EXTRA_TEXT_2+index);
	}
	
	private final String EXTRA_TEXT_3 = "3/";
	public void setExtraText3(int index, String value) {
		m_bundle.putString(EXTRA_TEXT_3+index, value);
	}
	
	public String getExtraText3(int index) {
		return m_bundle.getString(EXTRA_TEXT_3+index);
	}

	private final String EXTRA_TEXT_5 = "5/";
	public void setExtraText5(int index, String value) {
		m_bundle.putString(EXTRA_TEXT_5+index, value);
	}
	
	public String getExtraText5(int index) {
		return m_bundle.getString(EXTRA_TEXT_5+index);
	}
	
	private final String EXTRA_VALUE_6 = "6/";
	public void setExtraValue6(int index, int value) {
		m_bundle.putInt(EXTRA_VALUE_6+index, value);
	}
	
	public int getExtraValue6(int index) {
		return m_bundle.getInt(EXTRA_VALUE_6+index);
	}
	
	private final String EXTRA_PAIR_7 = "7/";
	public void setExtraPair7(int x, int y, int value) {
		// The key joins both coordinates with a comma, so x = 2, y = 13 gives "7/2,13". The comma
		// keeps that distinct from x = 21, y = 3, which gives "7/21,3".
		m_bundle.putInt(EXTRA_PAIR_7 + x +","+y , value);
	}
	
	public int getExtraPair7(int x, int y) {
		return m_bundle.getInt(EXTRA_PAIR_7 + x +","+y);
	}
	
	private final String EXTRA_PAIR_TEXT_8 = "8/";
	/**
	 * Uses the same two-coordinate key scheme as setExtraPair7 under the prefix "8/"; a pair that
	 * was never set reads as null.
	 */
	public void setExtraPairText8(int x, int y, String value) {
		m_bundle.putString(EXTRA_PAIR_TEXT_8 + x +","+y , value);
	}
	
	public String getExtraPairText8(int x, int y) {
		return m_bundle.getString(EXTRA_PAIR_TEXT_8 + x +","+y);
	}
}
