/*
 * Client-side link to a background service over Messengers. send turns a BasePM into a Message
 * with a new sequence number and a replyTo pointing at this object's handler. While no service
 * messenger is set, or after the service died, messages are queued instead; flushPending resends
 * the queue once setServiceMessenger has supplied a messenger. Replies reach MessengerHandler,
 * which forwards them to the activity tracker of the MainApp set by bindActivity, while dispatch
 * serves a separate local registry of per-type listeners.
 */
package com.norraVik.core;

import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.BasePM;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ProcessMessenger {

    static class MessengerHandler extends Handler {
        private WeakReference<ProcessMessenger> ownerRef;

        MessengerHandler(ProcessMessenger owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ProcessMessenger owner = ownerRef.get();
            if (owner != null) {
                // bindActivity must have run before the first reply arrives, since mainApp is read
                // here.
                owner.mainApp.getActivityTracker().dispatchMessage(msg);
            } else {
                removeCallbacksAndMessages(null);
            }

        }
    }

    private static int m_seq = 0;


    private MainApp mainApp = null;
    private Messenger serviceMessenger = null;
    private Messenger replyMessenger;
    private ListenerDispatcher listenerRegistry = null;

    // 后台服务未连接时暂存的消息
    private ArrayList<BasePM> pendingMessages;

    public ProcessMessenger() {
        pendingMessages = new ArrayList<>();
        this.replyMessenger = new Messenger(new MessengerHandler(this));
    }

    private static int nextSeq() {
        m_seq++;
        // Wraps before Integer.MAX_VALUE: after MAX_VALUE - 1 the next value is 1, and 0 is never
        // issued.
        m_seq = m_seq == Integer.MAX_VALUE ? 1 : m_seq;
        return m_seq;
    }

    public void bindActivity(BaseActivity activity) {
        this.mainApp = activity.getMainApp();
    }

    public void setServiceMessenger(Messenger serviceMessenger) {
        this.serviceMessenger = serviceMessenger;
    }


    public void flushPending() {
        // Copied and cleared first because send re-queues into pendingMessages while the messenger
        // is null or dead, which would otherwise change the list mid-loop.
        ArrayList<BasePM> toSend = new ArrayList<>(pendingMessages);
        pendingMessages.clear();
        for (BasePM notifyBGMsg : toSend) {
            Logger2.error("resend notify BGMsg from FG" + BasePM.getCMDString(notifyBGMsg.getCMD()));
            send(notifyBGMsg);
        }
    }


    public void unbind() {
        this.serviceMessenger = null;
    }


    public void send(BasePM cmsg) {
        if (serviceMessenger == null) {
            Logger2.error("serverMessenger,Service MSG is null，can't sendMessageToBackGroundProcess");
            pendingMessages.add(cmsg);
            return;
        }

        // what is the command and arg1 the sequence number; the payload travels in the data
        // bundle.
        Message msg = Message.obtain(null, cmsg.getCMD(), ProcessMessenger.nextSeq(), 0, null);

        msg.setData(cmsg.getBundle());

        msg.replyTo = this.replyMessenger;

        try {
            serviceMessenger.send(msg);
        } catch (DeadObjectException e) {
            e.printStackTrace();
            // The service process is gone; queue until a new service messenger is set.
            this.serviceMessenger = null;
            pendingMessages.add(cmsg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    public void addListener(int msgType, ListenerDispatcher.ListenerCallback listener) {
        if (listenerRegistry == null) {
            listenerRegistry = new ListenerDispatcher();
        }
        listenerRegistry.register(msgType, listener);
    }

    public void dispatch(Message msg) {
        if (this.listenerRegistry != null) {
            this.listenerRegistry.dispatch(msg.what, msg);
        }

    }

    public void clear() {
        if (listenerRegistry != null) {
            listenerRegistry.close();
            listenerRegistry = null;
        }
        pendingMessages.clear();
    }


}
