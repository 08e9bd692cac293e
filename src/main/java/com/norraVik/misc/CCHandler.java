/*
 * Dispatches messages to callbacks registered by index, running them on the thread of a chosen
 * Looper, or the main one by default. registerCallBack appends an OnHandler and returns its
 * position, which callers pass as the id to sendMessage. The handler looks that id up and passes
 * arg1, arg2 and obj on.
 */
package com.norraVik.misc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

public class CCHandler {

    Handler m_handler = null;
    /**
     * Entries are never removed, so returned ids stay valid.
     */
    ArrayList<OnHandler> m_hndlist = null;

    public CCHandler() {
        m_hndlist = new ArrayList<OnHandler>();
        m_handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                OnHandler _hnd = m_hndlist.get(msg.what);
                // Null registrations are skipped.
                if (_hnd != null)
                    _hnd.onHandler(msg.arg1, msg.arg2, msg.obj);
            }
        };
    }

    /**
     * 创建一个绑定到指定Looper的CCHandler对象
     *
     * @param _looper
     */
    public CCHandler(Looper _looper) {
        m_hndlist = new ArrayList<>();
        m_handler = new Handler(_looper) {
            @Override
            public void handleMessage(Message msg) {
                OnHandler _hnd = m_hndlist.get(msg.what);
                if (_hnd != null)
                    _hnd.onHandler(msg.arg1, msg.arg2, msg.obj);
            }
        };
    }


    public int registerCallBack(OnHandler _handler) {
        m_hndlist.add(_handler);
        // Ids count up from 0 in registration order.
        return (m_hndlist.size() - 1);
    }

    /**
     *
     * @param _id 处理函数的id
     * @param _arg0 整数类型
     * @param _arg1 整数类型
     * @param _obj 对象
     */
    public void sendMessage(int _id, int _arg0, int _arg1, Object _obj) {
        m_handler.sendMessage(m_handler.obtainMessage(_id, _arg0, _arg1, _obj));
    }


    public void sendMessage() {
        // Id 0 targets the first registered callback.
        m_handler.sendMessage(m_handler.obtainMessage(0, 0, 0, null));
    }

    /**
     * 延后执行
     * @param _rb 要执行的任务
     * @param _time 延时的时间，单位毫秒
     */
    public void postDelay(Runnable _rb, long _time){
        // The runnable runs on the handler's looper after the delay and does not go through any
        // registered callback.
        m_handler.postDelayed(_rb, _time);
    }

}
