/*
 * Messages that bind or unbind an activity to the service, or that push the service's clock to the
 * activity process. A bind message carries the sub-command, the activity's process id and its
 * name, while a sync message carries only a time value.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.core.CoService;
import com.norraVik.misc.CCClock;

public class BindActivityPM  extends BaseSubProcessPM{
    public static final int SUB_BIND = 0;
    public static final int SUB_UNBIND = 1;
    public static final int SUB_SYNTIME = 2;

    public static final int ID = PM_BIND_ACTIVITY;

    public static BindActivityPM genProcessMsg(int _subid, int _pid, String _actName)
    {
        BindActivityPM _ret = new BindActivityPM(ID);
        _ret.setSubCMD(_subid);
        _ret.setProcessID(_pid);
        _ret.setActivityName(_actName);
        return _ret;
    }

    public static BindActivityPM genProcessMsg(Bundle _bundle)
    {
        return new BindActivityPM(_bundle);
    }

    /**
     * Builds and sends the message in one step, taking the current time from CCClock as an int at
     * the moment of the call.
     */
    public static void sendSynTimeToActivityProcess(CoService _service)
    {
        BindActivityPM _pmSend = new BindActivityPM(ID);
        _pmSend.setSubCMD(SUB_SYNTIME);
        _pmSend.setSynTime(CCClock.getCurrentTime());
        _service.sendMessageToActivityProcess(_pmSend);
    }

    public BindActivityPM(int _id) {
        super(_id);
    }
    public BindActivityPM(Bundle _bundle) {
        super(_bundle);
    }

    public void setProcessID(int _activityProcessID)
    {
        m_bundle.putInt("m_activityProcessID",_activityProcessID);
    }

    /**
     * Reads 0 if no process id was set, as on a SUB_SYNTIME message.
     */
    public int getProcessID()
    {
        return m_bundle.getInt("m_activityProcessID");
    }

    public void setSynTime(int _time)
    {
        m_bundle.putInt("m_synTime", _time);
    }

    public int getSynTime()
    {
        return m_bundle.getInt("m_synTime");
    }

    public void setActivityName(String _actName)
    {
        m_bundle.putString("m_activityName", _actName);
    }

    public String getActivityName()
    {
        // Null on a sync message, which never sets the name.
        return m_bundle.getString("m_activityName");
    }
}
