/*
 * Packs reminder records into the Bundle held by the TypedPM base, with one set of keys per
 * record. Each key is a fixed prefix followed by the record number, so record 2's id lives under
 * "m_id2". Instances come only from the two factories: createForSubCmd builds an outgoing message
 * for a sub-command, and fromBundle builds one from a received Bundle so the getters can read the
 * same keys. fillFromItem writes a whole record from a RemindItemData, but the record count under
 * "m_size" must be written separately through setSize. Getters for a key never written return 0,
 * false or null, which are Bundle's defaults.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.viewData.RemindItemData;

public class NotifyRemindPM extends TypedPM {

    /**
     * Private constructors leave the two static factories below as the only way to create an
     * instance.
     */
    private NotifyRemindPM(Bundle b) {
        super(b);
    }

    private NotifyRemindPM(int global_CMD) {
        super(global_CMD);
    }

    public static NotifyRemindPM createForSubCmd(int subCmd) {
        // Every message from this factory carries the same fixed command number, with the caller's
        // value as its sub-command.
        NotifyRemindPM notifyRemind = new NotifyRemindPM(16);
        notifyRemind.setSubCMD(subCmd);
        return notifyRemind;
    }

    public static NotifyRemindPM fromBundle(Bundle bundle) {
        return new NotifyRemindPM(bundle);
    }

    /**
     * Writes every field of one record at slot reminderNum. The item's id is stored under both the
     * id and temporary-id keys, the done flag is taken from isDirty, and push is always set to
     * true.
     */
    public void fillFromItem(int reminderNum, RemindItemData remindItem) {
        setId(reminderNum, remindItem.getId());
        setTmpId(reminderNum, remindItem.getId());
        setDetailText(reminderNum, remindItem.getText());
        setLoopType(reminderNum, remindItem.getLoopType());
        setTime(reminderNum, remindItem.getTime());
        setNotifyDays(reminderNum, remindItem.getDays());
        setDone(reminderNum, remindItem.isDirty());

        // Hotkeys become a counted sub-list: the count goes under "m_targetNum" and each entry
        // under a key joining record and position. Two hotkeys on record 3 fill "m_targetNum3" =
        // 2, "m_targetHashkey3;0" and "m_targetHashkey3;1".
        ConcurrentObjectList<String> targets = remindItem.getHotkeys();
        setTargetNum(reminderNum, targets.size());
        setPush(reminderNum, true);
        for (int i = 0; i < targets.size(); i++) {
            setTargetHashkey(reminderNum, i, targets.get(i));
        }
    }

    public void setSize(int size) {
        m_bundle.putInt("m_size", size);
    }

    public int getSize() {
        return m_bundle.getInt("m_size");
    }

    public void setId(int reminderNum, int DBId) {
        m_bundle.putInt("m_id" + reminderNum, DBId);
    }

    public int getId(int reminderNum) {
        return m_bundle.getInt("m_id" + reminderNum);
    }

    public void setTmpId(int reminderNum, int tmpDBId) {
        m_bundle.putInt("m_tmpid" + reminderNum, tmpDBId);
    }

    public int getTmpId(int reminderNum) {
        return m_bundle.getInt("m_tmpid" + reminderNum);
    }

    public void setDone(int reminderNum, boolean done) {
        m_bundle.putBoolean("m_done" + reminderNum, done);
    }

    public boolean isDone(int reminderNum) {
        return m_bundle.getBoolean("m_done" + reminderNum);
    }

    public void setResult(int reminderNum, int result) {
        m_bundle.putInt("m_result" + reminderNum, result);
    }

    public int getResult(int reminderNum) {
        return m_bundle.getInt("m_result" + reminderNum);
    }

    public void setLoopType(int reminderNum, int loopType) {
        m_bundle.putInt("m_loopType" + reminderNum, loopType);
    }

    public int getLoopType(int reminderNum) {
        return m_bundle.getInt("m_loopType" + reminderNum);
    }

    public void setTime(int reminderNum, int time) {
        m_bundle.putInt("m_time" + reminderNum, time);
    }

    public int getTime(int reminderNum) {
        return m_bundle.getInt("m_time" + reminderNum);
    }

    public void setCurrentNotifyTime(int reminderNum, int time) {
        m_bundle.putInt("m_current_notify_time" + reminderNum, time);
    }

    public void setDetailText(int reminderNum, String detailText) {
        m_bundle.putString("m_detailText" + reminderNum, detailText);
    }

    public String getDetailText(int reminderNum) {
        return m_bundle.getString("m_detailText" + reminderNum);
    }

    public void setTargetNum(int reminderNum, int num) {
        m_bundle.putInt("m_targetNum" + reminderNum, num);
    }

    public int getTargetNum(int reminderNum) {
        return m_bundle.getInt("m_targetNum" + reminderNum);
    }

    /**
     * The ";" keeps apart keys that plain joining would merge: record 1, target 12 gives
     * "m_targetHashkey1;12", while record 11, target 2 gives "m_targetHashkey11;2".
     */
    public void setTargetHashkey(int reminderNum, int targetNum, String hashkey) {
        m_bundle.putString("m_targetHashkey" + reminderNum + ";" + targetNum, hashkey);
    }

    public String getTargetHashkey(int reminderNum, int targetNum) {
        return m_bundle.getString("m_targetHashkey" + reminderNum + ";" + targetNum);
    }

    public void setPush(int reminderNum, boolean isPush) {
        m_bundle.putBoolean("m_isPush" + reminderNum, isPush);
    }

    public boolean isPush(int reminderNum) {
        return m_bundle.getBoolean("m_isPush" + reminderNum);
    }

    public void setNotifyDays(int recordNum, String days) {
        m_bundle.putString("m_notifyDays" + recordNum, days);
    }

    public String getNotifyDays(int recordNum) {
        return m_bundle.getString("m_notifyDays" + recordNum);
    }

}
