/*
 * Delivers messages from any thread to callbacks on Android's main thread. register stores a
 * callback and returns its index. post sends that index as the message's what value, and the
 * main-thread handler uses it to find the callback.
 */
package com.zallarix.statisticscollectorlib.worker.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

public class MessageDispatcher {
    Handler handler = null;
    ArrayList<Callback2> callbacks = null;

    public MessageDispatcher() {
        this.callbacks = new ArrayList<>();

        this.handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                // msgId must be a value that register returned; any other id makes ArrayList.get
                // throw on the main thread.
                Callback2 callback = MessageDispatcher.this.callbacks.get(msg.what);
                if (callback != null) {
                    callback.onMessage(msg.arg1, msg.arg2, msg.obj);
                }
            }
        };
    }

    public int register(Callback2 token) {
        this.callbacks.add(token);
        // Indices follow registration order, starting at 0.
        return this.callbacks.size() - 1;
    }


    public void post(int msgId, int arg1, int arg2, Object obj) {
        Message msg = this.handler.obtainMessage(msgId, arg1, arg2, obj);
        this.handler.sendMessage(msg);
    }
}
