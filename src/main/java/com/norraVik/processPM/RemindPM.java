/*
 * Builds and reads reminder messages whose fields live as keyed entries in the inherited m_bundle.
 * The static factories pick one of the SUB_ constants and fill slot 0 through the indexed setters.
 * A reader then calls getSize and the matching getters with the same index. Each per-reminder
 * field is stored under its prefix plus the slot index, and per-target fields add a position after
 * a semicolon, so keys can describe several reminders, each with several targets.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.activity.BaseActivity;
import com.norraVik.viewData.RemindViewData;

public class RemindPM extends BaseSubProcessPM {
    /**
     * Message type passed to the base constructor by genProcessMsg(int); the SUB_ constants below
     * are the sub-commands stored on top of it.
     */
    public static final int ID = 16;

    public static final int SUB_REFRESH_ALL = 0;
    public static final int SUB_INSERT = 1;
    public static final int SUB_DELETE = 2;
    public static final int SUB_MODIFY = 3;
    public static final int SUB_ONE_DONE = 4;
    public static final int SUB_GET_TARGET = 5;
    public static final int SUB_GET_TARGET_FAIL = 6;
    public static final int SUB_ENTER_DETAIL = 7;
    public static final int SUB_LEAVE_DETAIL = 8;
    public static final int SUB_GET_USER = 9;
    public static final int SUB_REFRESH_SOME = 10;

    /**
     * Creates a message typed ID and passes the sub-command to setSubCMD; every gen* factory below
     * starts from this.
     */
    public static RemindPM genProcessMsg(int _subID) {
        RemindPM _ret = new RemindPM(ID);
        _ret.setSubCMD(_subID);
        return _ret;
    }

    /**
     * Wraps an existing bundle so the getters read whatever keys it already holds; no sub-command
     * is set here.
     */
    public static RemindPM genProcessMsg(Bundle _bundle) {
        return new RemindPM(_bundle);
    }

    public static RemindPM genEnterDetailPM(int _remindID) {
        RemindPM _pm = RemindPM.genProcessMsg(SUB_ENTER_DETAIL);
        _pm.setSize(1);
        _pm.setRemindID(0, _remindID);
        return _pm;
    }

    public static RemindPM genLeaveDetailPM() {
        return RemindPM.genProcessMsg(SUB_LEAVE_DETAIL);
    }

    public static RemindPM genRefreshAllPM() {
        return RemindPM.genProcessMsg(SUB_REFRESH_ALL);
    }

    public static RemindPM genRefreshOneRemindPM(int _remindID) {
        RemindPM _pm = RemindPM.genProcessMsg(SUB_REFRESH_SOME);
        _pm.setRemindID(0, _remindID);
        return _pm;
    }

    public static RemindPM genGetUserPM() {
        return RemindPM.genProcessMsg(SUB_GET_USER);
    }

    public static RemindPM genGetTargetPM() {
        return RemindPM.genProcessMsg(SUB_GET_TARGET);
    }

    public static RemindPM genRemindInsert() {
        return RemindPM.genProcessMsg(SUB_INSERT);
    }

    public static RemindPM genRemindModify() {
        return RemindPM.genProcessMsg(SUB_MODIFY);
    }

    /**
     * Copies one reminder's view data into slot 0 of a modify message and stores _done as its done
     * flag.
     */
    public static RemindPM genRemindModify(BaseActivity _act, RemindViewData _data,
                                           boolean _done) {
        RemindPM _pm = genRemindModify();
        _pm.setSize(1);
        _pm.setRemindID(0, _data.getID());
        _pm.setDetailText(0, _data.getDetailText());
        _pm.setLoopType(0, _data.getRepeatType());
        _pm.setIsPush(0, _data.isPush());
        // A notify time of 0 is stored when start remind is off, e.g. isStartRemind false gives
        // m_time0 = 0 whatever getSendingTime returns.
        _pm.setNotifyTime(0, _data.isStartRemind() ? _data.getSendingTime() : 0);

        // Counts only kept targets, so their hashkeys are packed at positions 0..n-1 with no gaps;
        // with three targets where the second has the enterprise index as its ID, hashkeys land at
        // positions 0 and 1 and the target num becomes 2.
        int _numTarget = 0;
        for (int _i = 0; _i < _data.getTargetSize(); _i++) {
            if (_data.getTargetByPosition(_i).getID()
                    != _act.getMainApp().getEnterpriseData().getIndex()) {
                _pm.setTargetHashkey(0, _numTarget, _data.getTargetByPosition(_i).getHashkey());
                _numTarget++;
            }
        }
        // Set after the loop because the count is known only once excluded targets are skipped;
        // readers loop getTargetHashkey from 0 below this value.
        _pm.setTargetNum(0, _numTarget);
        _pm.setRemindDone(0, _done);
        _pm.setNotifyDays(0, _data.getNotifyDays());

        return _pm;
    }

    public static RemindPM genRemindDelete(int _remindId) {
        RemindPM _pm = RemindPM.genProcessMsg(SUB_DELETE);
        _pm.setSize(1);
        _pm.setRemindID(0, _remindId);
        return _pm;
    }

    /**
     * Builds a get-target message for exactly one target, with hashkey and name both at position 0
     * of slot 0.
     */
    public static RemindPM genRemindGetOneTargetName(int _remindId, String _hashkey, String _name) {
        RemindPM _pm = RemindPM.genProcessMsg(SUB_GET_TARGET);
        _pm.setSize(1);

        _pm.setRemindID(0, _remindId);
        _pm.setTargetNum(0, 1);
        _pm.setTargetHashkey(0, 0, _hashkey);
        _pm.setTargetName(0, 0, _name);

        return _pm;
    }

    public RemindPM(int _subID) {
        super(_subID);
    }

    public RemindPM(Bundle _bundle) {
        super(_bundle);
    }

    /**
     * getSize returns 0 when never set, since Bundle.getInt defaults missing keys to 0, as for
     * messages from genRefreshAllPM.
     */
    public void setSize(int _size) {
        this.m_bundle.putInt("m_size", _size);
    }

    public int getSize() {
        return this.m_bundle.getInt("m_size");
    }

    /**
     * Slot 3 is stored as m_id3; any indexed getter for a slot never written returns the Bundle
     * default of 0, false or null.
     */
    public void setRemindID(int _index, int _id) {
        this.m_bundle.putInt("m_id" + _index, _id);
    }

    public int getRemindID(int _index) {
        return this.m_bundle.getInt("m_id" + _index);
    }

    public void setRemindTempID(int _index, int _tmpid) {
        this.m_bundle.putInt("m_tmpid" + _index, _tmpid);
    }

    public int getRemindTempID(int _index) {
        return this.m_bundle.getInt("m_tmpid" + _index);
    }

    public void setRemindDone(int _index, boolean _isDone) {
        this.m_bundle.putBoolean("m_done" + _index, _isDone);
    }

    public boolean getRemindDone(int _index) {
        return this.m_bundle.getBoolean("m_done" + _index);
    }

    public void setRemindResult(int _index, int _result) {
        this.m_bundle.putInt("m_result" + _index, _result);
    }

    public int getRemindResult(int _index) {
        return this.m_bundle.getInt("m_result" + _index);
    }

    public void setLoopType(int _index, int _loopType) {
        this.m_bundle.putInt("m_loopType" + _index, _loopType);
    }

    public int getLoopType(int _index) {
        return this.m_bundle.getInt("m_loopType" + _index);
    }

    public void setNotifyTime(int _index, int _time) {
        this.m_bundle.putInt("m_time" + _index, _time);
    }

    public int getNotifyTime(int _index) {
        return m_bundle.getInt("m_time" + _index);
    }

    public void setDetailText(int _index, String _text) {
        this.m_bundle.putString("m_detailText" + _index, _text);
    }

    public String getDetailText(int _index) {
        return m_bundle.getString("m_detailText" + _index);
    }

    public void setTargetNum(int _index, int _num) {
        this.m_bundle.putInt("m_targetNum" + _index, _num);
    }

    public int getTargetNum(int _index) {
        return m_bundle.getInt("m_targetNum" + _index);
    }

    /**
     * The semicolon keeps index and position apart: slot 1 position 12 gives m_targetHashkey1;12
     * and slot 11 position 2 gives m_targetHashkey11;2, which would both be m_targetHashkey112
     * without it.
     */
    public void setTargetHashkey(int _index, int _pos, String _hashkey) {
        this.m_bundle.putString("m_targetHashkey" + _index + ";" + _pos, _hashkey);
    }

    public String getTargetHashkey(int _index, int _pos) {
        return m_bundle.getString("m_targetHashkey" + _index + ";" + _pos);
    }

    public void setTargetName(int _index, int _pos, String targetName) {
        this.m_bundle.putString("m_targetname" + _index + ";" + _pos, targetName);
    }

    public String getTargetName(int _index, int _pos) {
        return m_bundle.getString("m_targetname" + _index + ";" + _pos);
    }

    public void setIsPush(int _index, boolean _isPush) {
        this.m_bundle.putBoolean("m_isPush" + _index, _isPush);
    }

    public boolean getIsPush(int _index) {
        return this.m_bundle.getBoolean("m_isPush" + _index);
    }

    public void setNotifyDays(int _index, String _days) {
        this.m_bundle.putString("m_notifyDays" + _index, _days);
    }

    public String getNotifyDays(int _index) {
        return this.m_bundle.getString("m_notifyDays" + _index);
    }
}
