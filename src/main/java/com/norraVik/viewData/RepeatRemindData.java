/*
 * Holds one repeating reminder: title, content, a date range, a repeat rule, selected source ids,
 * a state-ordered item map and per-index day entries. The rule is a type code (0 never, 1 daily, 2
 * weekly, 3 monthly, 4 yearly, going by describeRepeat) plus a list of zero-based weekday,
 * day-of-month or encoded month-day values, set together through setRepeatType. matchesDate tests
 * a date against the range and rule, and describeRepeat turns the rule into display text. The
 * static validateRepeat checks that a chosen range can hold at least one occurrence. Item and day
 * maps are created lazily, and the day map is set back to null when its last key goes.
 */
package com.norraVik.viewData;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.workcalendar.WorkTask;

import java.util.Calendar;

/**
 * 循环提醒
 */
public class RepeatRemindData{
	private int m_tag; 
	
	private int m_priority = 0; 

	/**
	 * -1 until a time is set.
	 */
	private int m_remindTime = -1;
	private String m_title = "";
	private String m_content = "";
	private int m_repeatInterval = 0;
	/**
	 * Type codes 0 to 4 as read by describeRepeat and matchesDate; the meaning of m_repeatDays
	 * depends on this value.
	 */
	private int m_repeatType = 0; 
	/**
	 * Owned copy made in setRepeatType; null when the rule has no day list.
	 */
	private ConcurrentObjectList<Integer> m_repeatDays = null;
	private int m_startDate = 0;
	/**
	 * 0 means the range has no end, as matchesDate treats it.
	 */
	private int m_endDate = 0;
	private ConcurrentObjectList<Integer> m_selectedItems = null;
	private int m_remindCount = 0; 
	/**
	 * Maps an index to its day entries; null rather than empty once the last key is removed.
	 */
	private HashList<Integer, ConcurrentObjectList<Integer>> m_dayMap = null; 
	/**
	 * Kept ordered by descending item state by addItem.
	 */
	private HashList<Integer, FileViewData> m_itemMap = null; 
	private boolean m_active = false; 
	private boolean m_finished = false; 
	private int m_sourceId;
	
	public RepeatRemindData(int sourceId) {
		m_sourceId = sourceId;
		m_selectedItems = new ConcurrentObjectList<Integer>();
	}
	 
	public boolean getActive() { return m_active; }
	public boolean isFinished() { return m_finished; }
	public void finish() { m_finished = true; }
	/**
	 * Activating a reminder also clears the finished flag, so a re-activated reminder counts as
	 * pending again.
	 */
	public void setActive(boolean active) {
		m_active = active;
		if (m_active) {
			m_finished = false;
		}
	}
	public void setPriority(int priority) { m_priority = priority; }
	public int getPriority() { return m_priority; }
	 
	public int getSourceId() { return m_sourceId; }
	 
	public int getRemindTime() { return m_remindTime; }
	public void setRemindTime(int remindTime) { m_remindTime = remindTime; }
	 
	public String getTitle() { return m_title; }
	public void setTitle(String title) { m_title = title; }
	 
	public String getContent() { return m_content; }
	public void setContent(String content) { m_content = content; }
	 
	/**
	 * Falls back to the content when the title is null or empty.
	 */
	public String getDisplayText() {
		return TextUtils.isEmpty(m_title) ? m_content : m_title;
	}
	 
	public void setTag(int tag) { m_tag = tag; }
	public int getStartDate() { return m_startDate; }
	public boolean setStartDate(int date) {
		m_startDate = date;
		return true;
	}
	public int getEndDate() { return m_endDate; }
	public boolean setEndDate(int date) {
		m_endDate = date;
		return true;
	}
	public void clearItems() {
		if (m_itemMap != null) {
			m_itemMap.clear();
		}
	}
	public int getItemCount() {
		return m_itemMap != null ? m_itemMap.size() : 0;
	}
	public FileViewData getItem(int index) {
		// Out-of-range indexes and a missing map give null instead of throwing.
		return m_itemMap != null && index >= 0 && m_itemMap.size() > index ? m_itemMap.getAt(index) : null;
	}
	/**
	 * Inserts the item under key offset at a position that keeps states in descending order.
	 */
	public void addItem(int offset, FileViewData item) {
		if (m_itemMap == null) {
			m_itemMap = new HashList<Integer, FileViewData>();
		}
		FileViewData existItem = null;
		int i = 0;
		// Stops at the first existing item with a lower state; items with an equal state stay
		// ahead. Example: states 5, 3, 1 and a new 3 stop at index 2, giving 5, 3, 3, 1.
		for (int size = m_itemMap.size(); i < size; i++) {
			existItem = m_itemMap.getAt(i);
			if (item.getState() > existItem.getState()) {
				break;
			}
		}
		m_itemMap.insert(offset, i, item);
	}
	public void removeItem(int offset) {
		if (m_itemMap != null) {
			m_itemMap.remove(Integer.valueOf(offset));
		}
	}
	public ConcurrentObjectList<Integer> getSelectedItems() {
		return m_selectedItems;
	}
	public int getSelectedCount() {
		return m_selectedItems.size();
	}
	public void clearSelected() {
		m_selectedItems.clear();
	}
	public HashList<Integer, ConcurrentObjectList<Integer>> getDayMap() { return m_dayMap; }
	public void setDayMap(HashList<Integer, ConcurrentObjectList<Integer>> dayMap) { m_dayMap = dayMap; }
	public void setRemindCount(int count) { m_remindCount = count; }
	public int getRemindCount() { return m_remindCount; }
	 
	public int getRepeatType() { return m_repeatType; }
	/**
	 * The days are copied into this object's own list, reusing it when present; passing null drops
	 * the list.
	 */
	public void setRepeatType(int newType, ConcurrentObjectList<Integer> days) {
		m_repeatType = newType;
		if (days != null) {
			if (m_repeatDays == null) {
				m_repeatDays = new ConcurrentObjectList<Integer>();
			} else {
				m_repeatDays.clear();
			}
			for (int i = 0, j = days.size(); i < j; i++) {
				m_repeatDays.add(days.get(i));
			}
		} else {
			m_repeatDays = null;
		}
	}
	public ConcurrentObjectList<Integer> getRepeatDays() { return m_repeatDays; }
	public int getRepeatInterval() { return m_repeatInterval; }
	public void setRepeatInterval(int interval) { this.m_repeatInterval = interval; }
	public void updateSelected(int sourceId, boolean selected) {
		if (selected) { 
			m_selectedItems.addIfAbsent(sourceId);
		} else { 
			m_selectedItems.add(sourceId);
		}
	}
	public void select(int index) {
		m_selectedItems.remove(Integer.valueOf(index));
	}
	public boolean isSelected(int index) {
		return m_selectedItems.contains(index);
	}
	public void deselect(int index) {
		updateSelected(index, false);
	}
	/**
	 * A null list removes the key, and the whole map is dropped when that leaves it empty.
	 */
	public void setDayEntries(int index, ConcurrentObjectList<Integer> entries) {
		if (entries == null) {
			if (m_dayMap != null) {
				m_dayMap.remove(Integer.valueOf(index));
				if (m_dayMap.size() < 1) {
					m_dayMap = null;
				}
			}
		} else {
			if (m_dayMap == null) {
				m_dayMap = new HashList<Integer, ConcurrentObjectList<Integer>>();
			}
			m_dayMap.append(index, entries);
		}
	}
	/**
	 * The map and the list for this index are created on first use.
	 */
	public void addDayEntry(int index, int entry) {
		if (m_dayMap == null) {
			m_dayMap = new HashList<Integer, ConcurrentObjectList<Integer>>();
		}
		ConcurrentObjectList<Integer> entries = m_dayMap.get(index);
		if (entries == null) {
			entries = new ConcurrentObjectList<Integer>();
			m_dayMap.append(index, entries);
		}
		entries.add(entry);
	}
	/**
	 * Removing the last entry of an index removes that key, and an emptied map becomes null.
	 */
	public void removeDayEntry(int index, int entry) {
		if (m_dayMap != null) {
			ConcurrentObjectList<Integer> entries = m_dayMap.get(index);
			if (entries != null) {
				entries.remove(Integer.valueOf(entry));
				if (entries.size() < 1) {
					m_dayMap.remove(Integer.valueOf(index));
					if (m_dayMap.size() < 1) {
						m_dayMap = null;
					}
				}
			}
		}
	}

	/**
	 * With type 0 and a non-empty list any day matches; otherwise dayIndex must equal the start of
	 * day of one stored entry.
	 */
	public boolean matchesRepeatDay(int index, int dayIndex) {
		boolean match = false;
		if (m_dayMap != null && m_dayMap.containsKey(index)) {
			ConcurrentObjectList<Integer> entries = m_dayMap.get(index);
			int i, size = entries.size();
			// An empty list runs the loop zero times, so it never matches.
			if (m_repeatType != 0 || size <= 0) {
				for (i = 0; i < size; i++) {
					if (dayIndex == TimeUtil.getStartOfDay(entries.get(i))) {
						match = true;
						break;
					}
				}
			} else {
				match = true;
			}
		}
		return match;
	}
	
	/**
	 * Types 2 to 4 give an empty string when no days are set, as does any unknown type.
	 */
	public String describeRepeat(BaseActivity activity) {
		String text = "";
		switch (m_repeatType) {
		case 0:
			text = activity.getStringRes(R.string.repeat_never);
			break;
		case 1:
			text = activity.getStringRes(R.string.remind_looptype_per_day);
			break;
		case 2:
			if (m_repeatDays != null && m_repeatDays.size() > 0) {
				text += activity.getStringRes(R.string.remind_looptype_per_week);
				// Every day but the last is followed by a full-width comma, so the last is
				// appended without one.
				for (int i = 0, j = m_repeatDays.size() - 1; i < j; i++) {
					text += describeWeekDay(activity, m_repeatDays.get(i)) + "，";
				}
				text += describeWeekDay(activity, m_repeatDays.get(m_repeatDays.size() - 1));
			}
			break;
		case 3:
			if (m_repeatDays != null && m_repeatDays.size() > 0) {
				text += activity.getStringRes(R.string.remind_looptype_per_month);
				for (int i = 0, j = m_repeatDays.size() - 1; i < j; i++) {
					// Stored days of month are zero-based, so 0 is shown as 1.
					text += (m_repeatDays.get(i) + 1) + activity.getString(R.string.day_of_other_call) + "，";
				}
				text += (m_repeatDays.get(m_repeatDays.size() - 1) + 1) + activity.getString(R.string.day_of_other_call);
			}
			break;
		case 4:
			if (m_repeatDays != null && m_repeatDays.size() > 0) {
				text += activity.getStringRes(R.string.remind_looptype_per_year);
				int k;
				for (int i = 0, j = m_repeatDays.size() - 1; i < j; i++) {
					k = m_repeatDays.get(i);
					// decodeMonthDay gives zero-based month and day, both shown plus one.
					int m[] = WorkTask.decodeMonthDay(k);
					text += (m[0] + 1) + activity.getString(R.string.month) + (m[1] + 1) + activity.getString(R.string.day) + "，";
				}
				k = m_repeatDays.get(m_repeatDays.size() - 1);
				int n[] = WorkTask.decodeMonthDay(k);
				text += (n[0] + 1) + activity.getString(R.string.month) + (n[1] + 1) + activity.getString(R.string.day);
			}
			break;
		}
		return text;
	}

	/**
	 * Only 1 counts as important; every other value shows normal.
	 */
	public static String describeImportance(BaseActivity activity, int importance) {
		return importance == 1 ? activity.getStringRes(R.string.important) : activity.getStringRes(R.string.normal);
	}

	/**
	 * Days 0 to 6 map to week_day_1 through week_day_7.
	 */
	public static String describeWeekDay(BaseActivity activity, int day) {
		String text = "";
		switch (day) {
			case 0: text = activity.getStringRes(R.string.week_day_1); break;
			case 1: text = activity.getStringRes(R.string.week_day_2); break;
			case 2: text = activity.getStringRes(R.string.week_day_3); break;
			case 3: text = activity.getStringRes(R.string.week_day_4); break;
			case 4: text = activity.getStringRes(R.string.week_day_5); break;
			case 5: text = activity.getStringRes(R.string.week_day_6); break;
			case 6: text = activity.getStringRes(R.string.week_day_7); break;
			// Out-of-range days show the same text as day 0.
			default: text = activity.getStringRes(R.string.week_day_1); break;
		}
		return text;
	}

	/**
	 * Compares the start of day of date with the range, then with the repeat rule.
	 */
	public boolean matchesDate(int date) {
		boolean match = false;
		int day = TimeUtil.getStartOfDay(date);
		// An end date of 0 leaves the range open-ended.
		if (day >= m_startDate && (m_endDate == 0 || m_endDate >= day)) {
			switch (m_repeatType) {
				case 0:
				case 1:
					match = true;
					break;
				case 2:
					if (m_repeatDays != null) {
						int weekDay = TimeUtil.getWeekDay(date);
						// The weekday from TimeUtil is lowered by one to compare with the
						// zero-based stored days.
						match = m_repeatDays.contains(weekDay - 1); 
					}
					break;
				case 3:
					if (m_repeatDays != null) {
						int utilDate[] = TimeUtil.toDateFields(date);
						// Month from toDateFields is zero-based, as the Calendar.FEBRUARY check
						// below shows, hence the plus one for getDaysInMonth.
						int lastDay = TimeUtil.getDaysInMonth(utilDate[0], utilDate[1] + 1);
						int dayIndex = utilDate[2];
						// On the last day of a month all later days up to 31 also match. Example:
						// on 30 April, stored days 29 and 30 (the 30th and 31st) both count.
						if (dayIndex < lastDay) {
							match = m_repeatDays.contains(dayIndex - 1);
						} else if (dayIndex == lastDay) { 
							// the last day of a short month also covers the missing later days
							for (; dayIndex <= 31; dayIndex++) {
								if (m_repeatDays.contains(dayIndex - 1)) {
									match = true;
									break;
								}
							}
						}
					}
					break;
				case 4:
					if (m_repeatDays != null) {
						int utilDate[] = TimeUtil.toDateFields(date);
						int lastDay = TimeUtil.getDaysInMonth(utilDate[0], utilDate[1] + 1);
						int dayIndex = utilDate[2];
						// On the last day of February every day up to the 29th is tried, so a 29
						// February reminder fires on 28 February in other years.
						if (utilDate[1] == Calendar.FEBRUARY && dayIndex >= lastDay) { 
							for (; dayIndex <= 29; dayIndex++) {
								int monthDay = WorkTask.encodeMonthDay(utilDate[1], dayIndex - 1);
								if (m_repeatDays.contains(monthDay)) {
									match = true;
									break;
								}
							}
						} else {
							int monthDay = WorkTask.encodeMonthDay(utilDate[1], dayIndex - 1);
							match = m_repeatDays.contains(monthDay);
						}
					}
					break;
			}
		}
		return match;
	}
	
	/**
	 * Returns -1 when start is after end, a string resource id for an error, or 0 when the range
	 * is usable. Only ranges with an end date are checked.
	 */
	public static int validateRepeat(int startDate, int endDate, int repeatType, ConcurrentObjectList<Integer> days) {
		if (endDate > 0) {
			if (startDate > endDate) {
				return -1;
			} else if (repeatType == 0
					|| repeatType == 1) { 
				// no repeat days to check
			} else if (days != null && days.size() > 0) {
				int total = days.size();
				switch (repeatType) {
				case 2:
					// Ranges of a week or more (7 × 86400) hold every weekday; shorter ones are
					// walked one day at a time looking for a stored weekday.
					if (startDate + 604800 > endDate) { 
						for (; startDate <= endDate; startDate += 86400) {
							if (days.contains(TimeUtil.getWeekDay(startDate) - 1)) {
								break;
							}
						}
						if (startDate > endDate) {
							return R.string.have_no_valid_time;
						}
					}
					break;
				case 3:
					int m[] = TimeUtil.toDateFields(startDate);
					int n[] = TimeUtil.toDateFields(endDate);
					// y and g are the largest and smallest stored days of month as one-based
					// numbers, relying on an ascending list.
					int y = days.removeLast() + 1; 
					int g = days.get(0) + 1; 
					// In one month the range must contain a stored day; the binary search looks
					// for one between the zero-based start and end days.
					if (m[0] == n[0]) { 
						if (m[1] == n[1]) { 
							if (!containsValueInRange(m[2] - 1, n[2] - 1, 0, total - 1, days)) {
								return R.string.have_no_valid_time;
							}
						} else if (m[1] + 1 == n[1]) { 
							// Across two adjacent months nothing matches only when the largest day
							// falls before the start day and the end day falls before the
							// smallest.
							if (y < m[2] && n[2] < g) {
								return R.string.have_no_valid_time;
							}
						}
					} else if (m[0] + 1 == n[0]) { 
						if (m[1] == Calendar.DECEMBER && n[1] == Calendar.JANUARY) {
							if (y < m[2] && n[2] < g) {
								return R.string.have_no_valid_time;
							}
						}
					}
					break;
				case 4:
					m = TimeUtil.toDateFields(startDate);
					n = TimeUtil.toDateFields(endDate);
					// Start and end are encoded the same way as the stored yearly values so they
					// can be compared as numbers.
					y = WorkTask.encodeMonthDay(m[1], m[2] - 1); 
					int p = WorkTask.encodeMonthDay(n[1], n[2] - 1); 
					if (m[0] == n[0]) { 
						if (!containsValueInRange(y, p, 0, total - 1, days)) {
							return R.string.have_no_valid_time;
						}
					} else if (m[0] + 1 == n[0]) { 
						// Across a year boundary nothing matches when the last stored value
						// precedes the start and the end precedes the first stored value.
						g = days.removeLast();
						if (g < y && p < days.get(0)) {
							return R.string.have_no_valid_time;
						}
					}
					break;
				}
			} else {
				return R.string.repeat_times_is_error;
			}
		}
		return 0;
	}

	// binary search for a value between low and high in the sorted list
	private static boolean containsValueInRange(int low, int high, int first, int last, ConcurrentObjectList<Integer> values) {
		boolean contained = false;
		// Searches indexes first to last of an ascending list and returns true as soon as one
		// value lies in low to high. Example: 2, 9, 15 with range 5 to 10 finds 9 at mid index 1.
		if (last >= first && values.size() > last && first >= 0) {
			int mid = (first + last) / 2;
			int value = values.get(mid);
			if (value < low) { 
				contained = containsValueInRange(low, high, mid + 1, last, values);
			} else if (low <= value && value <= high) { 
				contained = true;
			} else { 
				contained = containsValueInRange(low, high, first, mid - 1, values);
			}
		}
		return contained;
	}
	
	/**
	 * The resource string supplies the format, with the title filling it.
	 */
	public String describeGroupTitle(Context context) {
		return String.format(context.getResources().getString(R.string.work_task_dis_group_title), m_title);
	}
}
