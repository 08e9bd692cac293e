/*
 * Builds and reads a command-35 message whose sub-command comes from createWithSubCmd, with every
 * field kept in the inherited m_bundle under a fixed string key. Scalar fields take one key each,
 * while the int arrays are flattened into numbered keys such as "m_days0" and "m_days1". Filters
 * are stored as a separate count plus a per-slot type and item list. Getters read the same keys
 * and return 0, false or null for values never written.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import java.util.ArrayList;

public class PullRoamMessage extends TypedPM{
	/**
	 * The command is always 35; only the sub-command varies between requests.
	 */
	public static PullRoamMessage createWithSubCmd(int subCmd) {
		PullRoamMessage pm = new PullRoamMessage(35);
		pm.setSubCMD(subCmd);
		return pm;
	}
	
	public static PullRoamMessage fromBundle(Bundle data) {
		return new PullRoamMessage(data);
	}
	
	private PullRoamMessage(Bundle data) {
		super(data);
	}
	
	private PullRoamMessage(int cmd) {
		super(cmd);
	}

	public void setUid(int uid) {
		m_bundle.putInt("m_uid", uid);
	}

	public void setClientFlag(int cf) {
		m_bundle.putInt("m_clientFlag", cf);
	}

	public void setMaxSeq(int maxSeq) {
		m_bundle.putInt("m_maxSeq", maxSeq);
	}

	public void setMinSeq(int minSeq) {
		m_bundle.putInt("m_minSeq", minSeq);
	}

	public void setLen(int len) {
		m_bundle.putInt("m_len", len);
	}

	/**
	 * Writes one key per element and stores no length, so a reader must get the count some other
	 * way; null is treated as an empty array and writes nothing. A later, shorter array leaves
	 * earlier higher-index keys in place, e.g. {5,6,7} then {9} keeps "m_days1" = 6 and "m_days2"
	 * = 7.
	 */
	public void setDays(int[] days) {
		if (days == null) {
			days = new int[0];
		}
		for (int i = 0; i < days.length; i++) {
			m_bundle.putInt("m_days" + i, days[i]);
		}
	}

	/**
	 * Same layout as setDays, under "m_minSeqs" + i.
	 */
	public void setMinSeqs(int[] minSeqs) {
		if (minSeqs == null) {
			minSeqs = new int[0];
		}
		for (int i = 0; i < minSeqs.length; i++) {
			m_bundle.putInt("m_minSeqs" + i, minSeqs[i]);
		}

	}

	public void setAppState(int flag) {
		m_bundle.putInt("m_appState", flag);
	}
	
	public int getAppState() {
		return m_bundle.getInt("m_appState");
	}

	public void setYear(int year) {
		m_bundle.putInt("m_year", year);
	}

	public void setMonth(int month) {
		m_bundle.putInt("m_month", month);
	}

	public void setAppType(int appType) {
		m_bundle.putInt("m_appType", appType);
	}
	
	public int getAppType() {
		return m_bundle.getInt("m_appType");
	}

	public void setAppId(int appId) {
		m_bundle.putInt("m_appID", appId);
	}
	
	public int getAppId() {
		return m_bundle.getInt("m_appID");
	}

	public void setAppFlag(int appFlag) {
		m_bundle.putInt("m_appFlag", appFlag);
	}

	public void setMsgFingerPrint(String mfp) {
		m_bundle.putString("msgFingerPrint", mfp);
	}

	public String getMsgFingerPrint() {
		return m_bundle.getString("msgFingerPrint");
	}

	public void setChatObjectHashKey(String value) {
		m_bundle.putString("ChatObjectHashKey", value);
	}

	public String getChatObjectHashKey() {
		return m_bundle.getString("ChatObjectHashKey");
	}

	/**
	 * Slots are numbered by num, e.g. num 0 writes "FilterType_0". The count set by setFilterNum
	 * is a separate key, so it has to be set to match the slots written.
	 */
	public void setFilterType(int num, int type) {
		m_bundle.putInt("FilterType_" + num, type);
	}

	public int getFilterType(int num) {
		return m_bundle.getInt("FilterType_" + num);
	}
	
	public void setFilterNum(int num) {
		m_bundle.putInt("FilterNum", num);
	}
	
	public int getFilterNum() {
		return m_bundle.getInt("FilterNum");
	}
	
	public void setFilterItems(int num, ArrayList<Integer> filterItems){
		m_bundle.putIntegerArrayList("FilterItems_" + num, filterItems);
	}
	
	/**
	 * Returns null for a slot with no stored list.
	 */
	public ArrayList<Integer> getFilterItems(int num){
		return m_bundle.getIntegerArrayList("FilterItems_" + num);
	}
	
	public void setPullToRoam(boolean isPullToRoamIn){
		m_bundle.putBoolean("isPullToRoam", isPullToRoamIn);
	}
	
	public boolean isPullToRoam(){
		return m_bundle.getBoolean("isPullToRoam");
	}
	
	public boolean isGetNotReadMsg(){
		return m_bundle.getBoolean("isGetNotReadMsg");
	}
	
	public void setGetNotReadMsg(boolean isGetNotReadMsgIn){
		m_bundle.putBoolean("isGetNotReadMsg", isGetNotReadMsgIn);
	}
	
	public void setInFilterType(boolean isInFilterType){
		m_bundle.putBoolean("isInFilterType", isInFilterType);
	}
	
	public boolean isInFilterType(){
		return m_bundle.getBoolean("isInFilterType");
	}
}
