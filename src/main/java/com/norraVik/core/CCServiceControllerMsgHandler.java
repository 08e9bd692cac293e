/*
 * Dispatches messages from activity processes by their what code: registerHandler stores one
 * callback per id in a Hashtable, and a later registration for the same id replaces the earlier
 * one. onHandle runs the matching callback or logs the unregistered id.
 */
package com.norraVik.core;

import android.os.Message;

import com.zallarix.pushservice.sdk.misc.CCLog;

import java.util.Hashtable;

public class CCServiceControllerMsgHandler extends CCControllerMsgHandler {

    public interface ActivityMsgCallBack {

        abstract public void onActivityMsg(Message _msg);

    }

    private Hashtable<Integer, ActivityMsgCallBack> m_table = null;

    public CCServiceControllerMsgHandler() {
        m_table = new Hashtable<Integer, ActivityMsgCallBack>();
    }

    public void registerHandler(int _mid, ActivityMsgCallBack _cb) {
        m_table.put(_mid, _cb);
    }

    @Override
    public void onHandle(int _mid, Message _msg) {
        ActivityMsgCallBack _cb = m_table.get(_mid);
        if (_cb != null) {
            _cb.onActivityMsg(_msg);
        }
        else {
            CCLog.e("未注册前台通知ID " + _mid);
        }
    }

}
