/*
 * Handler that passes each message to the toast's original handler and drops a
 * WindowManager.BadTokenException thrown during dispatch instead of letting it propagate.
 */
package com.norraVik.misc.toast;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

//针对 android 7.1.1 Toast bug的解决方案
public class SafeToastHandler extends Handler{

    //重复用的，不是new出来的
    private Handler target;

    public SafeToastHandler(Handler h)
    {
        this.target = h;
    }

    @Override
    public void dispatchMessage(Message msg)
    {
        try {
            // handleMessage runs inside this call, so the catch also covers the delegated work.
            super.dispatchMessage(msg);
        }catch (WindowManager.BadTokenException e) {
            //窗口已失效时忽略
        }
    }


    /**
     * system call me to dispatch
     */
    @Override
    public void handleMessage(Message msg)
    {
        target.handleMessage(msg);
    }

}
