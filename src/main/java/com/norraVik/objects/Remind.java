/*
 * Holds one reminder: its times, loop type, content, target hash keys with optional nicknames, and
 * result and done data. Two methods derive schedule data. remanageNotifyTimeByNotifyDays moves
 * m_notifyTime forward to the next selected weekday, and calculateNotifyDaysForLoopType3 sets
 * m_notifyDays from m_notifyTime. addTarget creates the target list if it is null and keeps
 * duplicates out of it, and the nickname map is created on first use.
 */
package com.norraVik.objects;

import com.norraVik.misc.CCClock;
import com.norraVik.misc.HashList;
import com.norraVik.widget.DaysDialog;

import java.util.ArrayList;

public class Remind {

	private int m_tempID = -1;
	private int m_createTime = 0;
	private int m_loopType = 1;
	private int m_notifyTime = 0;
	private String m_content = null;
	private String m_detail = null;
	private int m_targetNum = 0;
	private ArrayList<String> m_remindTarget = new ArrayList<String>();

	/**
	 * Null until the first addOrModifyTargetNickName call; getTargetNickName and
	 * deleteTargetNickName both allow for the null.
	 */
	private HashList<String, String> m_remindTargetNameList = null;

	private int m_remindOther = 0;

	private int m_push = -1;
	private int m_remindID = -1;
	private int m_endTime = 0;
	private int m_doneMark = -1;
	private ArrayList<String> m_DoneList = null;

	private int m_startTime = 0;
	private String m_notifyDays = "";
	private int m_result = -1;

	public int getTempID() {
		return m_tempID;
	}

	public void setTempID(int m_tempID) {
		this.m_tempID = m_tempID;
	}

	public int getCreateTime() {
		return m_createTime;
	}

	public void setCreateTime(int m_createTime) {
		this.m_createTime = m_createTime;
	}

	public int getLoopType() {
		return m_loopType;
	}

	public void setLoopType(int m_loopType) {
		this.m_loopType = m_loopType;
	}

	public int getNotifyTime() {
		return m_notifyTime;
	}

	public void setNotifyTime(int m_notifyTime) {
		this.m_notifyTime = m_notifyTime;
	}

	public String getContent() {
		return m_content;
	}

	public void setContent(String m_content) {
		this.m_content = m_content;
	}

	public String getDetail() {
		return m_detail;
	}

	public void setDetail(String m_detail) {
		this.m_detail = m_detail;
	}

	public int getTargetNum() {
		return m_targetNum;
	}

	public void setTargetNum(int m_targetNum) {
		this.m_targetNum = m_targetNum;
	}

	public ArrayList<String> getRemindTarget() {
		return m_remindTarget;
	}

	/**
	 * Replaces the list outright; addTarget and deleteTarget both handle a null passed here.
	 */
	public void setRemindTarger(ArrayList<String> m_remindTarget) {
		this.m_remindTarget = m_remindTarget;
	}

	public int getRemindOther() {
		return m_remindOther;
	}

	public void setRemindOther(int m_remindOther) {
		this.m_remindOther = m_remindOther;
	}

	public int getPush() {
		return m_push;
	}

	public void setPush(int m_push) {
		this.m_push = m_push;
	}

	public int getRemindID() {
		return m_remindID;
	}

	public void setRemindID(int m_remindID) {
		this.m_remindID = m_remindID;
	}

	public int getEndTime() {
		return m_endTime;
	}

	public void setEndTime(int m_endTime) {
		this.m_endTime = m_endTime;
	}

	public int getDoneMark() {
		return m_doneMark;
	}

	public void setDoneMark(int m_doneMark) {
		this.m_doneMark = m_doneMark;
	}

	public ArrayList<String> getDoneList() {
		return m_DoneList;
	}

	public void setDoneList(ArrayList<String> m_DoneList) {
		this.m_DoneList = m_DoneList;
	}

	public void setStartTime(int _startTime) {
		m_startTime = _startTime;
	}

	public int getStartTime() {
		return m_startTime;
	}

	public void setNotifyDays(String _days) {
		m_notifyDays = _days;
	}

	public String getNotifyDays() {
		return m_notifyDays;
	}

	// Notify Days是最初的设置项，故不变
	// Notify Time也是以最初的设置为准，但是提醒日期需要增长
	public void remanageNotifyTimeByNotifyDays() {
		// Weekday numbers from the days string index _oneWeek directly, so they must lie within
		// 0..7; the search below only visits 1..7.
		int[] _days = DaysDialog.fromStringToIntArr(m_notifyDays);
		if (_days != null) {
			int _curWeekDay = CCClock.getCurrentWeekDay(m_notifyTime);
			boolean _oneWeek[] = { false, false, false, false, false, false, false, false };
			for (int _i = 0; _i < _days.length; _i++) {
				_oneWeek[_days[_i]] = true;
			}

			// When the current weekday is not selected, the loop steps forward day by day,
			// wrapping from 7 to 1, and adds one day in seconds per step until it finds a selected
			// day. Example: current weekday 3 with days "5" checks 4 (one day), then 5 (two days),
			// and adds 2 * 86400 seconds. If no other day is selected, the walk returns to the
			// current day and the time is unchanged.
			if (!_oneWeek[_curWeekDay]) {
				int _numAdd = 0;
				int _i = _curWeekDay + 1;
				while (true) {

					if (_i >= 8) {
						_i = 1;
					}

					if (_i == _curWeekDay) {
						break;
					}
					_numAdd = _numAdd + 1;

					if (_oneWeek[_i]) {
						m_notifyTime = m_notifyTime + 60 * 60 * 24 * _numAdd;
						break;
					}

					_i++;
				}
			}
		}
	}

	// 每周循环(类型3)时按提醒时间算出提醒星期，其他类型清空
	public void calculateNotifyDaysForLoopType3() {
		// A zero notify time or loop type 10 leaves m_notifyDays as it was. Otherwise, type 3 gets
		// the single weekday of the notify time, such as "5", and any other type gets an empty
		// string.
		if (m_notifyTime == 0 || m_loopType == 10) {
			return;
		}

		if (m_loopType == 3) {
			int _curWeek = CCClock.getCurrentWeekDay(m_notifyTime);
			m_notifyDays = "" + _curWeek;
		} else {
			m_notifyDays = "";
		}
	}

	public int getResult() {
		return m_result;
	}

	public void setResult(int m_result) {
		this.m_result = m_result;
	}

	/**
	 * Recreates the list if setRemindTarger left it null, and skips a key already present, so each
	 * key added here appears once.
	 */
	public void addTarget(String _hashKey) {
		if (m_remindTarget == null) {
			m_remindTarget = new ArrayList<String>();
		}
		if (!m_remindTarget.contains(_hashKey)) {
			m_remindTarget.add(_hashKey);
		}
	}

	/**
	 * ArrayList.remove drops only the first match; keys added through addTarget appear only once.
	 */
	public void deleteTarget(String _hashKey) {
		if (m_remindTarget == null) {
			return;
		}
		if (m_remindTarget.contains(_hashKey)) {
			m_remindTarget.remove(_hashKey);
		}
	}

	public String getTargetNickName(String _hashKey) {
		if (m_remindTargetNameList != null) {
			return m_remindTargetNameList.get(_hashKey);
		}
		
		return null;
	}
	/**
	 * Creates the name map on first use, then stores the pair with HashList.addFirst.
	 */
	public void addOrModifyTargetNickName(String _hashKey, String _nickName){
		if (m_remindTargetNameList == null) {
			m_remindTargetNameList = new HashList<String, String>();
		}
		m_remindTargetNameList.addFirst(_hashKey, _nickName);
	}
	public void deleteTargetNickName(String _hashKey){
		if(m_remindTargetNameList != null){
			if(m_remindTargetNameList.containsKey(_hashKey)){
				m_remindTargetNameList.remove(_hashKey);
			}
		}
	}
}
