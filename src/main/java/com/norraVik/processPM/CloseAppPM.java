/*
 * Close-app command. The no-argument genProcessMsg sets only the command id, and an optional
 * sending activity name goes under "m_activityName".
 */
package com.norraVik.processPM;

import android.os.Bundle;

public class CloseAppPM extends BaseProcessPM
{
    public static final int ID = PM_CLOSE_APP;

    public static CloseAppPM genProcessMsg()
    {
        return new CloseAppPM(ID);
    }

    public static CloseAppPM genProcessMsg(Bundle _bundle)
    {
        return new CloseAppPM(_bundle);
    }

    public CloseAppPM(int _id) {
        super(_id);
    }
    public CloseAppPM(Bundle _bundle) {
        super(_bundle);
    }

    public void setSendActivityName(String _actName)
    {
        m_bundle.putString("m_activityName", _actName);
    }

    public String getSendActivityName()
    {
        // Null when the sender never called setSendActivityName.
        return m_bundle.getString("m_activityName");
    }
}
