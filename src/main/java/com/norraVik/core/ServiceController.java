/*
 * Service-side counterpart. Outgoing BasePM messages go through a FIFO request queue and are sent
 * to the first registered client Messenger. Messages that clients send to getBinder's Messenger
 * are routed by type through a NotifyDispatcher. With no client bound, a request marked for retry
 * moves to pendingRequests, and addClient re-enqueues those once a client registers; every public
 * method synchronizes on the controller.
 */
package com.norraVik.core;

import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.BasePM;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ServiceController {
    private static int m_seq = 0;
    private CoService service = null;

    /**
     * Keyed by client id; only first() ever receives outgoing messages.
     */
    private HashList<Integer, Messenger> clientMessengers = null;

    private Messenger serviceMessenger = null;

    private NotifyDispatcher dispatcher = null;

    private List<PendingRequest> requests;
    // 发送失败、待客户端绑定后重发的请求
    private List<PendingRequest> pendingRequests;

    private static int nextSeq() {

        m_seq++;

        // Same wrap as the client side, where 1 follows MAX_VALUE - 1; this counter is independent
        // of ProcessMessenger's.
        m_seq = m_seq == Integer.MAX_VALUE ? 1 : m_seq;

        return m_seq;
    }

    ServiceController(CoService service) {
        this.service = service;
        this.dispatcher = new NotifyDispatcher();
        this.clientMessengers = new HashList<>();
        this.requests = Collections.synchronizedList(new LinkedList<>());
        this.pendingRequests = Collections.synchronizedList(new LinkedList<>());
        this.serviceMessenger = new Messenger(new ControllerHandler(this));

    }

    public synchronized void removeClient(int id) {
        this.clientMessengers.remove(id);
    }

    public synchronized IBinder getBinder() {
        return this.serviceMessenger.getBinder();
    }

    public synchronized void flushRequests() {

        if (!requests.isEmpty()) {
            // Each call sends at most one request, the oldest; enqueue calls this once per added
            // request, so the queue drains as fast as it fills.
            PendingRequest pr = requests.remove(0);
            BasePM cmsg = pr.message;
            boolean needsRetry = pr.needsRetry;

            // 没有绑定的客户端
            if (clientMessengers.size() == 0) {
                Logger2.error("m_clientMessenger(Activity SMG) is null，can't sendMessageToActivityProcess");
                Logger2.error("send PM: " + (cmsg != null ? BasePM.getCMDString(cmsg.getCMD()) : "null") + " fail");
                // A request without the retry flag is dropped here.
                if (needsRetry) {
                    pendingRequests.add(pr);
                }
                return;
            }

            // A null message still leaves the queue, and nothing is sent.
            if (cmsg != null) {
                // Same format as the client side: what is the command, arg1 the sequence, and
                // replyTo this controller's messenger so clients can answer.
                Message smsg = Message.obtain(null, cmsg.getCMD(), ServiceController.nextSeq(), 0, null);
                smsg.replyTo = this.serviceMessenger;
                smsg.setData(cmsg.getBundle());

                try {
                    this.clientMessengers.first().send(smsg);
                } catch (DeadObjectException e) {
                    Logger2.error("ServiceController DeadObjectException");

                    // A dead client process ends the service and exits this process. A client in
                    // this same process is not a dead process, so the process stays.
                    this.service.stopSelf();
                    if (CoService.servicePid != android.os.Process.myPid()) {
                        System.exit(-1);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public synchronized void enqueue(BasePM task, boolean needsRetry) {
        requests.add(new PendingRequest(needsRetry, task));
        flushRequests();
    }

    public synchronized ArrayList<Integer> getClientIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        int size = this.clientMessengers.size();
        for (int i = 0; i < size; i++) {
            ids.add(this.clientMessengers.keyAt(i));
        }

        return ids;
    }

    public synchronized void addClient(int id, Messenger pm) {
        this.clientMessengers.append(id, pm);
        Logger2.debug("CoService band " + id);
        if (pendingRequests.size() != 0) {
            Logger2.info("CoService send failed PM,size=" + pendingRequests.size());
            for (int i = 0; i < pendingRequests.size(); i++) {
                // Retried with needsRetry false, so a request that fails again is dropped rather
                // than kept pending; the lock is reentrant, so enqueue can run here.
                enqueue(pendingRequests.get(i).message, false);
            }
            // Safe to clear after the loop because enqueue with false never adds back to this
            // list.
            pendingRequests.clear();
        }
    }

    public synchronized void addListener(int MSGType, NotifyDispatcher.NotifyCallback cb) {
        this.dispatcher.register(MSGType, cb);
    }

    public synchronized int getClientCount() {
        return this.clientMessengers.size();
    }


    static class ControllerHandler extends Handler {
        private WeakReference<ServiceController> controllerRef;

        /**
         * Created on the thread that builds the controller, so client messages are handled on that
         * thread's looper.
         */
        ControllerHandler(ServiceController controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ServiceController controller = controllerRef.get();
            if (controller != null) {
                controller.dispatcher.dispatch(msg.what, msg);
            } else {
                removeCallbacksAndMessages(null);
            }

        }
    }

    private class PendingRequest {
        boolean needsRetry;
        BasePM message;

        PendingRequest(boolean needsRetry, BasePM message) {
            this.needsRetry = needsRetry;
            this.message = message;
        }
    }
}
