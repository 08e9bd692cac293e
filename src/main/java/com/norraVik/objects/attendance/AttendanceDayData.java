/*
 * Holds one day's attendance record under a fixed recordId, with date parts, type, flag, label,
 * note, morning and evening time strings, and a set of day indexes. hasDayIndex checks whether a
 * number is in that set. setWorkTime fills toWorkTime and offWorkTime from the first pair of a
 * "start,end;start,end" string; these two values have getters but no setters.
 */
package com.norraVik.objects.attendance;

import android.support.annotation.NonNull;

public class AttendanceDayData {

    /**
     * The id is final and set only by the constructor.
     */
    private final int recordId;
    private int year;
    private int month;
    private int day;
    private int type;
    private int flag;
    private int toWorkTime;
    private int offWorkTime;
    private String label;
    private String note;

    /**
     * Both arrays stay null until set, and the getters return the stored array itself.
     */
    private String[] morningTimes = null;
    private String[] eveningTimes = null;
    private int[] dayIndexes;

    public AttendanceDayData(int recordId) {
        this.recordId = recordId;
    }

    public int getRecordId() { return this.recordId; }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getToWorkTime() {
        return toWorkTime;
    }

    public int getOffWorkTime() {
        return offWorkTime;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String[] getMorningTimes() {
        return morningTimes;
    }

    public void setMorningTimes(String[] morningTimes) {
        this.morningTimes = morningTimes;
    }

    public String[] getEveningTimes() {
        return eveningTimes;
    }

    public void setEveningTimes(String[] eveningTimes) {
        this.eveningTimes = eveningTimes;
    }

    public void setDayIndexes(int[] dayIndexes){
        this.dayIndexes = dayIndexes;
    }
    /**
     * This is a linear scan. A null set gives false; for example, set {1,3,5} with 3 gives true,
     * and with 4 gives false.
     */
    public boolean hasDayIndex(int dayIndex){
        boolean hasIndex = false;
        if(this.dayIndexes != null){
            for(int index : this.dayIndexes){
                if(index == dayIndex){
                    hasIndex = true;
                    break;
                }
            }
        }
        return hasIndex;
    }

    /**
     * Only the first ";" segment is used. For example, "32400,64800;46800,72000" gives to=32400
     * and off=64800. A segment with fewer than two comma fields leaves both values unchanged, and
     * a non-numeric field throws NumberFormatException from parseInt.
     */
    public void setWorkTime(@NonNull String workTimes) {
        final String[] workTimeList = workTimes.split(";");
        if (workTimeList.length > 0) {
            final String[] times = workTimeList[0].split(",");
            if (times.length >= 2) {
                this.toWorkTime = Integer.parseInt(times[0]);
                this.offWorkTime = Integer.parseInt(times[1]);
            }
        }
    }


}
