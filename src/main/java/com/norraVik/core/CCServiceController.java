/*
 * Relays messages between this background service and the activity processes bound to it through
 * Android Messengers. Incoming messages reach a Handler that passes each what code to
 * CCServiceControllerMsgHandler, where callbacks registered through registerActivityMsgHandler
 * run. Outgoing messages are queued by sendMessageToActivityProcess, which also hands a
 * CCNotifyFGTask to the task manager. Each call to realSendMessageToActivityProcess takes one
 * queued message and sends it to every client Messenger added through addClientMessenger.
 */
package com.norraVik.core;

import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.processPM.BaseProcessPM;
import com.norraVik.task.CCNotifyFGTask;
import com.norraVik.task.CCTaskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CCServiceController {

    /**
     * Its binder is what getBinder returns, and it is set as replyTo on every outgoing message so
     * clients can answer through it.
     */
    private Messenger m_serviceMessenger = null;

    private HashList<String, Messenger> m_clientMessengerHashList = null;

    private CoService m_ser = null;

    private CCServiceControllerMsgHandler m_msgHandler = null;

    /**
     * FIFO: messages are added at the tail and taken from the head, one per call to
     * realSendMessageToActivityProcess.
     */
    private List<BaseProcessPM> m_sendQueue;

    private CCTaskManager m_taskMgr = null;

    /**
     * Used only as the string id of each CCNotifyFGTask; once m_id++ reaches Integer.MAX_VALUE it
     * goes back to 0, so ids run from 0 to MAX_VALUE-1.
     */
    private int m_id = 0;

    private static final int MAX_TASK_THREAD = 1;

    private static final int TASK_INTERVAL = 36;

    public CCServiceController(CoService _ser) {
        m_ser = _ser;
        m_msgHandler = new CCServiceControllerMsgHandler();
        m_clientMessengerHashList = new HashList<String, Messenger>();
        m_sendQueue = Collections.synchronizedList(new LinkedList<BaseProcessPM>());
        m_taskMgr = new CCTaskManager(m_ser, MAX_TASK_THREAD, "后台进程间通信", TASK_INTERVAL);

        // The no-argument Handler binds to the constructing thread's Looper, so this object must
        // be built on a thread that has one.
        m_serviceMessenger = new Messenger(new Handler() {

            @Override
            public void handleMessage(Message _msg) {
                m_msgHandler.onHandle(_msg.what, _msg);
            }

        });
    }

    public synchronized void init(Messenger _msger) {
        CCLog.i("CCServiceController 不需调用 init");
    }

    public synchronized void removeClientMessenger(String _actName) {
        m_clientMessengerHashList.remove(_actName);
        CCLog.d("后台进程解绑 " + _actName);
    }

    public synchronized IBinder getBinder() {
        return m_serviceMessenger.getBinder();
    }

    public synchronized void realSendMessageToActivityProcess() {
        if (m_sendQueue.isEmpty() == true) {
            return;
        }

        // The message leaves the queue before the client check, so with no bound client it is
        // logged and dropped rather than kept.
        BaseProcessPM _msg = m_sendQueue.remove(0);
        int _messengerSize = m_clientMessengerHashList.size();
        if (_messengerSize == 0) {
            CCLog.e("m_clientMessenger(Activity信使) 为空，不能执行sendMessageToActivityProcess");
            CCLog.e("发送PM: " + BaseProcessPM.getCMDString(_msg.getCMD()) + " 失败");
            return;
        }
        if (_msg != null) {
            Message _send = Message.obtain(null, _msg.getCMD(), null);
            _send.replyTo = m_serviceMessenger;
            _send.setData(_msg.getBundle());
            // The same Message object is sent to each client in HashList index order.
            for (int i = 0; i < _messengerSize; i++) {
                try {
                    Messenger _mger = m_clientMessengerHashList.getAt(i);
                    _mger.send(_send);
                } catch (DeadObjectException e) {
                    CCLog.d("ServiceController DeadObjectException");
                    // 前台进程已死，结束后台进程
                    m_ser.stopSelf();
                    System.exit(-1);
                    return;
                } catch (RemoteException e) {
                    // Any other remote failure ends the loop for this message only; the queue is
                    // unaffected.
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    public synchronized void sendMessageToActivityProcess(BaseProcessPM _msg) {
        m_sendQueue.add(_msg);
        m_taskMgr.addTask(new CCNotifyFGTask(String.valueOf(m_id), m_ser));
        m_id++;
        if (m_id == Integer.MAX_VALUE) {
            m_id = 0;
        }
    }

    public synchronized ArrayList<String> getBindActivityNameList() {
        ArrayList<String> _ret = new ArrayList<String>();
        int _messengerSize = m_clientMessengerHashList.size();
        for (int i = 0; i < _messengerSize; i++) {
            _ret.add(m_clientMessengerHashList.keyAt(i));
        }

        return _ret;
    }

    public synchronized void addClientMessenger(String _actName, Messenger _clientMessenger) {
        m_clientMessengerHashList.append(_actName, _clientMessenger);
        CCLog.d("后台进程绑定 " + _actName);
    }

    public synchronized void registerActivityMsgHandler(int _mid, CCServiceControllerMsgHandler.ActivityMsgCallBack _cb) {
        m_msgHandler.registerHandler(_mid, _cb);
    }

    public synchronized int getBindingActNum() {
        return m_clientMessengerHashList.size();
    }
}
