/*
 * Tracks one loaded date window and two id lists whose values are compared against the same dates
 * as the window. updateRange either replaces the window and lists or merges a new range into them.
 * sendRefreshHint then posts an AttendancePM through CoService, listing the ids inside a requested
 * subrange, but only when that subrange lies fully within the window. parseDateIds turns
 * comma-separated text into the integer lists that updateRange takes.
 */
package com.norraVik.objects.attendance;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.AttendancePM;

import java.util.ArrayList;
import java.util.Iterator;

public class AttendanceRefreshHelper {

    private int endDate;
    private int startDate;
    private ArrayList<Integer> recordIds;
    private ArrayList<Integer> otherIds;

    public AttendanceRefreshHelper(){
        this.endDate = 0;
        this.startDate = 0;
        this.recordIds = new ArrayList<Integer>();
        this.otherIds = new ArrayList<Integer>();
    }

    public void clear(){
        this.endDate = 0;
        this.startDate = 0;
        this.recordIds.clear();
        this.otherIds.clear();
    }
    public void updateRange(int startDate, int endDate, @NonNull ArrayList<Integer> recordIds, @NonNull ArrayList<Integer> others) {
        // A new range counts as adjacent when it lies within 86400 of the window. For example,
        // with window 0..86400, start 172800 merges and start 172801 replaces. The window starts
        // as 0..0, so the first range starting above 86400 replaces it.
        final int MS_IN_DAY = 86400;
        if(startDate > (this.endDate + MS_IN_DAY) || endDate < (this.startDate - MS_IN_DAY)){
            //没有相邻的区间，清空现有区域为新区域
            this.startDate = startDate;
            this.endDate = endDate;
            // Ids are copied element by element into the helper's own lists, so later changes to
            // the caller's lists do not affect them.
            this.recordIds.clear();
            for (Integer id : recordIds) {
                this.recordIds.add(id);
            }
            this.otherIds.clear();
            for (Integer id : others) {
                this.otherIds.add(id);
            }
        }else{
            //更新现有区域
            if (this.startDate > startDate) {
                this.startDate = startDate;
            }
            if (this.endDate < endDate) {
                this.endDate = endDate;
            }

            // Stored ids inside the new range are removed before the new ids are appended, so the
            // overlap takes the newly loaded ids and ids outside it are kept. For example, stored
            // {5,15} with a new range 10..20 and new ids {12} gives {5,12}.
            Iterator<Integer> iterator = this.recordIds.iterator();
            while(iterator.hasNext()) {
                int id = iterator.next();
                if(id < startDate || id > endDate){continue;}
                iterator.remove();
            }

            iterator = this.otherIds.iterator();
            while(iterator.hasNext()) {
                int id = iterator.next();
                if(id < startDate || id > endDate){continue;}
                iterator.remove();
            }

            for (Integer id : recordIds) {
                this.recordIds.add(id);
            }
            for (Integer id : others) {
                this.otherIds.add(id);
            }
        }
    }

    /**
     * Returns false and posts nothing if the request reaches outside the window. Otherwise, ids
     * within startDate..endDate inclusive go to consecutive indexes. For example, record ids
     * {10,20,30} with range 15..30 give index 0→20 and 1→30, with a count of 2.
     */
    public boolean sendRefreshHint(int ruleId, int startDate, int endDate) {
        boolean hasPm = false;
        if (this.startDate > startDate || endDate > this.endDate) {
            //超出了已加载的区间
        } else {
            final AttendancePM refreshPm = AttendancePM.createVoip(ruleId, startDate, endDate);
            int recordCount = 0, otherCount = 0;

            for (Integer id : recordIds) {
                if (startDate > id.intValue()
                        || id.intValue() > endDate) {
                    continue;
                }
                refreshPm.setIndexedParam57(recordCount, id.intValue());
                ++recordCount;
            }
            refreshPm.setParam58(recordCount);

            for (Integer id : otherIds) {
                if (startDate > id.intValue()
                    || id.intValue() > endDate) {
                    continue;
                }
                refreshPm.setIndexedParam55(otherCount, id.intValue());
                ++otherCount;
            }
            refreshPm.setParam56(otherCount);

            Logger2.wtf("attendance~", "AttendanceRecordDateHint(refreshTaskHint) : " + startDate + " , " + endDate + " , " + recordCount + " , " + otherCount);
            CoService.getInstance().postProcessMessage(refreshPm);
            hasPm = true;
        }

        return hasPm;
    }

    /**
     * Appends to resultList, and null or empty text adds nothing. A bad entry stops parsing but
     * keeps what was already added, so "1,x,3" adds only 1.
     */
    public static void parseDateIds(String ids, ArrayList<Integer> resultList) {
        if (!TextUtils.isEmpty(ids)) {
            String[] dateList = ids.split(",");
            try {
                for (String s : dateList) {
                    resultList.add(Integer.parseInt(s));
                }
            } catch (NumberFormatException e) {
                Logger2.error("attendance~", "AttendanceRecordDateHint(parseDateFromString)date Str error: " + ids);
            }
        }
    }
}
