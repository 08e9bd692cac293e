/*
 * Holds a work task record's state, order, description, remark and priority, and provides static
 * helpers that build and parse delimited modification strings. Repeat strings take the form
 * start-end:type:dates and are parsed into an int array of start, end and type, followed by the
 * dates from index 3. getRepeatDescription turns that array into readable text. Member strings
 * wrap a comma list between semicolons, and state strings pair a time with a state code.
 */
package com.norraVik.viewData;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.workcalendar.WorkTask;

public class WorkTaskRecordViewData {

    private int stateCode = 0;
    private int sortIndex = 0;
    private String description = "";
    private String remark = "";

    private int priority = 0;


    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Returns an empty string when the input cannot be parsed; repeat types other than 1 to 4
     * produce only the date range.
     */
    public static String getRepeatDescription(BaseActivity activity, String str) {
        int[] repeatTime = parseRepeatTime(str);
        if (repeatTime == null) {
            Logger2.wtf("workCalendar~", "WorkTaskRecordViewData, getWorkRepeatDescriptionForRecord,retrun null");
            return "";
        }

        // 开始、结束日期（结束日期为 0 时只显示开始）
        String ret = TimeUtil.formatTime(repeatTime[0], "yyyy-MM-dd");
        if (repeatTime[1] == 0) {
            ret = ret + activity.getStringRes(R.string.start);
        } else {
            String date = TimeUtil.formatTime(repeatTime[1], "yyyy-MM-dd");
            ret = ret + activity.getStringRes(R.string.to) + date;
        }

        // 循环类型，循环日期从下标 3 开始
        int i = 0;
        // count is the last index. The loop adds every date before it with a trailing separator,
        // and the check after the loop adds the last one. With five elements count is 4, so the
        // loop covers index 3 and exits with i equal to 4, which adds index 4. With only three
        // elements the loop never runs and i stays 3, so no dates are written, though the repeat
        // suffix still is.
        int count = 0;
        switch (repeatTime[2]) {
            case 1:
                ret += "，" + activity.getStringRes(R.string.every_day_repeat);
                break;
            case 2:
                count = repeatTime.length - 1;
                ret += "，" + activity.getStringRes(R.string.remind_looptype_per_week);
                for (i = 3; i < count; i++) {
                    ret += RepeatRemindData.describeWeekDay(activity, repeatTime[i]) + "，";
                }
                if (i == count) {
                    ret += RepeatRemindData.describeWeekDay(activity, repeatTime[count]);
                }
                ret += activity.getStringRes(R.string.remind_repeat);
                break;
            case 3:
                count = repeatTime.length - 1;
                ret += "，" + activity.getStringRes(R.string.remind_looptype_per_month);
                for (i = 3; i < count; i++) {
                    // Stored days are shown plus one, so a stored 0 appears as 1.
                    ret += String.valueOf(repeatTime[i] + 1) + "，";
                }
                if (i == count) {
                    ret += String.valueOf(repeatTime[count] + 1);
                }
                ret += activity.getStringRes(R.string.remind_repeat);
                break;
            case 4:
                count = repeatTime.length - 1;
                ret += "，" + activity.getStringRes(R.string.remind_looptype_per_year);
                for (i = 3; i < count; i++) {
                    // Month and day from WorkTask.decodeMonthDay are each shown plus one.
                    int[] date = WorkTask.decodeMonthDay(repeatTime[i]);
                    ret += (date[0] + 1) + activity.getStringRes(R.string.month) + (date[1] + 1) + activity.getStringRes(R.string.day) + "，";
                }
                if (i == count) {
                    int[] date = WorkTask.decodeMonthDay(repeatTime[count]);
                    ret += (date[0] + 1) + activity.getStringRes(R.string.month) + (date[1] + 1) + activity.getStringRes(R.string.day);
                }
                ret += activity.getStringRes(R.string.remind_repeat);
                break;
        }

        return ret;
    }

    /**
     * Builds start-end:type: followed by the dates WorkTask formats for the type; for example,
     * start 100, end 200 and type 1 give 100-200:1: plus those dates.
     */
    public static String buildModifyStr(int start, int end, int type, ConcurrentObjectList<Integer> repeat) {

        String str = "" + String.valueOf(start) + "-" + String.valueOf(end) + ":" + String.valueOf(type) + ":";
        String date = WorkTask.formatRepeatDates(type, repeat);
        str += date;

        return str;
    }

    /**
     * Returns null when there are fewer than two colon-separated parts or any number fails to
     * parse. Without a third part, or when no dates are parsed, the array has just three elements.
     * Start and end are converted with TimeUtil.convertFromGmt8 before being stored.
     */
    private static int[] parseRepeatTime(String modifyStr) {
        String[] arr = modifyStr.split(":");
        int[] repeatTime = null;
        if (arr.length < 2) {
            Logger2.wtf("workCalendar~", "CCWorkTaskRecordViewData(getRepeatTimeByModifyStr) : null, 1");
            return null;
        }
        // 日期
        String date = arr[0];
        String[] dateArr = date.split("-");
        // 循环日期
        int repeatType = 0;
        ConcurrentObjectList<Integer> repeatDate = null;

        try {
            repeatType = Integer.valueOf(arr[1]);
            if (arr.length > 2) {
                repeatDate = WorkTask.parseRepeatDates(repeatType, arr[2]);
            }
            if (repeatDate != null) {
                repeatTime = new int[repeatDate.size() + 3];
                for (int i = 3; i < repeatTime.length; i++) {
                    repeatTime[i] = repeatDate.get(i - 3).intValue();
                }
            } else {
                repeatTime = new int[3];
            }

            //开始和结束时间
            repeatTime[0] = TimeUtil.convertFromGmt8(Integer.valueOf(dateArr[0]));
            repeatTime[1] = TimeUtil.convertFromGmt8(Integer.valueOf(dateArr[1]));
            repeatTime[2] = repeatType;
        } catch (NumberFormatException e) {
            Logger2.error("workCalendar~", "CCWorkTaskRecordViewData(getRepeatTimeByModifyStr) error: " + modifyStr);
            return null;
        }


        return repeatTime;
    }

    // 成员信息
    public static String buildMembersStr(ConcurrentObjectList<Integer> members) {
        // A null or empty list yields just a semicolon; otherwise the ids follow it
        // comma-separated, the last one obtained through removeLast, and two semicolons close the
        // string.
        String str = ";";
        if (members != null && members.size() > 0) {
            for (int i = 0, n = members.size() - 1; i < n; i++) {
                str += "" + members.get(i) + ",";
            }
            str += "" + members.removeLast();
            str += ";;";
        }
        return str;
    }

    // 成员信息
    public static void parseMembers(String modifyStr, int owner, int beCharge, ConcurrentObjectList<Integer> members) {
        // Takes the second semicolon segment as the comma list; for ;5,7;; the split gives an
        // empty first part and 5,7, so members become 5 and 7. A lone semicolon splits to no
        // parts, so the method returns early and the existing members are kept.
        String[] arr = modifyStr.split(";");
        if (arr.length < 2) {
            return;
        }
        String[] strArr = arr[1].split(",");
        members.clear();

        // Entries that are not integers, such as an empty string, are logged and skipped while the
        // rest are still added.
        for (String i : strArr) {
            int memId = 0;
            try {
                memId = Integer.valueOf(i);
            } catch (NumberFormatException e) {
                Logger2.error("workCalendar~", "CCWorkTaskRecordViewData(setMembersByModifyStr) error: " + i);
                continue;
            }

            members.add(memId);
        }
    }

    /**
     * Joins time and state with a colon; for example, 1000 and 2 give 1000:2.
     */
    public static String buildStateModifyStr(int modifyTime, int modifyState) {
        try {
            return String.valueOf(modifyTime) + ":" + String.valueOf(modifyState);
        } catch (NumberFormatException e) {
            Logger2.error("workCalendar~", "CCWorkTaskRecordViewData(getModifyStrOfState) error: " + modifyTime + " , " + modifyState);
            return "";
        }
    }

    // int[0]：修改时间
    // int[1]：修改的状态码
    public static int[] parseState(String modifyStr) {
        // Fewer than two colon parts, or a non-numeric part, returns null; the time is converted
        // with TimeUtil.convertFromGmt8 and the state code is returned as parsed.
        String[] arr = modifyStr.split(":");
        if (arr.length < 2) {
            Logger2.wtf("workCalendar~", "CCWorkTaskRecordViewData(getStateByModifyStr) : return null");
            return null;
        }
        // 时间
        try {
            return new int[]{TimeUtil.convertFromGmt8(Integer.valueOf(arr[0])), Integer.valueOf(arr[1])};
        } catch (NumberFormatException e) {
            Logger2.error("workCalendar~", "CCWorkTaskRecordViewData(getStateByModifyStr) error: " + modifyStr);
            return null;
        }
    }
}
