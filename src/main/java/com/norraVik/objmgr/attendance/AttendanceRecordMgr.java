/*
 * Keeps one staff member's attendance records and an enterprise's calendar of normal and error
 * dates, filled from attendance messages that reach the activity. setIds and switchDate choose the
 * enterprise, staff and date. requestRecords, requestEnterpriseData and refreshRecordStatus send
 * requests through the activity, and registerMsgHandlers must be called so the replies reach the
 * handler that fills the caches. Each record object exists once per hash id in a shared cache and
 * is listed again per date, so an update to one record shows in every date list that holds it. The
 * date calendar goes to the RecordStatusListener.
 */
package com.norraVik.objmgr.attendance;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.BaseViewManager;
import com.norraVik.processPM.AttendancePM;
import com.norraVik.viewData.AttendanceRecordViewData;

import java.util.ArrayList;
import java.util.Hashtable;

public class AttendanceRecordMgr extends BaseViewManager {
    private int enterpriseId;
    private int staffId;
    /**
     * The selected date. It picks currentRecords and the range refreshRecordStatus computes, and a
     * records reply calls checkItem only when its date equals this value.
     */
    private int date;

    // date info that used to request records
    private int rangeStart;
    /**
     * Together with rangeStart, this starts at 0 and holds the range last sent by
     * refreshRecordStatus. A calendar reply is accepted only when its range matches both values
     * exactly.
     */
    private int rangeEnd;

    // attendance records by hash id
    private Hashtable<Integer, AttendanceRecordViewData> dayDataCache = null;

    /**
     * Stays -1 until a sub-command 24 reply for this enterprise sets it. While it is negative,
     * requestEnterpriseData sends its registration request on every call.
     */
    private int dataVersion = -1;
    /**
     * Record lists keyed by the date value a records reply carries. A list is created on the first
     * reply for a date, then cleared and refilled on later ones.
     */
    private HashList<Integer, HashList<Integer, AttendanceRecordViewData>> monthRecordMap;
    /**
     * The list for the selected date, or null while no reply for that date has arrived. switchDate
     * and getOrCreateMonthRecords both assign it.
     */
    private HashList<Integer, AttendanceRecordViewData> currentRecords;

    // attendance table hint
    private ArrayList<Integer> errorDates;
    /**
     * Together with errorDates, refilled in place by respondRecordStatus. The listener receives
     * these same list objects, so it sees later refills unless it copies them.
     */
    private ArrayList<Integer> normalDates;
    private RecordStatusListener listener;

    /**
     * Called with the normal and error date lists after a matching calendar reply, or directly
     * from refreshRecordStatus when the stored range already covers the new one.
     */
    public interface RecordStatusListener {
        void onRecordStatusChanged(ArrayList<Integer> dates, ArrayList<Integer> error);
    }

    public AttendanceRecordMgr() {
        dayDataCache = new Hashtable<>();
        monthRecordMap = new HashList<>();
        errorDates = new ArrayList<>();
        normalDates = new ArrayList<>();
    }

    /**
     * Stores the keys only: nothing is requested and currentRecords is unchanged. Call
     * requestRecords or switchDate afterwards to load and select data for them.
     */
    public void setIds(int enterpriseId, int staffId, int date) {
        this.enterpriseId = enterpriseId;
        this.staffId = staffId;
        this.date = date;
    }

    @Nullable
    public HashList<Integer, AttendanceRecordViewData> getCurrentRecords() {
        return currentRecords;
    }

    public void setListener(RecordStatusListener listener) {
        this.listener = listener;
    }

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public int getStaffId() {
        return staffId;
    }

    /**
     * Does nothing when newDate equals the current date, unless forced is set. Otherwise the
     * cached list for the new date, which may be null, becomes current, and refreshRecordStatus
     * decides whether the calendar must be requested again.
     */
    public void switchDate(BaseActivity activity, int newDate, boolean forWeek, boolean forced) {
        if (forced || date != newDate) {
            date = newDate;
            currentRecords = monthRecordMap.get(date);
            refreshRecordStatus(activity, forWeek, forced);
        }
    }

    public int getDate() {
        return date;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    /**
     * The request is built from the current enterprise, staff and date. Its records arrive later
     * through the message handler, not as a return value.
     */
    public void requestRecords(BaseActivity activity) {
        Logger2.wtf("attendance~", "AttendanceRecordFG(NotifyBGData) : " + enterpriseId + " , " + staffId + " , " + date);
        AttendancePM pm = AttendancePM.createInitLocalData(enterpriseId, staffId, date);
        activity.sendMessage(pm);
    }

    public void requestEnterpriseData(BaseActivity activity) {
        if (dataVersion < 0) {
            activity.sendMessage(AttendancePM.createRegisterInc(enterpriseId));
        }
    }

    public void refreshRecordStatus(BaseActivity activity, boolean forWeek, boolean forced) {
        int[] t = TimeUtil.getWeekRange(date, !forWeek);

        // request again unless the requested range already covers the new one and nothing is forced
        if (forced || rangeStart > t[0] || t[1] > rangeEnd) {
            this.rangeStart = t[0];
            this.rangeEnd = t[1];

            Logger2.wtf("workCalendar~", "AttendanceRecordFG(refreshRecordStatusDateHint):" + TimeUtil.formatTime(date, "yyyy-MM-dd HH:mm:ss") + " , " + TimeUtil.formatTime(rangeStart,
                    "yyyy-MM-dd HH:mm:ss") + " , " + TimeUtil.formatTime(rangeEnd, "yyyy-MM-dd HH:mm:ss"));

            AttendancePM pm = AttendancePM.createVoip(enterpriseId, this.rangeStart, this.rangeEnd);
            // The forced flag is carried in the request message.
            pm.setFlag59(forced);
            activity.sendMessage(pm);
        } else {
            // The listener gets the lists as they stand. They are empty if no calendar reply has
            // been accepted yet.
            if (listener != null) {
                listener.onRecordStatusChanged(normalDates, errorDates);
            }
        }
    }

    @NonNull
    private AttendanceRecordViewData getOrCreateDayData(int hashId) {
        AttendanceRecordViewData data = dayDataCache.get(hashId);
        if (data == null) {
            data = new AttendanceRecordViewData(hashId);
            dayDataCache.put(hashId, data);
        }
        return data;
    }

    @Nullable
    public AttendanceRecordViewData getDayData(int hashId) {
        return dayDataCache.get(hashId);
    }

    @NonNull
    private HashList<Integer, AttendanceRecordViewData> getOrCreateMonthRecords(int date) {
        HashList<Integer, AttendanceRecordViewData> list = monthRecordMap.get(date);
        if (list == null) {
            list = new HashList<>();
            monthRecordMap.append(date, list);
            if (date == this.date) {
                currentRecords = list;
            }
        }
        return list;
    }

    public void registerMsgHandlers(final BaseActivity activity) {
        // Handles attendance messages with id 44. The sub-command picks the branch, and unlisted
        // sub-commands are ignored.
        activity.addMessageHandler(44, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                AttendancePM pm = AttendancePM.fromBundle(msg.getData());
                int subCMD = pm.getSubCMD();
                switch (subCMD) {

                    // response to my records from server
                    case 5: {
                        // Replies for a different enterprise or staff member are ignored entirely.
                        if (enterpriseId == pm.getParam15() && staffId == pm.getParam3()) {
                            int date = pm.getParam2();
                            HashList<Integer, AttendanceRecordViewData> records = getOrCreateMonthRecords(date);
                            // The list is rebuilt from the reply, so records missing from it drop
                            // out of this date's list. Their objects still remain in dayDataCache.
                            if (records.size() > 0) {
                                records.clear();
                            }
                            // param4 is the number of indexed entries, and entry i of every
                            // indexed field belongs to the same record.
                            int size = pm.getParam4();
                            for (int i = 0; i < size; ++i) {
                                int hashId = pm.getIndexedParam5(i);
                                AttendanceRecordViewData data = getOrCreateDayData(hashId);

                                data.setRecordTime(pm.getIndexedParam16(i));
                                data.setScheduledTime(pm.getIndexedParam52(i));
                                data.setPunchType(pm.getIndexedParam17(i));
                                data.setTimeStatus(pm.getIndexedParam18(i));
                                data.setAppealStatus(pm.getIndexedParam25(i));
                                data.setNote(pm.getIndexedText14(i));
                                data.setAddress(pm.getIndexedText13(i));

                                records.append(hashId, data);
                            }

                            // The local date shadows the field, so the field is read through the
                            // outer instance.
                            if (AttendanceRecordMgr.this.date == date) {
                                checkItem("1/");
                            } else {
                                Logger2.info("attendance~", "AttendanceRecordFG,notCurrentDate");
                            }
                        }
                        break;
                    }

                    // update of a single record
                    case 8: {
                        // Only the first indexed entry is read. A hash id never seen in a records
                        // reply has no cached object, so the update is dropped.
                        int hashId = pm.getIndexedParam5(0);
                        AttendanceRecordViewData data = getDayData(hashId);
                        if (data != null) {
                            data.setRecordTime(pm.getIndexedParam16(0));
                            data.setScheduledTime(pm.getIndexedParam52(0));
                            data.setPunchType(pm.getIndexedParam17(0));
                            data.setTimeStatus(pm.getIndexedParam18(0));
                            data.setAppealStatus(pm.getIndexedParam25(0));
                            data.setNote(pm.getIndexedText14(0));
                            data.setAddress(pm.getIndexedText13(0));

                            // checkItem runs only when the changed record is listed for the
                            // selected date. Otherwise the cached object still changes, but no
                            // call follows.
                            if (currentRecords != null && currentRecords.containsKey(hashId)) {
                                checkItem("1/");
                            }
                        }
                        break;
                    }

                    case 24: {
                        if (enterpriseId == pm.getParam15()) {
                            // Once this value is 0 or more, requestEnterpriseData stops sending.
                            dataVersion = pm.getRecordedParam20();
                        }
                        break;
                    }

                    // 接收服务器端给出的日历
                    case 27: {
                        respondRecordStatus(pm);
                        break;
                    }

                    default:
                        break;
                }
            }
        });
    }

    /**
     * 接收服务器给出的日历
     */
    private void respondRecordStatus(AttendancePM pm) {
        // A reply for another enterprise, or for a range other than the last one sent, is only
        // logged. The reply range is recordedParam20 as start and param31 as end. As a result, a
        // late reply to an earlier request cannot overwrite the current calendar.
        if (enterpriseId != pm.getParam15()) {
            Logger2.info("attendance~", "AttendanceRecordFG(respondRecordStatusHint)1 : " + enterpriseId + " , " + pm.getParam15());
        } else if (rangeStart != pm.getRecordedParam20() || rangeEnd != pm.getParam31()) {
            Logger2.info("attendance~", "AttendanceRecordFG(respondRecordStatusHint)2 : " + this.rangeStart + " , " + pm.getRecordedParam20() + " , " + this.rangeEnd + " , " + pm.getParam31());
        } else {
            // Both lists are cleared before being refilled, so each accepted reply replaces the
            // whole previous calendar. A count of 0 leaves a list empty.
            normalDates.clear();
            int length = pm.getParam58();
            Logger2.wtf("attendance~", "AttendanceRecordFG(respondRecordStatusHint)normal date size : " + length);
            for (int i = 0; i < length; i++) {
                int date = pm.getIndexedParam57(i);
                normalDates.add(date);
            }
            errorDates.clear();
            length = pm.getParam56();
            Logger2.wtf("attendance~", "AttendanceRecordFG(respondRecordStatusHint)error date size : " + length);
            for (int i = 0; i < length; i++) {
                int date = pm.getIndexedParam55(i);
                errorDates.add(date);
            }
            if (listener != null) {
                listener.onRecordStatusChanged(normalDates, errorDates);
            }
        }
    }
}
