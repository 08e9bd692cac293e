/*
 * Carries staff records, QR and link data, filter settings and result fields in the inherited
 * bundle, so they pass as one message. Per-staff values use a key prefix plus the staff position,
 * so "staff_name" for position 2 becomes "staff_name2", and the count lives under "staff_size".
 * Setters here take the value first and the position last. createWithSubCmd passes the fixed value
 * 31 to the superclass and stores the caller's subCmd through setSubCMD. The two word-list
 * factories build on it, and fromBundle wraps a received bundle.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import java.util.ArrayList;

public class StaffListMessage extends TypedPM {
	private StaffListMessage(int subCmd) {
		super(subCmd);
	}

	private StaffListMessage(Bundle bundle) {
		super(bundle);
	}

	public static StaffListMessage createWithSubCmd(int subCmd) {
		StaffListMessage obj = new StaffListMessage(31);
		obj.setSubCMD(subCmd);
		return obj;
	}

	public static StaffListMessage fromBundle(Bundle bundle) {
		return new StaffListMessage(bundle);
	}

	/**
	 * Stores the list under "filter_words", which getFilterWords reads back; createWithFilterWords
	 * uses the "words" key instead. Both factories set subCmd 19 and the filter type.
	 */
	public static StaffListMessage createWithWords(int type, ArrayList<String> words) {
		StaffListMessage result = StaffListMessage.createWithSubCmd(19);
		result.setFilterType(type);
		result.setFilterWords(words);

		return result;
	}
	/**
	 * Stores the list under "words", which getWords reads back, not under "filter_words".
	 */
	public static StaffListMessage createWithFilterWords(int type, ArrayList<String> words) {
		StaffListMessage result = StaffListMessage.createWithSubCmd(19);
		result.setFilterType(type);
		result.setWords(words);
		return result;
	}

	public void setStaffType(int type) {
		this.m_bundle.putInt("staff_type", type);
	}

	public int getStaffType() {
		return this.m_bundle.getInt("staff_type");
	}

	public void setStaffResult(int result) {
		this.m_bundle.putInt("staff_result", result);
	}

	/**
	 * Reads -1 when no result was stored, so a stored 0 can be told apart from an unset result.
	 */
	public int getStaffResult() {
		return this.m_bundle.getInt("staff_result", -1);
	}

	public void setStaffSize(int size) {
		this.m_bundle.putInt("staff_size", size);
	}

	public int getStaffSize() {
		return this.m_bundle.getInt("staff_size");
	}

	/**
	 * Both arguments are ints, so swapping uid and position compiles and silently writes under
	 * another key, such as "staff_uid" plus the uid.
	 */
	public void setStaffUid(int uid, int position) {
		this.m_bundle.putInt("staff_uid" + position, uid);
	}

	public int getStaffUid(int position) {
		return this.m_bundle.getInt("staff_uid" + position);
	}

	public void setStaffName(String name, int position) {
		this.m_bundle.putString("staff_name" + position, name);
	}

	public String getStaffName(int position) {
		return this.m_bundle.getString("staff_name" + position);
	}

	public void setStaffGender(int gender, int position) {
		this.m_bundle.putInt("staff_gender" + position, gender);
	}

	public int getStaffGender(int position) {
		return this.m_bundle.getInt("staff_gender" + position);
	}

	public void setStaffPhone(String phone, int position) {
		this.m_bundle.putString("staff_phone" + position, phone);
	}

	public String getStaffPhone(int position) {
		return this.m_bundle.getString("staff_phone" + position);
	}

	public void setActivated(boolean isActivated, int position) {
		this.m_bundle.putBoolean("isActivate" + position, isActivated);
	}

	public boolean isActivated(int position) {
		return this.m_bundle.getBoolean("isActivate" + position);
	}

	public void setStaffJobName(String jobName, int position) {
		this.m_bundle.putString("staff_job_name" + position, jobName);
	}

	public String getStaffJobName(int position) {
		return this.m_bundle.getString("staff_job_name" + position);
	}

	public void setStaffJobId(int jobId, int position) {
		this.m_bundle.putInt("staff_job_id" + position, jobId);
	}

	public int getStaffJobId(int position) {
		return this.m_bundle.getInt("staff_job_id" + position);
	}

	/**
	 * Number of departments for one staff member; each department value is stored with setStaffDep
	 * under a two-index key.
	 */
	public void setStaffDepartSize(int size, int position) {
		this.m_bundle.putInt("staff_depart_size" + position, size);
	}

	public int getStaffDepartSize(int position) {
		return this.m_bundle.getInt("staff_depart_size" + position);
	}

	/**
	 * The key joins both indices with a comma: start 2 and end 5 give "staff_dep2,5". Without the
	 * comma, the pairs (1,23) and (12,3) would both map to "staff_dep123".
	 */
	public void setStaffDep(int dep, int startPostion, int endPosition) {
		this.m_bundle.putInt("staff_dep" + startPostion + "," + endPosition, dep);
	}

	/**
	 * Absent pairs read as -1 instead of 0.
	 */
	public int getStaffDep(int startPostion, int endPosition) {
		return this.m_bundle.getInt("staff_dep" + startPostion + "," + endPosition, -1);
	}

	public void setApplyTime(int applyTime, int position) {
		this.m_bundle.putInt("apply_time" + position, applyTime);
	}

	public int getApplyTime(int position) {
		return this.m_bundle.getInt("apply_time" + position);
	}

	public void setLinkUrl(String url) {
		this.m_bundle.putString("link_url", url);
	}

	public String getLinkUrl() {
		return this.m_bundle.getString("link_url");
	}

	public void setQrUrl(String url) {
		this.m_bundle.putString("qr_url", url);
	}

	public String getQrUrl() {
		return this.m_bundle.getString("qr_url");
	}

	public void setQrSize(int size) {
		this.m_bundle.putInt("qr_size", size);
	}

	/**
	 * An unset QR size reads as 500 instead of 0.
	 */
	public int getQrSize() {
		return this.m_bundle.getInt("qr_size", 500);
	}

	public void setQrDeadline(int deadline) {
		this.m_bundle.putInt("qr_deadline", deadline);
	}

	public int getQrDeadline() {
		return this.m_bundle.getInt("qr_deadline");
	}

	public void setStatusType(int type) {
		this.m_bundle.putInt("status_type", type);
	}

	public int getStatusType() {
		return this.m_bundle.getInt("status_type");
	}

	/**
	 * Per-staff status, stored by position; setStatusType, setStatusResult and setResultStr are
	 * single values not tied to any position.
	 */
	public void setStaffStatus(int status, int position) {
		this.m_bundle.putInt("staff_status" + position, status);
	}

	public int getStaffStatus(int position) {
		return this.m_bundle.getInt("staff_status" + position);
	}

	public void setStatusResult(boolean result) {
		this.m_bundle.putBoolean("status_result", result);
	}

	public boolean isStatusResult() {
		return this.m_bundle.getBoolean("status_result");
	}

	public void setResultStr(String resultStr) {
		this.m_bundle.putString("result_str", resultStr);
	}

	public String getResultStr() {
		return this.m_bundle.getString("result_str");
	}

	public void setJobSize(int size) {
		this.m_bundle.putInt("job_size", size);
	}

	/**
	 * The explicit default 0 is the same value getInt returns for an absent key.
	 */
	public int getJobSize() {
		return this.m_bundle.getInt("job_size", 0);
	}

	public void setStaffIconFile(String iconFile, int position) {
		this.m_bundle.putString("staff_icon_file" + position, iconFile);
	}

	public String getStaffIconFile(int position) {
		return this.m_bundle.getString("staff_icon_file" + position);
	}

	public void setStaffIconId(String iconId, int position) {
		this.m_bundle.putString("staff_icon_id" + position, iconId);
	}

	public String getStaffIconId(int position) {
		return this.m_bundle.getString("staff_icon_id" + position);
	}

	public void setCompanyId(int companyId, int position) {
		this.m_bundle.putInt("company_id" + position, companyId);
	}

	public int getCompanyId(int position) {
		return this.m_bundle.getInt("company_id" + position);
	}

	public void setCompanyName(String companyName, int position) {
		this.m_bundle.putString("company_name" + position, companyName);
	}

	public String getCompanyName(int position) {
		return this.m_bundle.getString("company_name" + position);
	}

	public void setApplyInfo(String applyInfo, int position) {
		this.m_bundle.putString("apply_info" + position, applyInfo);
	}

	public String getApplyInfo(int position) {
		return this.m_bundle.getString("apply_info" + position);
	}

	public void setApplyId(int applyId, int position) {
		this.m_bundle.putInt("apply_id" + position, applyId);
	}

	public int getApplyId(int position) {
		return this.m_bundle.getInt("apply_id" + position);
	}

	public void setDigitId(String digit, int position) {
		this.m_bundle.putString("digit_id" + position, digit);
	}

	public String getDigitId(int position) {
		return this.m_bundle.getString("digit_id" + position);
	}

	/**
	 * Private, so the word lists can be set only through the two word factories; each getter
	 * returns null when its factory was not used.
	 */
	private void setWords(ArrayList<String> words) {
		this.m_bundle.putStringArrayList("words", words);
	}

	public ArrayList<String> getWords() {
		return this.m_bundle.getStringArrayList("words");
	}

	private void setFilterWords(ArrayList<String> words) {
		this.m_bundle.putStringArrayList("filter_words", words);
	}

	public ArrayList<String> getFilterWords() {
		return this.m_bundle.getStringArrayList("filter_words");
	}

	public void setFilterType(int type) {
		this.m_bundle.putInt("filter_type", type);
	}

	public int getFilterType() {
		return this.m_bundle.getInt("filter_type");
	}

	/**
	 * Keys are "1/" or "2/" plus the position, such as "1/0" and "2/0" for the first row. They
	 * share no keys with the "staff_" fields.
	 */
	public void setPrimaryText(String text, int position) {
		this.m_bundle.putString("1/" + position, text);
	}

	public String getPrimaryText(int position) {
		return this.m_bundle.getString("1/" + position);
	}

	public void setSecondaryText(String text, int position) {
		this.m_bundle.putString("2/" + position, text);
	}

	public String getSecondaryText(int position) {
		return this.m_bundle.getString("2/" + position);
	}
}
