/*
 * Delivers integer-coded events to listeners on one looper thread, the main looper unless another
 * is given. registerCallback stores a listener and returns its index. A message whose what equals
 * that index reaches that listener with arg1, arg2 and obj.
 */
package com.norraVik.misc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

public class MessageDispatcher {
    private Handler handler = null;
    private ArrayList<IntIntObjectListener> callbacks = null;

    public MessageDispatcher() {
        callbacks = new ArrayList<IntIntObjectListener>();

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // what must be an index returned by registerCallback, or get throws on the looper
                // thread. A null listener may be registered and is skipped.
                IntIntObjectListener listener = callbacks.get(msg.what);
                if (listener != null) {
                    listener.onEvent(msg.arg1, msg.arg2, msg.obj);
                }
            }
        };
    }

    public MessageDispatcher(Looper looper) {
        callbacks = new ArrayList<IntIntObjectListener>();

        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                IntIntObjectListener listener = callbacks.get(msg.what);
                if (listener != null) {
                    listener.onEvent(msg.arg1, msg.arg2, msg.obj);
                }
            }
        };
    }

    public int registerCallback(IntIntObjectListener listener) {
        callbacks.add(listener);
        return callbacks.size() - 1;
    }

    public void sendMessage(int what, int arg1, int arg2, Object what2) {
        Message message = handler.obtainMessage(what, arg1, arg2, what2);

        handler.sendMessage(message);
    }

    public void sendEmpty() {
        // Goes to the first registered listener, at index 0, with zeros and null.
        Message message = handler.obtainMessage(0, 0, 0, null);

        handler.sendMessage(message);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeAll() {
        // The null token removes every pending message and runnable posted through this handler.
        handler.removeCallbacksAndMessages(null);
    }
}
