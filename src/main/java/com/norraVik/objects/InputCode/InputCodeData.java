/*
 * After a code check result arrives, logs it and, only on success with the activity's back setting
 * enabled, builds a login-settings message created with 6, flag14 false and empty text15, and
 * sends it through the activity.
 */
package com.norraVik.objects.InputCode;

import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.LoginSettingsMessage;

import java.io.Serializable;

public class InputCodeData implements Serializable
{
    public void verifyCodeRet(BaseActivity activity, boolean isSuccess)
    {
        Logger2.trace("dev_log", "InputCodeData:verifyCodeRet:17:isSuccess=" + isSuccess);
        if (isSuccess == true)
        {
            if (activity.isBackSettingEnabled())
            {
                com.norraVik.processPM.LoginSettingsMessage mess = com.norraVik.processPM.LoginSettingsMessage.create(6);
                mess.setFlag14(false);
                mess.setText15("");
                activity.sendMessage(mess);
            }
        }
    }
}
