/*
 * Keeps one account's attendance rule state: rule id lists indexed by day and type or by a single
 * key, rule data objects keyed by rule id, pending and done id lists, on/off duty flags and a
 * location. The getOrCreate methods build missing tables and lists and hand back the stored list
 * itself, so ids the caller adds show up in later find calls, which never create anything and
 * return null instead. Rule data stored through addRuleData is what sendRules packs into an
 * AttendancePM posted through CoService, optionally followed by a rule query through
 * AttendanceProtocol. trySendLocation posts only after setLocation has stored non-negative
 * coordinates and a non-empty name.
 */
package com.norraVik.objects.attendance;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.processPM.AttendancePM;
import com.norraVik.protocol.AttendanceProtocol;

import java.util.ArrayList;
import java.util.Hashtable;

public class AttendanceRuleManager {
	/**
	 * Two-level index day -> type -> rule ids; the inner tables and lists exist only after
	 * getOrCreateRuleIds has asked for them.
	 */
	private Hashtable<Integer, Hashtable<Integer, ArrayList<Integer>>> ruleIdsByDay;
	private Hashtable<Integer, ArrayList<Integer>> ruleIdsByKey;
	/**
	 * Read both by rule id and by position through getAt, which sendRules uses to pack every rule.
	 */
	private HashList<Integer, AttendanceRuleData> ruleDataMap;
	/**
	 * Both id lists stay null until getOrCreateIdList creates them; markIdDone skips whichever one
	 * is still null.
	 */
	private ArrayList<Integer> pendingIds;
	private ArrayList<Integer> doneIds;
	/**
	 * -1 means not set yet; the setters only ever store 1 or 0.
	 */
	private byte onDutyFlag = -1;
	private byte offDutyFlag = -1;
	/**
	 * -1 means no location; trySendLocation rejects any negative coordinate.
	 */
	private int latitude = -1;
	private int longitude = -1;
	private String locationName;
	private int accountId = -1;

	private AttendanceRefreshHelper ruleChecker;

	public AttendanceRuleManager(int accountId) {
		this.accountId = accountId;
		this.ruleIdsByDay = new Hashtable<Integer, Hashtable<Integer,ArrayList<Integer>>>();
		this.ruleIdsByKey = new Hashtable<Integer, ArrayList<Integer>>();
		this.ruleDataMap = new HashList<Integer, AttendanceRuleData>();
		this.ruleChecker = new AttendanceRefreshHelper();
	}
	
	@NonNull
	public ArrayList<Integer> getOrCreateRuleIds(int day, int type) {
		Hashtable<Integer, ArrayList<Integer>> dayRuleIds =
				ruleIdsByDay.get(day);
		if (dayRuleIds == null) {
			dayRuleIds = new Hashtable<Integer, ArrayList<Integer>>();
			ruleIdsByDay.put(day, dayRuleIds);
		}
		ArrayList<Integer> ruleIds = dayRuleIds.get(type);
		if (ruleIds == null) {
			ruleIds = new ArrayList<Integer>();
			dayRuleIds.put(type, ruleIds);
		}
		return ruleIds;
	}
	
	@Nullable
	public ArrayList<Integer> findRuleIds(int day, int type) {
		Hashtable<Integer, ArrayList<Integer>> dayRuleIds =
				ruleIdsByDay.get(day);
		return dayRuleIds == null ? null : dayRuleIds.get(type);
	}
	
	@NonNull
	public ArrayList<Integer> getOrCreateRuleIdsByKey(int key) {
		ArrayList<Integer> ruleIds = ruleIdsByKey.get(key);
		if (ruleIds == null) {
			ruleIds = new ArrayList<Integer>();
			ruleIdsByKey.put(key, ruleIds);
		}
		return ruleIds;
	}
	
	@Nullable
	public ArrayList<Integer> findRuleIdsByKey(int key) {
		return ruleIdsByKey.get(key);
	}

	public void addRuleData(@NonNull AttendanceRuleData ruleData) {
		ruleDataMap.put(ruleData.getRuleId(), ruleData);
	}
	
	@Nullable
	public AttendanceRuleData getRuleData(int ruleId) {
		return ruleDataMap.get(ruleId);
	}
	
	public void clearRuleData() {
		ruleDataMap.clear();
	}
	
	@NonNull
	public ArrayList<Integer> getOrCreateIdList(boolean isDoneList) {
		if (isDoneList) {
			if (this.doneIds == null) {
				doneIds = new ArrayList<Integer>();
				return doneIds;
			} else {
				return doneIds;
			}
		} else {
			if (this.pendingIds == null) {
				this.pendingIds = new ArrayList<Integer>();
				return pendingIds;
			} else {
				return pendingIds;
			}
		}
	}

	@Nullable
	public ArrayList<Integer> getIdList(boolean isDoneList) {
		return isDoneList ? doneIds : pendingIds;
	}
	
	/**
	 * Integer.valueOf makes remove take an object rather than an index. If the done list was never
	 * created, the id is only taken out of the pending list and recorded nowhere.
	 */
	public void markIdDone(int id) {
		if (pendingIds != null) {
			pendingIds.remove(Integer.valueOf(id));
		}
		if (doneIds != null) {
			doneIds.add(Integer.valueOf(id));
		}
	}

	public byte getOnDutyFlag() {
		return onDutyFlag;
	}

	/**
	 * Maps true to 1 and false to 0; until the first call the getter returns -1.
	 */
	public void setOnDutyFlag(boolean onDutyFlag) {
		this.onDutyFlag = (byte) (onDutyFlag ? 1 : 0);
	}
	
	public byte getOffDutyFlag() {
		return offDutyFlag;
	}
	
	public void setOffDutyFlag(boolean offDutyFlag) {
		this.offDutyFlag = (byte) (offDutyFlag ? 1 : 0);
	}

	public void setLocation(int latitude, int longitude, String locationName) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.locationName = locationName;
	}
	
	public boolean trySendLocation() {
		// The -1 defaults fail this check, so nothing is posted before setLocation has supplied
		// usable values.
		if (latitude < 0 || longitude < 0 || TextUtils.isEmpty(locationName)) {
			return false;
		}

		AttendancePM pm = AttendancePM.createFriend(accountId);
		pm.setRecordedParam20(latitude);
		pm.setParam31(longitude);
		pm.setIndexedText14(0, locationName);
		CoService.getInstance().postProcessMessage(pm);
		return true;
	}
	
	public AttendanceRefreshHelper getRuleChecker() {
		return ruleChecker;
	}
	
	public void resetRuleChecker() {
		ruleChecker.clear();
	}
	
	/**
	 * The boolean comes straight from the helper's sendRefreshHint, called with this manager's
	 * account id.
	 */
	public boolean checkRule(int cropId, int ruleId) {
		return ruleChecker.sendRefreshHint(accountId, cropId, ruleId);
	}
	
	// 支持ruleId = 0，表示全列表
	public void sendRules(int ruleId, boolean refreshRuleList) {
		// A ruleId of 0 sends every stored rule in HashList order with flag 61 set, e.g. 3 stored
		// rules give a count of 3 at positions 0 to 2; any other id sends just that one rule with
		// count 1.
		AttendancePM pm = AttendancePM.createWithSubCmd(19);
		int ruleCount = ruleDataMap.size();
		if (ruleId == 0) {
			pm.markFlag61();
			pm.setParam43(ruleCount);
			for (int i = 0; i < ruleCount; i++) {
				pm.setRuleDataAt(i, ruleDataMap.getAt(i));
			}
			CoService.getInstance().postProcessMessage(pm);
		} else {
			// An unknown id posts no message, but the refresh query below still runs.
			AttendanceRuleData ruleData = ruleDataMap.get(ruleId);
			if (ruleData != null) {
				pm.setParam43(1);
				pm.setRuleDataAt(0, ruleData);
				CoService.getInstance().postProcessMessage(pm);
			}
		}
		
		// Runs whether or not a message was posted, and passes ruleId 0 through as given.
		if (refreshRuleList) {
			AttendanceProtocol.queryAttendanceRule(accountId, ruleId);
		}
	}
	
}
