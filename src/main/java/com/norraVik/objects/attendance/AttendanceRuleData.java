/*
 * Models an attendance rule: id, creator, department, member and manager lists, a title, a sorted
 * map of weekday indexes 0–6 to labels, work-time pairs, address entries keyed by position, and
 * the late, absence, outing, image and department flags. getRuleDataJsonStrWithoutUser writes the
 * non-user settings to a JSON string, and setRuleDataJsonStrWithoutUser reads the same keys back.
 * Weekdays go from 0-based to 1-based, minutes to seconds, and booleans to codes 1 or 2. Reading
 * adds to the existing date map, work-time list and address map rather than clearing them.
 */
package com.norraVik.objects.attendance;

import android.text.TextUtils;

import com.norraVik.misc.Logger2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceRuleData implements Serializable {
    // key
    private static final String GROUPNAME = "groupName";
    private static final String DATES = "dates";
    private static final String DUTY_OFF_DUTY_TIME = "dutyOffDutyTime";
    private static final String PLACES = "places";
    private static final String LATERANGE = "lateRange";
    private static final String ABSENTEEISMRANGE = "absenteeismRange";
    private static final String ISLATERNAG = "lateFlag";
    private static final String ISABSENTEEISMRANGE = "absenteeismFlag";
    private static final String OUTFLAG = "outFlag";
    private static final String IMAGEFLAG = "imageFlag";
    private static final String ADD_TYPE = "addType";

    //creator
    public static final int RULE_DEFAULT_ID_FOR_CREATE = 0;

    // data
    public static final String[] DATA_ARR = new String[]{"一", "二", "三", "四", "五", "六", "日"};
    /**
     * Booleans are written as 1 for true and 2 for false. On reading, any value other than 1
     * counts as false, including the 0 that optInt gives for a missing addType.
     */
    private static final int IS_ALLOW = 1;
    private static final int NOT_ALLOW = 2;
    /**
     * Late and absence limits are kept in minutes and written in seconds, so 5 becomes 300.
     * Reading divides with truncation, so 90 becomes 1.
     */
    private static final int MINUTE_SECOND_CHANGE = 60; // 分钟和秒转换
    /**
     * 规则id
     */
    private int mRuleId;
    /**
     * 部门列表
     */
    private List<Integer> mDepartmentList;
    /**
     * 成员列表
     */
    private List<String> mMemberList;
    /**
     * 管理人员列表
     */
    private List<String> mManagerList;
    /**
     * 当前创建者id
     */
    private int mCreatorId;
    /**
     * 规则名称
     */
    private String mRuleTitle = "";
    /**
     * 打卡时间
     */
    private TreeMap<Integer, String> mDateMap;
    /**
     * 考勤时间
     */
    private List<WorkTimeData> mWorkTimeList;
    /**
     * 考勤地址信息数据
     */
    private TreeMap<Integer, AttendanceAddressData> mAddressDataList;

    /**
     * 是否允许迟到
     */
    private boolean mIsALlowLate;
    /**
     * 是否允许旷工
     */
    private boolean mIsAllowAbsenteeism;
    /**
     * 允许迟到时间(分钟)
     */
    private int mLateTime = 0;
    /**
     * 允许旷工时间(分钟)
     */
    private int mAbsenteeismTime = 0;
    /**
     * 是否允许外勤
     */
    private boolean mIsAllowOuting;
    /**
     * 是否允许拍照
     */
    private boolean mIsAllowImage;

    /**
     * 用户是否强制选择部门
     */
    private boolean mIsForceSelectDepartment = true;

    /**
     * All collections start empty. Only id 0 (RULE_DEFAULT_ID_FOR_CREATE) pre-fills weekday
     * indexes 0–4, Monday to Friday, in the date map.
     */
    public AttendanceRuleData(int ruleid) {
        this.mRuleId = ruleid;
        mMemberList = new ArrayList<>();
        mManagerList = new ArrayList<>();
        mDepartmentList = new ArrayList<>();
        mDateMap = new TreeMap<>();

        if (ruleid == RULE_DEFAULT_ID_FOR_CREATE) {
            for (int index = 0; index < 5; index++) {
                mDateMap.put(index, DATA_ARR[index]);
            }
        }

        mWorkTimeList = new ArrayList<>();
        mAddressDataList = new TreeMap<>();
    }

    /**
     * 设置id
     *
     * @param ruleId
     */
    public void setRuleId(int ruleId) {
        this.mRuleId = ruleId;
    }

    /**
     * 获取id
     *
     * @return
     */
    public int getRuleId() {
        return mRuleId;
    }

    /**
     * 设置创建者id
     */
    public void setCreatorId(int uid) {
        this.mCreatorId = uid;
    }

    /**
     * 成员列表
     *
     * @return
     */
    public List<String> getMemberList() {
        return mMemberList;
    }

    /**
     * 部门列表
     *
     * @return
     */
    public List<Integer> getDepartmentList() {
        return mDepartmentList;
    }

    /**
     * 添加管理人员
     */
    public void addManager(String managerId) {
        // Duplicate ids, as judged by equals, are ignored.
        if (!mManagerList.contains(managerId)) {
            mManagerList.add(managerId);
        }
    }

    /**
     * The argument is read after the clear, so pass a separate list such as getCopyManagerList()
     * rather than the list returned by getManagerList().
     */
    public void setManagerList(List<String> managerList) {
        mManagerList.clear();
        mManagerList.addAll(managerList);
    }

    /**
     * Unlike getManagerList, which returns the live list, this returns a new list that can be
     * changed without affecting the rule.
     */
    public List<String> getCopyManagerList() {
        return new ArrayList<>(this.mManagerList);
    }

    /**
     * 管理人员
     *
     * @return
     */
    public List<String> getManagerList() {
        return mManagerList;
    }

    public int getManagerSize() {
        return mManagerList.size();
    }

    /**
     * 规则名称
     *
     * @return
     */

    public String getRuleTitle() {
        return mRuleTitle;
    }

    /**
     * 规则名称
     *
     * @param ruleName
     */
    public void setRuleName(String ruleName) {
        this.mRuleTitle = ruleName;
    }

    public TreeMap<Integer, String> getDateMap() {
        return mDateMap;
    }

    /**
     * The given map itself is stored, so later parsing adds its entries into that caller's map.
     */
    public void setDateMap(TreeMap<Integer, String> DateMap) {
        this.mDateMap = DateMap;
    }

    public List<WorkTimeData> getWorkTimeList() {
        return mWorkTimeList;
    }

    /**
     * 地址信息
     *
     * @return
     */
    public TreeMap<Integer, AttendanceAddressData> getAddressDataMap() {
        return mAddressDataList;
    }

    /**
     * 是否允许迟到
     */
    public boolean getIsALlowLate() {
        return mIsALlowLate;
    }

    public void setIsALlowLate(boolean isALlowLate) {
        this.mIsALlowLate = isALlowLate;
    }

    /**
     * 是否允许旷工
     *
     * @return
     */
    public boolean getIsAllowAbsenteeism() {
        return mIsAllowAbsenteeism;
    }

    public void setIsAllowAbsenteeism(boolean isAllowAbsenteeism) {
        this.mIsAllowAbsenteeism = isAllowAbsenteeism;
    }

    /**
     * 允许迟到时间
     *
     * @return
     */
    public int getLateTime() {
        return mLateTime;
    }

    public void setLateTime(int lateTime) {
        this.mLateTime = lateTime;
    }

    /**
     * 允许旷工时间
     *
     * @return
     */
    public int getAbsenteeismTime() {
        return mAbsenteeismTime;
    }

    public void setAbsenteeismTime(int absenteeismTime) {
        this.mAbsenteeismTime = absenteeismTime;
    }

    /**
     * 允许外出
     *
     * @return
     */
    public boolean isAllowOuting() {
        return mIsAllowOuting;
    }

    public void setAllowOuting(boolean allowOuting) {
        this.mIsAllowOuting = allowOuting;
    }

    /**
     * 是否允许拍照
     *
     * @return
     */
    public boolean isAllowImage() {
        return mIsAllowImage;
    }

    public void setAllowImage(boolean allowImage) {
        this.mIsAllowImage = allowImage;
    }

    public void setIsForceSelectDepartment(boolean isForceSelectDepartment) {
        this.mIsForceSelectDepartment = isForceSelectDepartment;
    }

    /**
     * 只显示普通配置信息
     */
    public String getRuleDataJsonStrWithoutUser() {
        // A JSONException skips the remaining puts, and whatever was written so far is still
        // returned. For the default rule, dates is written as "1,2,3,4,5".
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(GROUPNAME, mRuleTitle);
            jsonObject.put(DATES, this.getDataListStr());
            jsonObject.put(DUTY_OFF_DUTY_TIME, this.getWorkTimeListStr());
            jsonObject.put(PLACES, this.getAddressDataJsonStr());
            jsonObject.put(LATERANGE, mLateTime * MINUTE_SECOND_CHANGE);
            jsonObject.put(ABSENTEEISMRANGE, mAbsenteeismTime * MINUTE_SECOND_CHANGE);
            jsonObject.put(ISLATERNAG, mIsALlowLate ? IS_ALLOW : NOT_ALLOW);
            jsonObject.put(ISABSENTEEISMRANGE, mIsAllowAbsenteeism ? IS_ALLOW : NOT_ALLOW);
            jsonObject.put(OUTFLAG, mIsAllowOuting ? IS_ALLOW : NOT_ALLOW);
            jsonObject.put(IMAGEFLAG, mIsAllowImage ? IS_ALLOW : NOT_ALLOW);
            jsonObject.put(ADD_TYPE, mIsForceSelectDepartment ? IS_ALLOW : NOT_ALLOW);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return jsonObject.toString();
    }

    /**
     * 赋值普通信息
     *
     * @param jsonStr
     */
    public void setRuleDataJsonStrWithoutUser(String jsonStr) {
        // Keys are read with getString and getInt, so a missing key throws and stops parsing.
        // Fields set before it keep their new values. Only addType uses optInt and may be absent.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            this.mRuleTitle = jsonObject.getString(GROUPNAME);

            // 规则日期
            String[] dataArr = jsonObject.getString(DATES).split(",");
            for (String dataStr : dataArr) {
                int dateIndex; // 服务器下发，从1开始，需要转为从0
                try {
                    dateIndex = Integer.parseInt(dataStr) - 1;
                } catch (NumberFormatException e) {
                    Logger2.error("attendance~", e);
                    continue;
                }

                if (dateIndex < 0 || dateIndex >= DATA_ARR.length) {
                    continue;
                }

                mDateMap.put(dateIndex, DATA_ARR[dateIndex]);
            }

            // 规则时间
            this.setWorkTimeListStr(jsonObject.getString(DUTY_OFF_DUTY_TIME));

            // 规则位置
            this.setAddressDataJsonStr(jsonObject.getString(PLACES));
            mLateTime = jsonObject.getInt(LATERANGE) / MINUTE_SECOND_CHANGE;
            mAbsenteeismTime = jsonObject.getInt(ABSENTEEISMRANGE) / MINUTE_SECOND_CHANGE;
            mIsALlowLate = jsonObject.getInt(ISLATERNAG) == IS_ALLOW;
            mIsAllowAbsenteeism = jsonObject.getInt(ISABSENTEEISMRANGE) == IS_ALLOW;
            mIsAllowOuting = jsonObject.getInt(OUTFLAG) == IS_ALLOW;
            mIsAllowImage = jsonObject.getInt(IMAGEFLAG) == IS_ALLOW;
            mIsForceSelectDepartment = jsonObject.optInt(ADD_TYPE) == IS_ALLOW;
        } catch (JSONException e) {
            Logger2.error("attendance~", e);
        }

    }

    @Override
    public String toString() {
        // Lists the date keys rather than the labels, and reuses the same work-time and address
        // strings that serialization produces.
        return "AttendanceRuleData{" +
                "mRuleId=" + mRuleId +
                ", mDepartmentList=" + TextUtils.join(",", mDepartmentList) +
                ", mRuleTitle='" + mRuleTitle + '\'' +
                ", mDateMap=" + TextUtils.join(",", mDateMap.keySet()) +
                ", mWorkTimeList=" + getWorkTimeListStr() +
                ", mAddressDataList=" + getAddressDataJsonStr() +
                ", mIsAllowLate=" + mIsALlowLate +
                ", mIsAllowAbsenteeism=" + mIsAllowAbsenteeism +
                ", mLateTime='" + mLateTime + '\'' +
                ", mAbsenteeismTime='" + mAbsenteeismTime + '\'' +
                ", mIsAllowOuting=" + mIsAllowOuting +
                ", mIsAllowImage=" + mIsAllowImage +
                ", mIsForceSelectDepartment=" + mIsForceSelectDepartment +
                '}';
    }

    /**
     * Converts keys back to 1-based in ascending order, so {0,2,6} gives "1,3,7" and an empty map
     * gives "".
     */
    private String getDataListStr() {
        StringBuilder stringBuilder = new StringBuilder();
        boolean isFirst = true;
        for (int index : mDateMap.keySet()) {
            if (isFirst) {
                isFirst = false;
            } else {
                stringBuilder.append(",");
            }

            stringBuilder.append(index + 1); // 从1开始记数
        }

        return stringBuilder.toString();
    }

    /**
     * Joins each pair's "start,end" with ";", for example "32400,64800;46800,72000", and returns
     * "" for an empty list.
     */
    private String getWorkTimeListStr() {
        StringBuilder stringBuilder = new StringBuilder();

        boolean isFirst = true;
        for (WorkTimeData workTimeData : mWorkTimeList) {
            if (isFirst) {
                isFirst = false;
            } else {
                stringBuilder.append(";");
            }

            stringBuilder.append(workTimeData.getWorkTime());
        }

        return stringBuilder.toString();
    }

    /**
     * Null or empty input adds nothing. Otherwise each ";" segment becomes a new WorkTimeData
     * appended to the list; a segment without two integers keeps the defaults 32400 and 64800.
     */
    private void setWorkTimeListStr(String workTimeListStr) {
        if (TextUtils.isEmpty(workTimeListStr)) {
            return;
        }

        final String[] workTimes = workTimeListStr.split(";");
        for (String workTime : workTimes) {
            WorkTimeData workTimeData = new WorkTimeData();
            workTimeData.setWorkTime(workTime);
            this.mWorkTimeList.add(workTimeData);
        }
    }


    /**
     * Values come out in ascending key order and go to consecutive array indexes starting at 0.
     */
    private String getAddressDataJsonStr() {
        JSONArray jsonArray = new JSONArray();
        int index = 0;
        for (AttendanceAddressData addressData : mAddressDataList.values()) { // 根据id排序
            try {
                jsonArray.put(index++, addressData.getAttendanceAddressDataJSONObject());
            } catch (JSONException e) {
                Logger2.error("attendance~", e);
            }
        }

        return jsonArray.toString();
    }

    /**
     * Entries are keyed 0, 1, 2… in array order. This overwrites existing entries with the same
     * keys but leaves any higher keys from earlier data.
     */
    private void setAddressDataJsonStr(String jsonStr) {
        int index = 0;
        for (final AttendanceAddressData data : getAddressDataByJsonStr(jsonStr)) {
            this.mAddressDataList.put(index++, data);
        }
    }

    /**
     * A parse failure is logged, and the entries read before it are returned, so malformed text
     * may give an empty list. Each element's own key errors are handled inside
     * setAttendanceAddressDataStr, and that element is still added.
     */
    public static List<AttendanceAddressData> getAddressDataByJsonStr(String jsonStr){
        List<AttendanceAddressData> dataList = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int index = 0; index < jsonArray.length(); index++) {
                AttendanceAddressData data = new AttendanceAddressData();
                data.setAttendanceAddressDataStr(jsonArray.getJSONObject(index));
                dataList.add(data);
            }
        } catch (JSONException e) {
            Logger2.error("attendance~", "AttendanceRuleData,getAddressDataByJsonStr, json error");
        }

        return dataList;
    }
}
