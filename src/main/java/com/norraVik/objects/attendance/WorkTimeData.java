/*
 * One work period, stored as start and end times in seconds, plus an id. The times default to
 * 32400 and 64800, nine and eighteen hours' worth of seconds. getWorkTime writes "start,end", and
 * setWorkTime reads the same form back.
 */
package com.norraVik.objects.attendance;

import com.norraVik.misc.StringUtils;

import java.io.Serializable;
import java.util.List;

public class WorkTimeData implements Serializable {

    /**
     * 上班时间 秒
     */
    private int mToWorkTime;
    /**
     * 下班时间
     */
    private int mOffWorkTime;
    private int mId;

    private static final int SECONDS_FOR_18 = 64800;
    private static final int SECONDS_FOR_9 = 32400;

    public WorkTimeData(){
        mToWorkTime = SECONDS_FOR_9;
        mOffWorkTime = SECONDS_FOR_18;
    }

    public int getToWorkTime() {
        return mToWorkTime;
    }

    public void setToWorkTime(int toWorkTime) {
        this.mToWorkTime = toWorkTime;
    }

    public int getOffWorkTime() {
        return mOffWorkTime;
    }

    public void setOffWorkTime(int offWorkTime) {
        this.mOffWorkTime = offWorkTime;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getWorkTime() {
        return mToWorkTime + "," + mOffWorkTime;
    }

    /**
     * Only the first two integers are used, so "28800,61200" sets 28800 and 61200. Fewer than two
     * leaves both times unchanged.
     */
    public void setWorkTime(String workTime) {
        List<Integer> workTimeList = StringUtils.splitToIntegers(workTime, ",");
        if (workTimeList.size() >= 2) {
            this.mToWorkTime = workTimeList.get(0);
            this.mOffWorkTime = workTimeList.get(1);
        }
    }
}
