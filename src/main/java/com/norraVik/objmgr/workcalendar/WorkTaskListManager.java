/*
 * Caches calendar tasks for one user and one year, grouped per date into day, week and month
 * lists, and tracks which of those lists is on show. Callers set userId, year and viewMode, then
 * call setDateAndRefresh. That points currentTasks at the cached list for the date and asks for
 * date hints covering the surrounding range, while requestTasks asks for the date's task ids.
 * Replies on message type 34 fill the caches: subcommand 1 rebuilds the three id lists for a date,
 * subcommand 2 fills task details, subcommand 22 stores date hints and hands them to the listener,
 * and subcommand 23 asks for the hints again. Every list shares one task object per id through
 * taskMap, so details filled in once show in every list and date.
 */
package com.norraVik.objmgr.workcalendar;

import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objmgr.list.BaseViewManager;
import com.norraVik.processPM.ChatCommand;
import com.norraVik.viewData.FileViewData;
import com.norraVik.viewData.RepeatRemindData;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 日程列表页的数据管理类
 */
public class WorkTaskListManager extends BaseViewManager {
    /**
     * Holds one task object per source id and is shared by all three caches; setYear leaves this
     * map intact.
     */
    private Hashtable<Integer, RepeatRemindData> taskMap = null;

    /**
     * The day, week and month caches are all keyed by the date value of a subcommand 1 reply, and
     * each maps a task id to the shared object from taskMap.
     */
    private HashList<Integer, HashList<Integer, RepeatRemindData>> dayTaskMap = null;// 天的缓存
    private HashList<Integer, HashList<Integer, RepeatRemindData>> monthTaskMap = null;// 月的缓存
    private HashList<Integer, HashList<Integer, RepeatRemindData>> weekTaskMap = null;// 周的缓存

    /**
     * This is the cached list itself, not a copy, so clearing or removing from that list changes
     * it too; it is null while nothing is cached for the date.
     */
    private HashList<Integer, RepeatRemindData> currentTasks = null;// 当前所选时间对应的任务
    /**
     * 0 is day, 1 is week and 2 is month; refreshCurrentTasks treats any other value as day.
     */
    private int viewMode = 0;// 日 周 月
    private int year = 0; // 年份变化时清空缓存
    private int currentDate = 0;

    /**
     * Every reply that carries a user is checked against this value, and a new task takes it as
     * its remind time when created.
     */
    private int userId = -1;

    public WorkTaskListManager() {
        taskMap = new Hashtable<>();
        dayTaskMap = new HashList<>();
        monthTaskMap = new HashList<>();
        weekTaskMap = new HashList<>();
        // taskDateHints is created here and afterwards only cleared and refilled, so the listener
        // always receives this same list object.
        taskDateHints = new ArrayList<>();
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * The list passed in is the manager's own, refilled in place on each hint reply, so it keeps
     * changing after the call returns.
     */
    public interface DateHintListener {
        void onDatesLoaded(ArrayList<Integer> dates);
    }

    private DateHintListener listener;

    public void setListener(DateHintListener listener) {
        this.listener = listener;
    }

    /**
     * A task created here takes the userId in effect at that moment. With forClear the task is
     * marked inactive, which subcommand 1 does for every listed id until subcommand 2 fills its
     * details and marks it active again.
     */
    private RepeatRemindData getOrCreateTask(int sid, boolean forClear) {
        RepeatRemindData task = this.taskMap.get(sid);
        if (null == task) {
            task = new RepeatRemindData(sid);
            task.setRemindTime(this.userId);
            taskMap.put(sid, task);
        }

        if (forClear) {
            task.setActive(false);
        }

        return task;
    }

    /**
     * Level 1 picks the week cache, level 2 the month cache, and anything else the day cache (for
     * example, 5 gives day). A missing list is created empty and stored, so the result is never
     * null.
     */
    private HashList<Integer, RepeatRemindData> getOrCreateTaskMap(int time, int level) {
        HashList<Integer, HashList<Integer, RepeatRemindData>> dataMap = dayTaskMap;
        switch (level) {
            case 1:
                dataMap = weekTaskMap;
                break;
            case 2:
                dataMap = monthTaskMap;
                break;
        }

        HashList<Integer, RepeatRemindData> tasks = dataMap.get(time);
        if (tasks == null) {
            tasks = new HashList<>();
            dataMap.append(time, tasks);
        }

        return tasks;
    }

    /** 请求当前日期的日程 */
    public void requestTasks(BaseActivity activity) {
        // The reply is used only if year and userId still match when it arrives. Flag "1/" is
        // cleared here and set again once tasks for the current date arrive.
        activity.sendMessage(ChatCommand.newCmd1(getUserId(), getYear(), this.currentDate));
        setItemFlag("1/", false);
    }

    /** 年份改变时清空天、周、月的缓存 */
    public void setYear(int year) {
        // Switching year drops all cached lists, but currentTasks still points at the old list
        // until the next setDateAndRefresh or a change of view mode.
        if (this.year != year) {
            dayTaskMap.clear();
            weekTaskMap.clear();
            monthTaskMap.clear();
            this.year = year;
        }
    }

    public int getYear() {
        return year;
    }

    /** 设置当前日期, 刷新当前日程并更新日期提示 */
    public void setDateAndRefresh(BaseActivity activity, int time, boolean isMonthView, boolean forceUpdate) {
        // The date must be stored first, because both the list refresh and the range calculation
        // read currentDate.
        this.currentDate = time;
        refreshCurrentTasks();

        refreshDateRange(activity, isMonthView, forceUpdate);
    }

    private int rangeStart;
    private int rangeEnd;
    private ArrayList<Integer> taskDateHints;

    /** 按当前日期计算日期提示的范围, 范围已被覆盖且不强制刷新时直接回调已有结果 */
    public void refreshDateRange(BaseActivity activity, boolean isMonthView, boolean forceUpdate) {
        // A new request is sent only when forced or when the new range reaches outside the stored
        // one. With 100..200 stored, a new range of 120..180 reuses the hints, while 90..150
        // requests again because 90 < 100, and the stored range then becomes 90..150, not the
        // union. Both bounds start at 0, so the first call with a positive end always requests.
        int[] date = TimeUtil.getWeekRange(currentDate, isMonthView);
        if (forceUpdate || rangeStart > date[0] || date[1] > rangeEnd) {
            rangeStart = date[0];
            rangeEnd = date[1];
            requestDateRange(activity, forceUpdate);
        } else if (listener != null) {
            // This hands over the hints from the last accepted reply, which may still be empty if
            // that reply has not arrived.
            listener.onDatesLoaded(taskDateHints); // 直接调方法, 这里转发结果
        }
    }

    /** 请求日期提示 */
    private void requestDateRange(BaseActivity activity, boolean force) {
        Logger2.wtf("workCalendar~", "WorkTaskListFG(refreshTaskDateHint) : " + TimeUtil.formatTime(currentDate, "yyyy-MM-dd HH:mm:ss") + " , "
                + TimeUtil.formatTime(rangeStart, "yyyy-MM-dd HH:mm:ss") + " , " + TimeUtil.formatTime(rangeEnd, "yyyy-MM-dd HH:mm:ss"));
        // The hint reply is accepted only if it echoes exactly the rangeStart and rangeEnd set
        // just before this call, so replies for superseded ranges are dropped.
        ChatCommand task = ChatCommand.newCmd22(getUserId(), rangeStart, rangeEnd);
        task.setForceRefresh(force);
        activity.sendMessage(task);
    }

    /** 视图类型(日 周 月) */
    public int getViewMode() {
        return viewMode;
    }

    public void setViewMode(int viewMode) {
        // A change of mode only re-points currentTasks at another cached list and sends no
        // request; setting the same mode does nothing.
        if (this.viewMode != viewMode) {
            this.viewMode = viewMode;
            refreshCurrentTasks();
        }
    }

    public int getCurrentDate() {
        return currentDate;
    }

    /** 刷新当前的日程 */
    private void refreshCurrentTasks() {
        // All three caches are read with the same date key, because subcommand 1 stores its day,
        // week and month lists under the one date it reports.
        switch (viewMode) {
            case 0:
                this.currentTasks = this.dayTaskMap.get(this.currentDate);
                break;
            case 1:
                this.currentTasks = this.weekTaskMap.get(this.currentDate);
                break;
            case 2:
                this.currentTasks = this.monthTaskMap.get(this.currentDate);
                break;
            default:
                this.currentTasks = this.dayTaskMap.get(this.currentDate);
                break;
        }
    }

    /** 通过当前的tasks是否为null 判断是否有日程 */
    public boolean hasNoCurrentTasks() {
        // Null means nothing is cached for the date yet, whereas a cached empty list gives false
        // here and a count of 0.
        return this.currentTasks == null;
    }

    /** 当前列表中日程的个数 */
    public int getCurrentCount() {
        return this.currentTasks == null ? 0 : this.currentTasks.size();
    }

    /** 返回日视图中所对应的同一天的日程数目 */
    public int getDayTaskCount() {
        // Always reads the day cache, whatever viewMode is.
        HashList<Integer, RepeatRemindData> tasks = this.dayTaskMap.get(this.currentDate);
        return tasks == null ? 0 : tasks.size();
    }

    /** 获取指定位置的日程 */
    public RepeatRemindData getTaskAt(int position) {
        // Any position outside 0 to size - 1, or a missing list, gives null.
        if (this.currentTasks != null && position > -1 && position < this.currentTasks.size()) {
            return this.currentTasks.getAt(position);
        } else {
            return null;
        }
    }

    /** 选择某一天具体的日程 */
    public RepeatRemindData selectTask(BaseActivity activity, int position) {
        RepeatRemindData task = null;
        if (this.currentTasks != null && position > -1 && position < this.currentTasks.size()) {
            // The task is taken out of the cached list itself, so getCurrentCount drops by one.
            // The request carries the task's remind time, its source id and currentDate; out of
            // range, nothing is sent and null is returned.
            task = this.currentTasks.removeAt(position);
            ChatCommand cmd = ChatCommand.newCmd4(task.getRemindTime(), task.getSourceId());
            cmd.setRequestType(this.currentDate);
            cmd.setFlag27(true);
            activity.sendMessage(cmd);
        }
        return task;
    }

    public void registerHandlers(final BaseActivity activity) {
        activity.addMessageHandler(34, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message message) {
                ChatCommand pm = ChatCommand.fromBundle(message.getData());
                switch (pm.getSubCMD()) {
                    case 1: // 刷新某日对应的日、周、月日程列表
                        int year = pm.getChatId();
                        // A reply for another year or user is dropped, as is one whose flag28 is
                        // false.
                        if (WorkTaskListManager.this.year != year || WorkTaskListManager.this.userId != pm.getValue62()) {
                            break;
                        }
                        if (pm.getFlag28() == false) {
                            break;
                        }
                        int date = pm.getRequestType();
                        // The lists are fetched (created if missing) and cleared before filling,
                        // so the reply replaces earlier content. When currentTasks aliases one of
                        // them, it empties at once.
                        HashList<Integer, RepeatRemindData> dayList = getOrCreateTaskMap(date, 0);
                        HashList<Integer, RepeatRemindData> weekList = getOrCreateTaskMap(date, 1);
                        HashList<Integer, RepeatRemindData> monthList = getOrCreateTaskMap(date, 2);

                        dayList.clear();
                        weekList.clear();
                        monthList.clear();

                        int size = pm.getMsgType();
                        for (int n = 0; n < size; n++) {
                            int sid = pm.getUserIdAt(n);
                            // Each listed task is marked inactive here, even one already detailed,
                            // until a subcommand 2 reply reaches it.
                            RepeatRemindData task = getOrCreateTask(sid, true);
                            dayList.append(sid, task);
                        }

                        size = pm.getUnread();
                        for (int n = 0; n < size; n++) {
                            int sid = pm.getGroupIdAt(n);
                            RepeatRemindData task = getOrCreateTask(sid, true);
                            weekList.append(sid, task);
                        }

                        size = pm.getFlags();
                        for (int n = 0; n < size; n++) {
                            int sid = pm.getSeqAt(n);
                            RepeatRemindData task = getOrCreateTask(sid, true);
                            monthList.append(sid, task);
                        }

                        // A reply for another date stays cached for later, and only a reply for
                        // the current date re-points currentTasks and sets the flag.
                        if (WorkTaskListManager.this.currentDate == date) {
                            WorkTaskListManager.this.refreshCurrentTasks();
                            setItemFlag("1/", true);
                        } else {
                            Logger2.wtf("workCalendar~", "WorkTaskListFG,notCurrentDate");
                        }
                        break;
                    case 2: // 刷新对应数据
                        boolean hasTask = false;
                        size = pm.getMsgType();
                        for (int n = 0; n < size; n++) {
                            int sid = pm.getUserIdAt(n);
                            // The lookups stop after the first id found in the current list, and
                            // only that case sets flag "1/" after the loop.
                            if (hasTask == false) {
                                hasTask = WorkTaskListManager.this.currentTasks != null
                                        && WorkTaskListManager.this.currentTasks.containsKey(sid);
                            }
                            // forClear is false so that active state is not touched on the way in;
                            // it is set to true once all details are filled.
                            RepeatRemindData task = getOrCreateTask(sid, false);
                            task.clearSelected();
                            task.setPriority(pm.getCountAt(n));
                            task.setTitle(pm.getTextAt(n));
                            task.setContent(pm.getNameAt(n));
                            task.setRepeatInterval(pm.getStatusAt(n));
                            task.setStartDate(pm.getSourceAt(n));
                            task.setEndDate(pm.getTargetAt(n));
                            task.setTag(pm.getRankAt(n));
                            task.setRemindCount(pm.getExtraAt(n));
                            int k = pm.getTotalAt(n);
                            ConcurrentObjectList<Integer> days = null;
                            // With no repeat days, setRepeatType receives null rather than an
                            // empty list.
                            if (k > 0) {
                                days = new ConcurrentObjectList<>();
                                for (int i = 0; i < k; i++) {
                                    int day = pm.getItemAt(n, i);
                                    days.add(day);
                                }
                            }
                            task.setRepeatType(pm.getLevelAt(n), days);
                            k = pm.getTotalCountAt(n);
                            // The existing day map is reused and cleared, and a new one is created
                            // only when the reply has entries.
                            HashList<Integer, ConcurrentObjectList<Integer>> dayMap = task.getDayMap();
                            if (dayMap != null) {
                                dayMap.clear();
                            }

                            if (k > 0) {
                                if (dayMap == null) {
                                    dayMap = new HashList<>();
                                    task.setDayMap(dayMap);
                                }
                                for (int i = 0; i < k; i++) {
                                    int nested = pm.getNestedCountAt(n, i);
                                    // Keys whose nested count is below 1 are not stored at all;
                                    // with two entries of nested counts 0 and 3, only the second
                                    // key is added, holding three values.
                                    if (nested < 1) {
                                        continue;
                                    }

                                    ConcurrentObjectList<Integer> nestedList = new ConcurrentObjectList<>();
                                    dayMap.append(pm.getNestedAt(n, i), nestedList);

                                    for (int w = 0; w < nested; w++) {
                                        nestedList.add(pm.getDeepAt(n, i, w));
                                    }
                                }
                            }
                            k = pm.getSizeAt(n);
                            for (int i = 0; i < k; i++) {
                                task.deselect(pm.getSubItemAt(n, i));
                            }
                            // Attachments are rebuilt from scratch for each reply and keyed by
                            // their cid.
                            task.clearItems();
                            k = pm.getIntAt58(n);
                            for (int i = 0; i < k; i++) {
                                int cid = pm.getIntAt51(n, i);
                                FileViewData attach = new FileViewData(cid);
                                attach.setProgress(pm.getIntAt52(n, i));
                                attach.setName(pm.getStringAt53(n, i));
                                attach.setEncodedPath(pm.getStringAt54(n, i));
                                attach.setSourceId(pm.getIntAt55(n, i));
                                attach.setState(pm.getIntAt56(n, i));
                                attach.setLevel(pm.getIntAt57(n, i));
                                attach.setLocalPath(pm.getStringAt59(n, i));
                                task.addItem(cid, attach);
                            }
                            task.setActive(true);
                        }

                        if (hasTask) {
                            setItemFlag("1/", true);
                        }
                        break;
                    case 22: { // 日期提示
                        // A hint reply is used only when it matches the current user and echoes
                        // exactly the range that is pending.
                        if (WorkTaskListManager.this.userId != pm.getValue62()) {
                            Logger2.debug("workCalendar~", "WorkTaskListFG(SUB_GET_TASK_DATE_HINT)1 : " + WorkTaskListManager.this.userId + " , " + pm.getValue62());
                            break;
                        }

                        if (WorkTaskListManager.this.rangeStart != pm.getSourceAt(0) || WorkTaskListManager.this.rangeEnd != pm.getTargetAt(0)) {
                            Logger2.debug("workCalendar~", "WorkTaskListFG(SUB_GET_TASK_DATE_HINT)2 : " + WorkTaskListManager.this.rangeStart + " , "
                                    + pm.getSourceAt(0) + " , " + WorkTaskListManager.this.rangeEnd + " , " + pm.getTargetAt(0));
                            break;
                        }

                        // The list is refilled in place, so anyone holding the list passed to the
                        // listener sees the new dates.
                        taskDateHints.clear();// 清除
                        size = pm.getDateHintCount();
                        Logger2.wtf("workCalendar~", "WorkTaskListFG(SUB_GET_TASK_DATE_HINT)date size : " + size);
                        for (int n = 0; n < size; n++) {
                            taskDateHints.add(pm.getValueAt64(n)); // 添加记录
                        }
                        if (listener != null) {
                            listener.onDatesLoaded(taskDateHints); // 直接调方法, 这里转发结果
                        }
                        break;
                    }
                    case 23: // 强制刷新日期提示
                        // The hints are requested again for the stored range, with the force flag
                        // on.
                        requestDateRange(activity, true);
                        break;
                }
            }
        });
    }

}
