/*
 * Models one reminder: its text, trigger time, loop type, weekday list and target hotkeys.
 * Reminders are filled from a NotifyRemindPM row by loadFrom, or built with createDefault and the
 * setters. Loop type and time are linked, because setTimeAndLoop can overwrite the loop type, so
 * the order of those two calls matters. Weekdays are stored as a comma-separated string of 1 to 7,
 * which parseDays and joinDays convert to and from arrays, and getDaysText renders with localized
 * names. equals compares only the fields that affect what the reminder does, which lets edits be
 * detected against a copy.
 */
package com.norraVik.viewData;

import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.StringUtils;
import com.norraVik.misc.TimeUtil;
import com.norraVik.processPM.NotifyRemindPM;

public class RemindItemData {

    /**
     * Filled once from the first activity passed to initWeekDayNames and shared by all reminders.
     * Index 0 holds day 1.
     */
    private static String[] weekDayNames = null;

    private int id = -1;
    private String text = "";
    private int time = 0;
    private int loopType = 0;
    private String days = "";
    private boolean autoSave = true;
    private ConcurrentObjectList<String> hotkeys = null;
    /**
     * Loaded from pm.isDone and settable by callers. equals and copy do not carry it.
     */
    private boolean dirty = false;

    private boolean enabled = false;

    /**
     * Stamped by markShown in the same seconds clock that isOverdue compares against, and 0 until
     * then.
     */
    private int lastShownTime = 0;

    public RemindItemData(int id) {
        this.id = id;
        this.hotkeys = new ConcurrentObjectList<String>();
    }

    private static void initWeekDayNames(BaseActivity activity) {
        if (weekDayNames == null) {
            weekDayNames = new String[] { activity.getString(R.string.week_day_1),
                    activity.getString(R.string.week_day_2), activity.getString(R.string.week_day_3),
                    activity.getString(R.string.week_day_4), activity.getString(R.string.week_day_5),
                    activity.getString(R.string.week_day_6), activity.getString(R.string.week_day_7) };
        }
    }

    @Override
    public String toString() {
        return "[" + this.id + ", time=" + this.time + ", loopType=" + this.loopType + ", days=" + this.days
                + ", text=" + this.text + ", hks=" + StringUtils.joinStringList(this.hotkeys) + "]";
    }

    /**
     * A null pm leaves the reminder untouched. The hotkey list is replaced, not merged, with the
     * row's targets in index order.
     */
    public void loadFrom(int index, NotifyRemindPM pm) {
        if (pm != null) {
            this.setText(pm.getDetailText(index));
            // setLoopType must come first. setTimeAndLoop then keeps that loop type for a positive
            // time, or forces it to 0 when the time is 0 or negative.
            this.setLoopType(pm.getLoopType(index));
            this.setTimeAndLoop(pm.getTime(index));
            // The enabled flag is derived from the rounded time, so a reminder loaded with time 0
            // is always disabled.
            this.setEnabled(this.time != 0);
            this.setAutoSave(pm.isPush(index));
            this.setDays(pm.getNotifyDays(index));
            this.hotkeys.clear();
            for (int i = 0; i < pm.getTargetNum(index); i++) {
                String mhk = pm.getTargetHashkey(index, i);
                this.hotkeys.add(mhk);
            }
            this.dirty = pm.isDone(index);
        }
    }

    /**
     * Two reminders are equal when text, enabled, loop type and hotkeys match. Time is compared
     * only when enabled, and days only for loop type 10. id, autoSave, dirty and lastShownTime are
     * ignored. Hotkeys must have the same count, and each hotkey here must appear in the other
     * list, in any order.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof RemindItemData) {
            RemindItemData data = (RemindItemData) o;
            if (!this.text.equals(data.text)) {
                return false;
            }

            if (this.enabled != data.enabled) {
                return false;
            }

            if (this.enabled) {
                if (this.time != data.time) {
                    return false;
                }
            }

            if (this.loopType != data.loopType) {
                return false;
            }

            if (this.loopType == 10) {
                if (!this.days.equals(data.days)) {
                    return false;
                }
            }

            if (this.hotkeys.size() == data.hotkeys.size()) {
                boolean hasExtra = false;
                for (int i = 0; i < this.hotkeys.size(); i++) {
                    String hk = this.hotkeys.get(i);
                    if (!data.hotkeys.contains(hk)) {
                        hasExtra = true;
                        break;
                    }
                }
                if (!hasExtra) {
                    return true;
                }
            }

            return false;
        }

        // Reached only when o is null or of another type, and Object.equals gives false in both
        // cases.
        return super.equals(o);
    }

    /**
     * Overrides the constructor's autoSave default of true with false.
     */
    public static RemindItemData createDefault() {
        RemindItemData data = new RemindItemData(-1);
        data.setText("");
        data.setEnabled(false);
        data.setAutoSave(false);
        return data;
    }

    /**
     * Copies the fields equals looks at, plus id and autoSave. The hotkeys are added one by one
     * into the copy's own list, so later changes to either list do not show in the other. dirty
     * and lastShownTime start fresh.
     */
    public RemindItemData copy() {
        RemindItemData copy = new RemindItemData(this.id);
        copy.text = this.text;
        copy.enabled = this.enabled;
        copy.time = this.time;
        copy.loopType = this.loopType;
        copy.days = this.days;
        copy.autoSave = this.autoSave;
        copy.setHotkeys(this.hotkeys);
        return copy;
    }

    public int getId() {
        return id;
    }

    public void setText(String text) {
        if (text == null) {
            text = "";
        }
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * The loop type is chosen from the raw time before rounding. A positive time upgrades loop
     * type 0 to 1 and keeps any other value, while 0 or a negative time resets it to 0.
     */
    public void setTimeAndLoop(int time) {
        if (time > 0) {
            if (this.loopType == 0) {
                this.loopType = 1;
            }
        } else {
            this.loopType = 0;
        }

        // drop the seconds
        int[] hms = TimeUtil.toDateFields(time);
        // Index 5 of the date fields is the seconds field, so for example 08:30:45 is stored as
        // 08:30:00.
        hms[5] = 0;
        time = TimeUtil.fromDateFields(hms);
        this.time = time;
    }

    public int getTime() {
        return this.time;
    }

    /**
     * Values below 1 are raised to 1, so 0 can only come from setTimeAndLoop with a time of 0 or
     * less.
     */
    public void setLoopType(int loopType) {
        if (loopType < 1) {
            loopType = 1;
        }
        this.loopType = loopType;
    }

    public int getLoopType() {
        return this.loopType;
    }

    /**
     * Unlisted loop types give "". Types 3 and 10 both render the weekday list from days.
     */
    public String getLoopTypeText(BaseActivity activity) {
        switch (this.loopType) {
            case 0:
                return activity.getStringRes(R.string.remind_looptype_never);

            case 1:
                return activity.getStringRes(R.string.remind_looptype_never);

            case 2:
                return activity.getStringRes(R.string.remind_looptype_per_day);

            case 3:
                return getDaysText(activity);

            case 4:
                return activity.getStringRes(R.string.remind_looptype_per_two_week);

            case 5:
                return activity.getStringRes(R.string.remind_looptype_per_month);

            case 6:
                return activity.getStringRes(R.string.remind_looptype_per_year);

            case 10:
                return getDaysText(activity);

            case 11:
                return activity.getStringRes(R.string.remind_looptype_last_day_per_month);
        }

        return "";
    }

    private void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void setDays(String days) {
        if (days == null) {
            days = "";
        }
        this.days = days;
    }

    public String getDays() {
        return this.days;
    }

    /**
     * Keeps values 1 to 7 in their given order, duplicates included, and drops others: "3,9,1"
     * gives [3,1]. Null or empty input gives an empty array.
     */
    public static int[] parseDays(String days) {
        if (TextUtils.isEmpty(days)) {
            return new int[0];
        }
        int[] result = null;
        String[] parts = days.split(",");
        // Any part that fails Integer.parseInt, such as "1,x" or a part with a space, discards the
        // whole result and gives an empty array.
        try {
            ConcurrentObjectList<Integer> list = new ConcurrentObjectList<Integer>();
            for (int i = 0; i < parts.length; i++) {
                String mtxt = parts[i];
                int val = Integer.parseInt(mtxt);
                if (val >= 1 && val <= 7) {
                    list.add(val);
                }
            }
            result = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                result[i] = list.get(i);
            }
        } catch (Exception e) {
            result = new int[0];
        }
        return result;
    }

    /**
     * The inverse of parseDays: values outside 1 to 7 are dropped, and the rest are joined with
     * commas. [1,8,3] gives "1,3". A null array or one with no valid value gives "".
     */
    public static String joinDays(int[] days) {
        String result = null;
        if (days != null) {
            ConcurrentObjectList<Integer> list = new ConcurrentObjectList<Integer>();
            for (int i = 0; i < days.length; i++) {
                int val = days[i];
                if (val >= 1 && val <= 7) {
                    list.add(val);
                }
            }
            if (list.size() <= 0) {
                result = "";
            } else {
                result = list.get(0) + "";
                for (int i = 1; i < list.size(); i++) {
                    int val = list.get(i);
                    String mtxt = val + "";
                    result = result + "," + mtxt;
                }
            }
        } else {
            result = "";
        }
        return result;
    }

    /**
     * For days "1,3" the result is the per-week prefix, then week_day_1's text, "、" and
     * week_day_3's text.
     */
    public String getDaysText(BaseActivity activity) {
        initWeekDayNames(activity);
        int[] vals = parseDays(this.days);
        if (vals == null || vals.length == 0) {
            return "";
        }
        String text = activity.getStringRes(R.string.per_week_prefix);
        // Indexing with value - 1 stays within the 7-entry table, because parseDays only returns 1
        // to 7.
        text = text + weekDayNames[vals[0] - 1];
        for (int i = 1; i < vals.length; i++) {
            text = text + "、" + weekDayNames[vals[i] - 1];
        }
        return text;
    }

    /**
     * Copies the entries from hotkeys.toList() into this reminder's own list, after clearing it. A
     * null argument leaves the list empty.
     */
    public void setHotkeys(ConcurrentObjectList<String> hotkeys) {
        this.hotkeys.clear();
        if (hotkeys != null) {
            for (String hkey : hotkeys.toList()) {
                this.hotkeys.add(hkey);
            }
        }
    }

    public ConcurrentObjectList<String> getHotkeys() {
        return this.hotkeys;
    }

    /**
     * Only an enabled one-off reminder (loop type 1) can be overdue. It is overdue once its time
     * is earlier than TimeUtil.getElapsedSeconds(). Repeating types never count.
     */
    public boolean isOverdue() {
        return this.enabled && this.loopType == 1 && this.time < TimeUtil.getElapsedSeconds();
    }

    public int getLastShownTime() {
        return this.lastShownTime;
    }

    public void markShown() {
        this.lastShownTime = TimeUtil.getElapsedSeconds();
    }

    public boolean hasText() {
        return !TextUtils.isEmpty(this.text);
    }
}
