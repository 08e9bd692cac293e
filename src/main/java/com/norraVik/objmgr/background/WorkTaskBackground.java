/*
 * Keeps the background copy of work tasks, per-enterprise task data and the calendar reminder
 * setting, and turns foreground commands into server requests. registerActivityMsgHandlers listens
 * for message type 34, rebuilds a ChatCommand from the message bundle and switches on its
 * sub-command. Most cases look up a cached WorkTask by id, change it in place, and hand it to an
 * NsWorkTaskProtocol send method along with any old values. getWorkTask and getEnterpriseData fill
 * the caches on demand. notifyFGRefreshWorkTaskList, refreshOneWorkTask and sendCalendarSetting
 * push cached data back toward the FG, and clean resets all state.
 */
package com.norraVik.objmgr.background;

import android.os.Message;
import android.support.annotation.NonNull;

import com.norraVik.core.CoService;
import com.norraVik.core.NotifyDispatcher;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.AttachData;
import com.norraVik.objects.workcalendar.EnterpriseWorkTaskData;
import com.norraVik.objects.workcalendar.RemindConfig;
import com.norraVik.objects.workcalendar.WorkTask;
import com.norraVik.processPM.ChatCommand;
import com.norraVik.protocol.NsWorkTaskProtocol;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkTaskBackground extends BaseBackground {
    /**
     * enterpriseId, pageIndex and pageSize record the task list page last requested through
     * sub-command 1. notifyFGRefreshWorkTaskList pushes a list only for this exact page; -1 means
     * no page has been requested yet.
     */
    private int enterpriseId = -1;
    private int pageIndex = 0;
    private int pageSize = 0;
    /**
     * Cached tasks keyed by task id, filled by getWorkTask. Sub-commands 3 to 14 look tasks up
     * here and quietly do nothing when the id is absent.
     */
    private Hashtable<Integer, WorkTask> taskMap = null;
    /**
     * Created lazily by getCalendarSetting and reset to null by clean. While it is null,
     * sendCalendarSetting posts nothing.
     */
    private RemindConfig calendarSetting = null;
    /**
     * Per-enterprise task data keyed by enterprise id. Only getEnterpriseData adds entries;
     * sub-commands 19 and 22 just read it and skip local work when an entry is missing.
     */
    private HashList<Integer, EnterpriseWorkTaskData> enterpriseDataMap;

    /**
     * Both maps are created here and are only cleared afterwards, so the rest of the class never
     * sees them as null.
     */
    public WorkTaskBackground(CoService co_service) {
        super(co_service);
        this.taskMap = new Hashtable();
        this.enterpriseDataMap = new HashList();
    }

    @NonNull
    public EnterpriseWorkTaskData getEnterpriseData(int enterpriseId) {
        EnterpriseWorkTaskData enterpriseData = this.enterpriseDataMap.get(Integer.valueOf(enterpriseId));
        if (enterpriseData == null) {
            enterpriseData = new EnterpriseWorkTaskData(enterpriseId);
            this.enterpriseDataMap.put(Integer.valueOf(enterpriseId), enterpriseData);
        }
        return enterpriseData;
    }

    /**
     * Lazily creates an empty setting, so that later calls to sendCalendarSetting have something
     * to post.
     */
    public RemindConfig getCalendarSetting() {
        if (this.calendarSetting == null) {
            this.calendarSetting = new RemindConfig();
        }
        return this.calendarSetting;
    }

    @Override
    public void registerActivityMsgHandlers() {
        this.m_service.registerMsgHandler(34, new NotifyDispatcher.NotifyCallback() {
            @Override
            public void onMessage(Message message) {
                // z is used only by sub-command 4, where it becomes the state flag sent to the
                // server.
                boolean z = true;
                ChatCommand cmd = ChatCommand.fromBundle(message.getData());
                int i;
                WorkTask notify;
                String jsonString;
                switch (cmd.getSubCMD()) {
                    case 0:
                        // A new task gets id -1 and is not put in taskMap; it lives only long
                        // enough to be sent. value62 serves both as its sort key and as the
                        // request id passed to sendNsCreateWorkTask. Every field is read from slot
                        // 0 of the command.
                        notify = new WorkTask(-1);
                        notify.setRepeatMode(cmd.getCountAt(0));
                        notify.setSortKey(cmd.getValue62());
                        notify.setTaskName(cmd.getTextAt(0));
                        notify.setRemindCount(cmd.getStatusAt(0));
                        notify.setCheckMode(cmd.getLevelAt(0));
                        int repeatDatesSize = cmd.getTotalAt(0);
                        Logger2.wtf("workCalendar~", "WorkTaskBG, SUB_CREATE_WORK_TASK, repeat Size;" + repeatDatesSize);
                        // Exclude dates are set only when at least one is sent; with a count of 0
                        // the task keeps whatever default WorkTask gives it.
                        if (repeatDatesSize > 0) {
                            ConcurrentObjectList<Integer> excludeDates = new ConcurrentObjectList();
                            for (i = 0; i < repeatDatesSize; i++) {
                                excludeDates.add(Integer.valueOf(cmd.getItemAt(0, i)));
                            }
                            notify.setExcludeDates(excludeDates);
                        }
                        notify.setTaskDesc(cmd.getNameAt(0));
                        notify.setLastUpdate(cmd.getExtraAt(0));
                        int validDatesSize = cmd.getSizeAt(0);
                        for (i = 0; i < validDatesSize; i++) {
                            notify.addValidDate(cmd.getSubItemAt(0, i));
                        }
                        // Each attachment is rebuilt from the command's parallel per-index fields
                        // and stored on the task under its own attachment id.
                        int attachSize = cmd.getIntAt58(0);
                        for (i = 0; i < attachSize; i++) {
                            AttachData attach = new AttachData(cmd.getIntAt51(0, i));
                            attach.setHDirId(cmd.getIntAt52(0, i));
                            attach.setFileId(cmd.getStringAt53(0, i));
                            attach.setFileName(cmd.getStringAt54(0, i));
                            attach.setFileSize(cmd.getIntAt55(0, i));
                            attach.setCreateTime(cmd.getIntAt56(0, i));
                            attach.setSendDigitId(cmd.getStringAt59(0, i));
                            attach.setSendUid(cmd.getIntAt57(0, i));
                            notify.putAttachment(attach.getAttachId(), attach);
                        }
                        notify.setStartDate(cmd.getSourceAt(0));
                        notify.setEndDate(cmd.getTargetAt(0));
                        NsWorkTaskProtocol.sendNsCreateWorkTask(cmd.getValue62(), notify);
                        return;
                    case 1:
                        // The requested page is stored before notifyFGRefreshWorkTaskList runs, so
                        // its three-way comparison matches and any cached list is pushed at once.
                        // Example: enterprise 7, page 0, size 20 is stored first, then notify(7,
                        // 0, 20) matches. The server is asked afterwards.
                        WorkTaskBackground.this.enterpriseId = cmd.getValue62();
                        WorkTaskBackground.this.pageIndex = cmd.getChatId();
                        WorkTaskBackground.this.pageSize = cmd.getRequestType();
                        WorkTaskBackground.this.notifyFGRefreshWorkTaskList(WorkTaskBackground.this.enterpriseId, WorkTaskBackground.this.pageIndex, WorkTaskBackground.this.pageSize);
                        Logger2.wtf("workCalendar~", "WorkTaskBG,SUB_GET_TASK_LIST,quest server");
                        NsWorkTaskProtocol.sendNsGetTaskList(WorkTaskBackground.this.enterpriseId, WorkTaskBackground.this.pageIndex, WorkTaskBackground.this.pageSize);
                        return;
                    case 2:
                        // Pushes the cached task to the FG only (notify true, request false); no
                        // server request is made.
                        WorkTaskBackground.this.refreshOneWorkTask(cmd.getValue62(), cmd.getUserIdAt(0), true, false);
                        return;
                    case 3:
                        i = cmd.getUserIdAt(0);
                        WorkTask task = WorkTaskBackground.this.taskMap.get(i);
                        if (task != null) {
                            jsonString = "";
                            // When count29 equals 2, the empty string is sent as the JSON.
                            // Otherwise the task's start and end dates and the command's time are
                            // converted with convertToGmt8 and sent along with the repeat settings
                            // and the two flags. On a JSONException, jsonString stays empty
                            // because it is assigned only after every put succeeds.
                            int isSuccess = cmd.getCount29();
                            if (isSuccess != 2) {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("starttime", TimeUtil.convertToGmt8(task.getStartDateValue()));
                                    json.put("endtime", TimeUtil.convertToGmt8(task.getEndDate()));
                                    json.put("nowtimestamp", TimeUtil.convertToGmt8(cmd.getRequestType()));
                                    json.put("repeattype", task.getCheckMode());
                                    json.put("repeattime", WorkTask.formatRepeatDates(task.getCheckMode(), task.getExcludeDates()));
                                    json.put("dividetype", isSuccess);
                                    json.put("hasvalidbefore", cmd.getFlag30());
                                    json.put("hasvalidafter", cmd.getFlag31());
                                    jsonString = json.toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            NsWorkTaskProtocol.sendNsDeleteWorkTask(cmd.getValue62(), jsonString, task);
                            return;
                        }
                        return;
                    case 4:
                        // value62 serves here as the request id for the server call and as the
                        // enterprise id for the list refresh.
                        int taskUid = cmd.getValue62();
                        int taskId = cmd.getUserIdAt(0);
                        WorkTask task2 = WorkTaskBackground.this.taskMap.get(taskId);
                        if (task2 != null) {
                            int date = cmd.getRequestType();
                            boolean handled = cmd.getFlag27();
                            int myUid = WorkTaskBackground.this.m_service.getCurrentUser().getId();
                            // When the requested state already matches the cached one, nothing is
                            // sent and the current page is simply refreshed.
                            if (handled == task2.isDateHandled(myUid, date)) {
                                WorkTaskBackground.this.notifyFGRefreshWorkTaskList(taskUid, WorkTaskBackground.this.pageIndex, WorkTaskBackground.this.pageSize);
                                return;
                            }
                            // The cache is updated before the request, and z becomes the inverse
                            // of handled: handled true sends false, handled false sends true.
                            task2.updateHandledDate(myUid, date, handled);
                            if (handled) {
                                z = false;
                            }
                            NsWorkTaskProtocol.sendNsModifyWorkTaskState(taskUid, date, z, task2);
                            return;
                        }
                        return;
                    case 5:
                        i = cmd.getUserIdAt(0);
                        WorkTask task3 = WorkTaskBackground.this.taskMap.get(i);
                        if (task3 != null) {
                            // The value called priority is kept in the task's lastUpdate field. A
                            // request is sent only when it changes, and the previous value goes
                            // with it.
                            int newPriority = cmd.getExtraAt(0);
                            int oldPriority = task3.getLastUpdate();
                            if (newPriority != oldPriority) {
                                task3.setLastUpdate(newPriority);
                                NsWorkTaskProtocol.sendNsModifyWorkTaskPriority(cmd.getValue62(), oldPriority, task3);
                                return;
                            }
                            return;
                        }
                        return;
                    case 6:
                        i = cmd.getUserIdAt(0);
                        WorkTask task4 = WorkTaskBackground.this.taskMap.get(i);
                        if (task4 != null) {
                            // Old dates, repeat mode and exclude list are read before the setters
                            // run, because the protocol call needs both the old and the new
                            // values.
                            int oldStartDate = task4.getStartDateValue();
                            int oldEndDate = task4.getEndDate();
                            int oldRepeatMode = task4.getCheckMode();
                            ConcurrentObjectList<Integer> oldExcludeDates = task4.getExcludeDates();
                            task4.setStartDate(cmd.getSourceAt(0));
                            task4.setEndDate(cmd.getTargetAt(0));
                            task4.setCheckMode(cmd.getLevelAt(0));
                            // Unlike sub-command 0, a count of 0 here sets the exclude dates to
                            // null instead of leaving them unchanged.
                            ConcurrentObjectList<Integer> newExcludeDates = null;
                            int newExcludeSize = cmd.getTotalAt(0);
                            if (newExcludeSize > 0) {
                                newExcludeDates = new ConcurrentObjectList();
                                for (i = 0; i < newExcludeSize; i++) {
                                    newExcludeDates.add(Integer.valueOf(cmd.getItemAt(0, i)));
                                }
                            }
                            task4.setExcludeDates(newExcludeDates);
                            NsWorkTaskProtocol.sendNsModifyWorkTaskTimeOrRepeatTime(cmd.getValue62(), oldStartDate, oldEndDate, oldRepeatMode, oldExcludeDates, task4);
                            return;
                        }
                        return;
                    case 7:
                        i = cmd.getUserIdAt(0);
                        WorkTask task5 = WorkTaskBackground.this.taskMap.get(i);
                        if (task5 != null) {
                            // Valid dates are replaced wholesale: a size of 0 leaves an empty
                            // list, and the previous list is passed along for the server call.
                            ConcurrentObjectList<Integer> oldValidDates = task5.getValidDates();
                            ConcurrentObjectList<Integer> newValidDates = new ConcurrentObjectList();
                            int newValidSize = cmd.getSizeAt(0);
                            for (i = 0; i < newValidSize; i++) {
                                newValidDates.add(Integer.valueOf(cmd.getSubItemAt(0, i)));
                            }
                            task5.setValidDates(newValidDates);
                            NsWorkTaskProtocol.sendNsModifyWorkTaskMembers(cmd.getValue62(), oldValidDates, task5);
                            return;
                        }
                        return;
                    case 8:
                        i = cmd.getUserIdAt(0);
                        WorkTask task6 = WorkTaskBackground.this.taskMap.get(i);
                        if (task6 != null) {
                            String newValue = cmd.getNameAt(0);
                            // true: the title changes, false: the content changes
                            boolean modifyTitle = cmd.isModifyTitle();
                            String oldValue;
                            if (modifyTitle) {
                                oldValue = task6.getTaskName();
                                task6.setTaskName(newValue);
                            } else {
                                oldValue = task6.getTaskDesc();
                                task6.setTaskDesc(newValue);
                            }
                            // Builds the same JSON as sub-command 3 minus the start and end times.
                            // count29 equal to 2 again sends the empty string.
                            jsonString = "";
                            int divide = cmd.getCount29();
                            if (divide != 2) {
                                int now = cmd.getRequestType();
                                boolean monOri = cmd.getFlag30();
                                boolean sunOri = cmd.getFlag31();
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("nowtimestamp", TimeUtil.convertToGmt8(now));
                                    json.put("repeattype", task6.getCheckMode());
                                    json.put("repeattime", WorkTask.formatRepeatDates(task6.getCheckMode(), task6.getExcludeDates()));
                                    json.put("dividetype", divide);
                                    json.put("hasvalidbefore", monOri);
                                    json.put("hasvalidafter", sunOri);
                                    jsonString = json.toString();
                                } catch (JSONException e2) {
                                    e2.printStackTrace();
                                }
                            }
                            NsWorkTaskProtocol.sendNsModifyWorkTaskTitleOrContent(cmd.getValue62(), oldValue, modifyTitle, jsonString, task6);
                            return;
                        }
                        return;
                    case 9:
                        WorkTask task7 = WorkTaskBackground.this.taskMap.get(cmd.getUserIdAt(0));
                        if (task7 != null) {
                            // Only ids that already exist on the task end up in the map; unknown
                            // attachment ids are skipped. The task's own attachments are not
                            // changed here.
                            i = cmd.getIntAt58(0);
                            HashList<Integer, AttachData> attachMap = new HashList();
                            for (int i2 = 0; i2 < i; i2++) {
                                int attachId = cmd.getIntAt51(0, i2);
                                AttachData attach = task7.getAttachment(attachId);
                                if (attach != null) {
                                    attachMap.put(Integer.valueOf(attachId), attach);
                                }
                            }
                            NsWorkTaskProtocol.sendNsModifyWorkTaskDelAttach(cmd.getValue62(), attachMap, task7);
                            return;
                        }
                        return;
                    case 10:
                        i = cmd.getUserIdAt(0);
                        WorkTask task8 = WorkTaskBackground.this.taskMap.get(i);
                        if (task8 != null) {
                            // Each attachment is rebuilt from the command, stored on the task, and
                            // collected into the map that is sent, so the cache and the request
                            // hold the same objects.
                            i = cmd.getIntAt58(0);
                            HashList<Integer, AttachData> deletedAttachMap = new HashList();
                            for (int i3 = 0; i3 < i; i3++) {
                                int delAttachId = cmd.getIntAt51(0, i3);
                                AttachData delAttach = new AttachData(delAttachId);
                                delAttach.setHDirId(cmd.getIntAt52(0, i3));
                                delAttach.setFileId(cmd.getStringAt53(0, i3));
                                delAttach.setFileName(cmd.getStringAt54(0, i3));
                                delAttach.setFileSize(cmd.getIntAt55(0, i3));
                                delAttach.setCreateTime(cmd.getIntAt56(0, i3));
                                delAttach.setSendDigitId(cmd.getStringAt59(0, i3));
                                delAttach.setSendUid(cmd.getIntAt57(0, i3));
                                task8.putAttachment(delAttachId, delAttach);
                                deletedAttachMap.put(Integer.valueOf(delAttachId), delAttach);
                            }
                            NsWorkTaskProtocol.sendNsModifyWorkTaskAddAttach(cmd.getValue62(), deletedAttachMap, task8);
                            return;
                        }
                        return;
                    case 12:
                        i = cmd.getUserIdAt(0);
                        WorkTask task9 = WorkTaskBackground.this.taskMap.get(i);
                        if (task9 != null) {
                            // The request type and value61 go straight to the record query
                            // together with the cached task.
                            NsWorkTaskProtocol.sendNsQueryTaskRecord(cmd.getValue62(), cmd.getRequestType(), cmd.getValue61(), task9);
                            return;
                        }
                        return;
                    case 13:
                        i = cmd.getUserIdAt(0);
                        int requestId = cmd.getValue62();
                        // only a task already cached is pushed to the FG right away
                        boolean cached;
                        // getWorkTask creates and stores a placeholder that holds only the repeat
                        // mode and sort key from the command. Because notify is then false, the
                        // placeholder is not pushed, and request true always asks the server for
                        // the task's detail.
                        if (!WorkTaskBackground.this.taskMap.containsKey(i)) {
                            WorkTask task10 = WorkTaskBackground.this.getWorkTask(i);
                            task10.setRepeatMode(cmd.getCountAt(0));
                            task10.setSortKey(requestId);
                            cached = false;
                        } else {
                            cached = true;
                        }
                        WorkTaskBackground.this.refreshOneWorkTask(requestId, i, cached, true);
                        return;
                    case 14:
                        i = cmd.getUserIdAt(0);
                        WorkTask task11 = WorkTaskBackground.this.taskMap.get(i);
                        if (task11 != null) {
                            // The member ids to remind come from slot 0's sub-items; an empty list
                            // is still sent when the size is 0.
                            ConcurrentObjectList<Integer> notifyMembers = new ConcurrentObjectList();
                            int memberSize = cmd.getSizeAt(0);
                            for (int i4 = 0; i4 < memberSize; i4++) {
                                notifyMembers.add(Integer.valueOf(cmd.getSubItemAt(0, i4)));
                            }
                            NsWorkTaskProtocol.sendNsRemindMembers(cmd.getValue62(), notifyMembers, task11);
                            return;
                        }
                        return;
                    case 15:
                        // The cached setting, if any, is posted first so the FG can show it while
                        // the fresh copy is requested from the server.
                        WorkTaskBackground.this.sendCalendarSetting();
                        NsWorkTaskProtocol.sendNsGetWorkCalendarSettings();
                        return;
                    case 17:
                        // The new settings go to the server as JSON; calendarSetting is not
                        // changed here.
                        NsWorkTaskProtocol.sendNsModifyWorkCalendarSettings(RemindConfig.toJson(cmd.isRemindMe(), cmd.isPlanRemind(), cmd.getPlanRemindTime(), cmd.isStatisticsRemind(), cmd.getStatisticsRemindTime()));
                        return;
                    case 19:
                        int ent = cmd.getValue62();
                        // Existing enterprise data is pushed to the FG first. The
                        // getWangPanParameter request is sent whether or not an entry exists.
                        EnterpriseWorkTaskData data = WorkTaskBackground.this.enterpriseDataMap.get(Integer.valueOf(ent));
                        if (data != null) {
                            data.notifyFg();
                        }
                        NsWorkTaskProtocol.sendNsGetWangPanParameter(ent);
                        return;
                    case 20:
                        // Only index 0 of the attachment fields is read, so this sends a single
                        // attachment; no cached task is consulted or changed.
                        AttachData deleteAttach = new AttachData(cmd.getIntAt51(0, 0));
                        deleteAttach.setHDirId(cmd.getIntAt52(0, 0));
                        deleteAttach.setFileId(cmd.getStringAt53(0, 0));
                        deleteAttach.setFileName(cmd.getStringAt54(0, 0));
                        deleteAttach.setFileSize(cmd.getIntAt55(0, 0));
                        deleteAttach.setCreateTime(cmd.getIntAt56(0, 0));
                        deleteAttach.setSendDigitId(cmd.getStringAt59(0, 0));
                        deleteAttach.setSendUid(cmd.getIntAt57(0, 0));
                        NsWorkTaskProtocol.sendNsDeleteAttach(cmd.getValue62(), deleteAttach);
                        return;
                    case 22:
                        int reuqestId = cmd.getValue62();
                        EnterpriseWorkTaskData enterpriseData = WorkTaskBackground.this.enterpriseDataMap.get(Integer.valueOf(reuqestId));
                        // The two dates bound the range both for the cached hint lookup and for
                        // the server request.
                        int date1 = cmd.getSourceAt(0);
                        int date2 = cmd.getTargetAt(0);
                        if (enterpriseData != null) {
                            // A forced refresh clears the cached hints and forces a server query. Otherwise,
                            // a true result from sendHint means the cache answered and no request
                            // is sent. With no enterprise entry the server is always asked.
                            if (cmd.isForceRefresh()) {
                                enterpriseData.clearDateHint();
                            } else if (enterpriseData.sendHint(date1, date2)) {
                                return;
                            }
                        }
                        NsWorkTaskProtocol.sendNsGetWorkTaskDateHint(reuqestId, date1, date2);
                        return;
                    default:
                        return;
                }
            }
        });
    }

    @NonNull
    public WorkTask getWorkTask(int taskId) {
        WorkTask task = this.taskMap.get(Integer.valueOf(taskId));
        if (task == null) {
            task = new WorkTask(taskId);
            this.taskMap.put(Integer.valueOf(taskId), task);
        }
        return task;
    }

    /**
     * Acts only when all three arguments equal the stored page; any mismatch means the FG has
     * moved on and is only logged. Example: stored (7, 0, 20) and a call with (7, 1, 20) logs
     * without refreshing. A matching page with no enterprise entry is logged too.
     */
    public void notifyFGRefreshWorkTaskList(int enterpriseId, int pageIndex, int pageSize) {
        if (this.enterpriseId != enterpriseId || this.pageIndex != pageIndex || this.pageSize != pageSize) {
            Logger2.info("workCalendar~", "WorkTaskBG, notifyFGRefreshWorkTaskList, FG UI is changed");
        } else {
            EnterpriseWorkTaskData data = this.enterpriseDataMap.get(Integer.valueOf(enterpriseId));
            if (data == null) {
                Logger2.info("workCalendar~", "WorkTaskBG(notifyFGRefreshWorkTaskList) :no enterprise work task data ");
            } else {
                data.refreshTaskList(pageIndex, pageSize);
            }
        }
    }

    /**
     * notify posts the cached task to the FG as sub-command 2 with message type 1 and the request
     * id in value62; request asks the server for the task's detail. Either, both or neither can
     * happen. A task id missing from taskMap only logs an error and skips both.
     */
    public void refreshOneWorkTask(int requestId, int taskId, boolean notify, boolean request) {
        WorkTask task = this.taskMap.get(Integer.valueOf(taskId));
        if (task != null) {
            if (notify) {
                ChatCommand cmd = ChatCommand.newWithSubCmd(2);
                cmd.setMsgType(1);
                cmd.fillFromChatInfo(0, task);
                cmd.setValue62(requestId);
                this.m_service.postProcessMessage(cmd);
            }
            if (request) {
                NsWorkTaskProtocol.sendNsGetTaskDetail(requestId, task);
                return;
            }
            return;
        }
        Logger2.error("workCalendar~", "WorkTaskBG, refreshOneWorkTask, BG not have this data:" + taskId);
    }

    /**
     * Posts the cached setting as sub-command 15 using the same five fields that sub-command 17
     * reads. If getCalendarSetting has never been called since the last clean, nothing is posted.
     */
    public void sendCalendarSetting() {
        if (this.calendarSetting != null) {
            ChatCommand cmd = ChatCommand.newWithSubCmd(15);
            cmd.setRemindMe(this.calendarSetting.isRemindMe());
            cmd.setPlanRemind(this.calendarSetting.isPlanRemind());
            cmd.setPlanRemindTime(this.calendarSetting.getPlanRemindTime());
            cmd.setStatisticsRemind(this.calendarSetting.isStatisticsRemind());
            cmd.setStatisticsRemindTime(this.calendarSetting.getStatisticsRemindTime());
            this.m_service.postProcessMessage(cmd);
        }
    }

    @Override
    public void clean() {
        this.enterpriseId = -1;
        this.pageIndex = 0;
        this.pageSize = 0;
        this.taskMap.clear();
        this.enterpriseDataMap.clear();
        this.calendarSetting = null;
    }
}
