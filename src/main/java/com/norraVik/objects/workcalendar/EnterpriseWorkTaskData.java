/*
 * Caches one task id's work tasks in a year-then-month nested map and turns that cache into
 * commands posted to CoService. Callers fill months through getOrCreateTaskList, and
 * refreshTaskList later sorts a cached month in place and posts its ids split by handled state.
 * notifyFg posts only after both setters have supplied title, content and uids. The owned
 * TaskDateHint serves the hint methods with this task id.
 */
package com.norraVik.objects.workcalendar;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.processPM.ChatCommand;

public class EnterpriseWorkTaskData
{
    private int taskId = -1;
    /**
     * Outer key is the year and middle key the month; the constructor creates it empty, so lookups
     * never meet a null root.
     */
    private HashList<Integer, HashList<Integer, HashList<Integer, WorkTask>>> tasksByDate = null;

    private TaskDateHint dateHint;

    public EnterpriseWorkTaskData(int taskId)
    {
        this.taskId = taskId;
        tasksByDate = new HashList<Integer, HashList<Integer, HashList<Integer, WorkTask>>>();
        this.dateHint = new TaskDateHint();
    }

    private String notifyTitle = null;
    private String[] notifyUids = null;
    private String notifyContent = null;

    public void setNotifyTitle(String title)
    {
        this.notifyTitle = title;
    }

    public void setNotifyData(String content, String[] uids)
    {
        this.notifyContent = content;
        this.notifyUids = uids;
    }

    /**
     * Sends the stored notify parameters once title, content and uids are all set.
     */
    public void notifyFg()
    {
        Logger2.wtf("workCalendar~", "EnterpriseWorkTaskData(notifyFGWangPanParameter) : " + (this.notifyUids == null ? null : this.notifyUids.length));
        // An empty title or content counts as missing, the same as null. The fields are not
        // cleared after posting, so calling again posts the same data again.
        if (!TextUtils.isEmpty(this.notifyTitle) && !TextUtils.isEmpty(this.notifyContent) && this.notifyUids != null)
        {
            ChatCommand txc = ChatCommand.newWithSubCmd(19);
            txc.setValue62(this.taskId);
            txc.setTitle(this.notifyTitle);
            txc.setStringArray50(this.notifyUids);
            txc.setText60(this.notifyContent);
            CoService.getInstance().postProcessMessage(txc);
        }
    }

    /**
     * Missing year or month levels are created and appended, so the returned list is the one held
     * in the cache, and whatever the caller adds to it is what refreshTaskList later reads. Two
     * calls with the same year and month return the same list.
     */
    public HashList<Integer, WorkTask> getOrCreateTaskList(int year, int month)
    {
        HashList<Integer, HashList<Integer, WorkTask>> yearTasks = tasksByDate.get(year);
        if (yearTasks == null)
        {
            yearTasks = new HashList<Integer, HashList<Integer, WorkTask>>();
            tasksByDate.append(year, yearTasks);
        }

        HashList<Integer, WorkTask> monthTasks = yearTasks.get(month);
        if (monthTasks == null)
        {
            monthTasks = new HashList<Integer, WorkTask>();
            yearTasks.append(month, monthTasks);
        }

        return monthTasks;
    }

    /**
     * Unlike getOrCreateTaskList it never creates levels: with no cached year or month nothing is
     * sorted and nothing is posted.
     */
    public void refreshTaskList(final int year, final int month)
    {
        HashList<Integer, HashList<Integer, WorkTask>> yearTasks = tasksByDate.get(year);
        if (yearTasks != null)
        {
            final HashList<Integer, WorkTask> oldMonthTasks = yearTasks.get(month);
            if (oldMonthTasks != null)
            {
                // unhandled tasks first, then by status descending
                oldMonthTasks.sortByValue(new ObjectComparator<WorkTask>()
                {
                    @Override
                    public int compare(WorkTask left, WorkTask right)
                    {
                        boolean lHandled = left.isDateHandled(year, month);
                        boolean rHandled = right.isDateHandled(year, month);

                        // Handled tasks sort after unhandled ones; within the same handled state
                        // the higher status comes first, e.g. left status 1 and right status 3
                        // return 3 - 1 = 2, placing 3 ahead.
                        if (lHandled)
                        {
                            if (!rHandled)
                                return 1;
                        } else
                        {
                            if (rHandled)
                                return -1;
                        }
                        return (right.getStatus() - left.getStatus());
                    }
                });
                ChatCommand txc = ChatCommand.newWithSubCmd(1);
                txc.setFlag28(true);
                txc.setValue62(this.taskId);
                int taskCount = oldMonthTasks.size();
                // Year and month travel in the chatId and requestType fields of the command.
                txc.setChatId(year);
                txc.setRequestType(month);
                Logger2.info("workCalendar~", "WorkTaskBG,SUB_GET_TASK_LIST,direct refresh, " + taskCount);
                int currTask, unhandledCount, handledCount;
                currTask = unhandledCount = handledCount = 0;
                WorkTask currTaskObj;
                // Every id goes to the userId slot matching its sorted position and is also packed
                // from slot 0 into groupId if handled or seq if not. E.g. sorted [A, B unhandled;
                // C handled] gives userIds A,B,C, seq A,B, groupId C, total 3, handled 1,
                // unhandled 2.
                while (currTask < taskCount)
                {
                    currTaskObj = oldMonthTasks.getAt(currTask);
                    int workTaskId = currTaskObj.getTaskId();
                    txc.setUserIdAt(currTask, workTaskId);
                    if (currTaskObj.isDateHandled(year, month))
                    {
                        txc.setGroupIdAt(handledCount, workTaskId);
                        handledCount++;
                    } else
                    {
                        txc.setSeqAt(unhandledCount, workTaskId);
                        unhandledCount++;
                    }
                    currTask++;
                }
                txc.setMsgType(taskCount); // total list size
                txc.setUnread(handledCount);   // handled count
                txc.setFlags(unhandledCount);    // unhandled count
                CoService.getInstance().postProcessMessage(txc);
            }
        }
    }

    public TaskDateHint getDateHint()
    {
        return dateHint;
    }

    /**
     * Returns true only when the hint covers the queried span and posted a command.
     */
    public boolean sendHint(int queryYear, int queryMonth)
    {
        return dateHint.sendDateHint(taskId, queryYear, queryMonth);
    }

    public void clearDateHint()
    {
        dateHint.reset();
    }
}
