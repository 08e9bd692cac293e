package com.norraVik.objects;

import com.norraVik.misc.CCClock;
import com.norraVik.widget.DaysDialog;

import java.util.ArrayList;

/**
 * One reminder: when it fires (interval, a time in seconds), how it repeats (mode), its text and
 * the chat objects (tags, as hash keys) it reminds. Mode 3 repeats weekly on the weekday of its
 * time, mode 10 on the weekdays listed in repeatDays.
 */
public class RepeatSchedule {
	private int lastId = -1;        // 提醒id
	private int repeatType = -1;    // 本地临时id
	private int hour = 0;           // 创建时间
	private int mode = 1;           // 循环类型
	private int interval = 0;       // 提醒时间
	private String label = "";      // 提醒内容
	private String note = "";       // 详细说明
	private int priority = 0;       // 提醒对象数
	private ArrayList<String> tags = new ArrayList<String>();
	private int startState = 0;     // 是否提醒他人
	private int endState = -1;      // 是否推送
	private int flags = 0;          // 开始时间
	private int retryCount = 0;     // 结束时间
	private int lastSync = -1;      // 完成标记
	private int count = 0;          // 完成时间
	private int sortOrder = -1;     // 结果
	private String repeatDays = ""; // 提醒星期

	public int getLastId() {
		return lastId;
	}

	public void setLastId(int lastId) {
		this.lastId = lastId;
	}

	public int getRepeatType() {
		return repeatType;
	}

	public void setRepeatType(int repeatType) {
		this.repeatType = repeatType;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public ArrayList<String> getTags() {
		return tags;
	}

	/**
	 * The same hash key is never added twice.
	 */
	public void addTag(String hashKey) {
		if (!tags.contains(hashKey)) {
			tags.add(hashKey);
		}
	}

	public int getStartState() {
		return startState;
	}

	public void setStartState(int startState) {
		this.startState = startState;
	}

	public int getEndState() {
		return endState;
	}

	public void setEndState(int endState) {
		this.endState = endState;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getLastSync() {
		return lastSync;
	}

	public void setLastSync(int lastSync) {
		this.lastSync = lastSync;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getRepeatDays() {
		return repeatDays;
	}

	public void setRepeatDays(String repeatDays) {
		this.repeatDays = repeatDays;
	}

	/**
	 * For mode 10: a time on a weekday that is not listed moves forward, a day at a time, to the
	 * next listed weekday (1 to 7). Listed days "2" and a time on day 6 add three days.
	 */
	public void advanceToNextRepeat() {
		int[] days = DaysDialog.fromStringToIntArr(repeatDays);
		if (days == null) {
			return;
		}
		int curWeekDay = CCClock.getCurrentWeekDay(interval);
		boolean[] oneWeek = new boolean[8];
		for (int d : days) {
			oneWeek[d] = true;
		}
		if (oneWeek[curWeekDay]) {
			return;
		}
		int numAdd = 0;
		int i = curWeekDay + 1;
		while (true) {
			if (i >= 8) {
				i = 1;
			}
			// A full circle with no listed day leaves the time as it is.
			if (i == curWeekDay) {
				break;
			}
			numAdd++;
			if (oneWeek[i]) {
				interval = interval + 60 * 60 * 24 * numAdd;
				break;
			}
			i++;
		}
	}

	/**
	 * Mode 3 takes its repeat day from the weekday of its time; other modes, except 10, have
	 * none. A time of 0 changes nothing.
	 */
	public void updateRepeatText() {
		if (interval == 0 || mode == 10) {
			return;
		}
		if (mode == 3) {
			repeatDays = "" + CCClock.getCurrentWeekDay(interval);
		} else {
			repeatDays = "";
		}
	}
}
