/*
 * Command with no sub-command that names one activity to close; the name travels under
 * "m_activityName", the same key BindActivityPM uses.
 */
package com.norraVik.processPM;

import android.os.Bundle;

public class CloseActivityPM extends BaseProcessPM
{
    public static final int ID = PM_CLOSE_ACTIVITY;

    public static CloseActivityPM genProcessMsg(String _actName)
    {
        CloseActivityPM _ret = new CloseActivityPM(ID);
        _ret.setActivityName(_actName);
        return _ret;
    }

    /**
     * Wraps a received bundle unchanged, and getActivityName reads null if the sender set no name.
     */
    public static CloseActivityPM genProcessMsg(Bundle _bundle)
    {
        return new CloseActivityPM(_bundle);
    }

    public CloseActivityPM(int _id) {
        super(_id);
    }
    public CloseActivityPM(Bundle _bundle) {
        super(_bundle);
    }

    public void setActivityName(String _actName)
    {
        m_bundle.putString("m_activityName", _actName);
    }

    public String getActivityName()
    {
        return m_bundle.getString("m_activityName");
    }
}
