/*
 * Keeps reminders by id in the background and turns foreground reminder requests into server
 * protocol calls. The handler registered for 16 builds temporary RepeatSchedule objects for add,
 * delete and modify requests and passes them to the protocol classes; these handlers do not change
 * reminderMap. The map is filled by getOrCreateReminder, which puts new ids at the front, and is
 * trimmed by removeReminder. The send methods copy reminder fields into NotifyRemindPM messages
 * for the foreground, and the list request is answered only when syncing is enabled.
 */
package com.norraVik.objmgr.background;

import android.os.Message;

import com.norraVik.core.CoService;
import com.norraVik.core.NotifyDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.RepeatSchedule;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.NotifyRemindPM;
import com.norraVik.protocol.GroupInfoQueryProtocol;
import com.norraVik.protocol.remind.RemindAddProtocol;
import com.norraVik.protocol.remind.RemindDeleteProtocol;
import com.norraVik.protocol.remind.RemindModifyProtocol;

/**
 * 在背后运行的提醒事项管理
 */
public class RemindBgManager extends BaseBackground {

    private CCObjectManager objectManager = null; // 对象表的临时引用，便于访问
    /**
     * New ids are added at the front, so first() is the most recently created reminder, which is
     * the one sendLatestReminder reports.
     */
    private HashList<Integer, RepeatSchedule> reminderMap = null;
    private HashList<Integer, HashList<String, String>> subItemMap = null;
    /**
     * Set from sub-command 7 and set to -1 by sub-command 8.
     */
    private int selectedId = 0;

    private boolean syncEnabled = false;// 为true时才响应前台的提醒列表请求

    /**
     * 构造器
     */
    public RemindBgManager(CoService service, CCObjectManager objectManager) {
        super(service);
        this.objectManager = objectManager;

        this.reminderMap = new HashList<Integer, RepeatSchedule>();
        this.subItemMap = new HashList<Integer, HashList<String, String>>();
    }

    /**
     * Until this is called with true, sub-command 0 requests from the foreground get no reply.
     */
    public void setSyncEnabled(boolean enabled) {
        syncEnabled = enabled;
    }

    @Override
    public void registerActivityMsgHandlers() {
        // Dispatches foreground reminder requests by sub-command; unknown sub-commands are
        // ignored.
        m_service.registerMsgHandler(16, new NotifyDispatcher.NotifyCallback() {

            @Override
            public void onMessage(Message msg) {
                int i, j;
                NotifyRemindPM pm = NotifyRemindPM.fromBundle(msg.getData());

                int subCMD = pm.getSubCMD();
                switch (subCMD) {
                    case 0:
                        if (syncEnabled) {
                            sendAllReminders();
                        }//if
                        break;
                    case 1:
                        RepeatSchedule tmpRE;
                        for (i = 0; i < pm.getSize(); i++) {
                            // Reminders built here are only sent to the server; reminderMap is
                            // filled through getOrCreateReminder. The creation time goes in hour,
                            // the tags are the target keys.
                            tmpRE = new RepeatSchedule();
                            // The temporary id is kept in the repeat type field, and
                            // sendLatestReminder reads it back from there as the temporary id.
                            tmpRE.setRepeatType(pm.getTmpId(i));
                            tmpRE.setHour(TimeUtil.getElapsedSeconds());
                            tmpRE.setMode(pm.getLoopType(i));
                            tmpRE.setInterval(pm.getTime(i));
                            tmpRE.setLabel(pm.getDetailText(i));
                            tmpRE.setNote("");
                            // Priority holds the number of targets, and the start state is 1 only
                            // when there is at least one target.
                            tmpRE.setPriority(pm.getTargetNum(i));
                            for (j = 0; j < pm.getTargetNum(i); j++) {
                                tmpRE.addTag(pm.getTargetHashkey(i, j));
                            }//for
                            tmpRE.setEndState(pm.isPush(i) ? 1 : 0);
                            tmpRE.setStartState(tmpRE.getPriority() > 0 ? 1 : 0);
                            // The flags hold the creation time converted by
                            // TimeUtil.convertToGmt8.
                            tmpRE.setFlags(TimeUtil.convertToGmt8(tmpRE.getHour()));
                            tmpRE.setRetryCount(0);
                            tmpRE.setRepeatDays(pm.getNotifyDays(i));

                            // Mode 10 reminders are moved on to their next repeat before being
                            // sent.
                            if (tmpRE.getMode() == 10) {
                                tmpRE.advanceToNextRepeat();
                            }// if

                            RemindAddProtocol.sendAdd(m_service, tmpRE);
                        }//for
                        break;

                    case 2:
                        RepeatSchedule item;
                        // A delete request carries only the reminder id.
                        for (i = 0; i < pm.getSize(); i++) {

                            item = new RepeatSchedule();
                            item.setLastId(pm.getId(i));
                            RemindDeleteProtocol.sendDelete(m_service, item);
                        }//for
                        break;
                    case 3:
                        // Note, retry count and flags are copied from the stored reminder with the
                        // same id, so that id must already be in reminderMap.
                        for (i = 0; i < pm.getSize(); i++) {
                            tmpRE = new RepeatSchedule();
                            tmpRE.setLastId(pm.getId(i));
                            tmpRE.setMode(pm.getLoopType(i));
                            tmpRE.setInterval(pm.getTime(i));
                            tmpRE.setLabel(pm.getDetailText(i));
                            tmpRE.setNote(reminderMap.get(tmpRE.getLastId()).getNote());
                            // The done state from the foreground is stored in the last sync field
                            // as 1 or 0.
                            tmpRE.setLastSync(pm.isDone(i) ? 1 : 0);
                            tmpRE.setPriority(pm.getTargetNum(i));
                            for (j = 0; j < pm.getTargetNum(i); j++) {
                                tmpRE.addTag(pm.getTargetHashkey(i, j));
                            }//for
                            tmpRE.setStartState(tmpRE.getPriority() > 0 ? 1 : 0);
                            tmpRE.setEndState(pm.isPush(i) ? 1 : 0);
                            tmpRE.setRetryCount(reminderMap.get(tmpRE.getLastId()).getRetryCount());
                            tmpRE.setFlags(reminderMap.get(tmpRE.getLastId()).getFlags());
                            tmpRE.setRepeatDays(pm.getNotifyDays(i));

                            // As in the add path, mode 10 reminders are advanced before the modify
                            // request is sent.
                            if (tmpRE.getMode() == 10) {
                                tmpRE.advanceToNextRepeat();
                            }// if
                            RemindModifyProtocol.sendModify(m_service, tmpRE);

                        }//for
                        break;
                    case 7:
                        setSelectedId(pm.getId(0));
                        break;
                    case 8:
                        setSelectedId(-1);
                        break;
                    case 10:
                        // The request is made with the id carried in the first slot of the
                        // message.
                        GroupInfoQueryProtocol.requestGroupSetting(m_service, pm.getId(0));
                        break;
                    default:
                        break;
                }// switch

            }// onMessage

        });// CallBack
    }//registerActivityMsgHandlers()

    private void setSelectedId(int id) {
        this.selectedId = id;
    }

    public void sendAllReminders() {
        // Fills one slot per reminder in map order: the result holds the sort order and the target
        // count comes from priority. The message is sent immediately rather than posted.
        NotifyRemindPM pm = NotifyRemindPM.createForSubCmd(0);
        pm.setSize(reminderMap.size());
        for (int j0 = 0; j0 < reminderMap.size(); j0++) {
            pm.setResult(j0, reminderMap.getAt(j0).getSortOrder());
            pm.setId(j0, reminderMap.getAt(j0).getLastId());
            pm.setLoopType(j0, reminderMap.getAt(j0).getMode());

            pm.setTime(j0, reminderMap.getAt(j0).getInterval());
            pm.setDetailText(j0, reminderMap.getAt(j0).getLabel());
            pm.setTargetNum(j0, reminderMap.getAt(j0).getPriority());
            // Reads one tag per unit of priority, so each reminder needs at least that many tags.
            for (int i = 0; i < reminderMap.getAt(j0).getPriority(); i++) {
                pm.setTargetHashkey(j0, i, reminderMap.getAt(j0).getTags().get(i));
            }//for
            //结束标志是推送 起始标志是本身的作用： priority > 0
            pm.setPush(j0, (reminderMap.getAt(j0).getEndState() == 1));
            pm.setDone(j0, (reminderMap.getAt(j0).getLastSync() == 1));
            pm.setNotifyDays(j0, reminderMap.getAt(j0).getRepeatDays());
        }//for
        m_service.sendProcessMessageImmediate(pm);
    }//sendAllReminders

    /**
     * 发送单个提醒事项到前台
     *
     * @param tmpReminder 要发送的提醒事项
     */
    public void sendReminder(RepeatSchedule tmpReminder) {
        // Unlike the list reply, this message also carries the current notify time, taken from the
        // reminder's count.
        NotifyRemindPM pm = NotifyRemindPM.createForSubCmd(10);
        pm.setSize(1);
        pm.setResult(0, tmpReminder.getSortOrder());
        pm.setId(0, tmpReminder.getLastId());
        pm.setLoopType(0, tmpReminder.getMode());
        pm.setTime(0, tmpReminder.getInterval());
        pm.setCurrentNotifyTime(0, tmpReminder.getCount());
        pm.setDetailText(0, tmpReminder.getLabel());
        pm.setTargetNum(0, tmpReminder.getPriority());

        for (int j = 0; j < tmpReminder.getPriority(); j++) {
            pm.setTargetHashkey(0, j, tmpReminder.getTags().get(j));

        }//for
        //结束标志是推送 起始标志是本身的作用： priority > 0
        pm.setPush(0, tmpReminder.getEndState() == 1);
        pm.setDone(0, tmpReminder.getLastSync() == 1);
        pm.setNotifyDays(0, tmpReminder.getRepeatDays());

        m_service.postProcessMessage(pm);
    }//sendReminder()

    /**
     * 发送提醒事项对应的计数
     *
     * @param tmpId 提醒事项 id
     * @param count 提醒事项对应 id 的计数
     */
    public void sendRemindCount(int tmpId, int count) {
        // Uses the same sub-command as sendLatestReminder, but carries only the temporary id and
        // the count, which goes in the result slot.
        NotifyRemindPM pm = NotifyRemindPM.createForSubCmd(1);
        pm.setSize(1);
        pm.setTmpId(0, tmpId);
        pm.setResult(0, count);
        m_service.postProcessMessage(pm);
    }//sendRemindCount()

    public void sendLatestReminder() {

        // Reports the most recently created reminder, so reminderMap must not be empty when this
        // is called.
        NotifyRemindPM pm = NotifyRemindPM.createForSubCmd(1);
        pm.setSize(1);
        pm.setResult(0, reminderMap.first().getSortOrder());
        pm.setDone(0, reminderMap.first().getLastSync() == 1);
        Logger2.info("RemindBG add doneMark = " + reminderMap.first().getLastSync());
        // Sends the repeat type back as the temporary id, which is where the add handler stored
        // it.
        pm.setTmpId(0, reminderMap.first().getRepeatType());
        pm.setId(0, reminderMap.first().getLastId());
        pm.setLoopType(0, reminderMap.first().getMode());
        pm.setTime(0, reminderMap.first().getInterval());
        pm.setDetailText(0, reminderMap.first().getLabel());
        pm.setTargetNum(0, reminderMap.first().getPriority());
        for (int j0 = 0; j0 < reminderMap.first().getPriority(); j0++) {
            pm.setTargetHashkey(0, j0, reminderMap.first().getTags().get(j0));

        }//for
        pm.setPush(0, reminderMap.first().getEndState() == 1);
        pm.setNotifyDays(0, reminderMap.first().getRepeatDays());

        m_service.postProcessMessage(pm);
    }//sendLatestReminder()

    /**
     * 获取id对应的提醒对象
     *
     * @param reminderId 提醒事项对应的id
     * @return 对应id的提醒对象
     */
    public RepeatSchedule getOrCreateReminder(int reminderId) {
        RepeatSchedule ret;
        // An existing id returns the stored object; a new id gets a fresh reminder with that id,
        // placed at the front of the map.
        if (reminderMap.containsKey(reminderId)) {
            ret = reminderMap.get(reminderId);
        } else {
            ret = new RepeatSchedule();
            ret.setLastId(reminderId);
            reminderMap.addFirst(reminderId, ret);
        }//if..else

        return ret;
    }//getOrCreateReminder()

    public void removeReminder(int reminderId) {
        // Removing an id that is not in the map has no further effect in the code shown.
        if (reminderMap != null) {
            reminderMap.remove(reminderId);
        }//if
    }

    @Override
    public void clean() {
        // Both maps are emptied, while selectedId and syncEnabled keep their values.
        reminderMap.clear();
        subItemMap.clear();
    }//clean()

}
