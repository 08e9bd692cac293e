/*
 * Drives a once-per-second photo progress refresh of a ChatMessageAdapter on the main thread.
 * schedule starts the loop only when no message 5 is pending, each handled message calls
 * updatePhotoProgress and reposts itself 1000 ms later, and cancel stops the loop by clearing the
 * handler's whole queue.
 */
package com.norraVik.objmgr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norraVik.adapter.ChatMessageAdapter;

public class RefreshScheduler {

    private Handler handler = null;

    public RefreshScheduler() {
        super();
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message i_msg) {
                if (i_msg.obj instanceof ChatMessageAdapter) {
                    ((ChatMessageAdapter) i_msg.obj).updatePhotoProgress();

                    Message msg = Message.obtain();
                    msg.what = 5;
                    msg.obj = i_msg.obj;
                    handler.sendMessageDelayed(msg, 1000);
                }
            }
        };
    }

    public void schedule(ChatMessageAdapter adapter) {
        // While a loop is running, a call with a different adapter is ignored and the running loop
        // keeps refreshing the adapter it started with.
        if (!handler.hasMessages(5)) {
            Message msg = Message.obtain(handler, 5, adapter);
            msg.sendToTarget();
        }
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
