/*
 * Single broadcast entry point that routes by action to one of three handlers: pushed messages,
 * message-click callbacks and bind successes. Each handler is created once per receiver instance
 * and is called directly with the same context and intent. Actions outside the three are logged
 * and dropped.
 */
package com.zallarix.pushservice.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.misc.CCLog;

public class ApplicationSideReceiver extends BroadcastReceiver {
    private PushMessageClickReceiver mPushMessageClickReceiver = new PushMessageClickReceiver();
    private PushMessageReceiver mPushMessageReceiver = new PushMessageReceiver();
    private ApplicationBindSuccessReceiver mApplicationBindSuccessReceiver = new ApplicationBindSuccessReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {
        CCLog.d("ApplicationSideReceiver", "onReceive: " + intent.getAction());
        switch (intent.getAction()) {
            case "com.zallarix.pushservice.sdk.event.RECEIVE_PUSH_MESSAGE":
                this.mPushMessageReceiver.onReceive(context, intent);
                return;
            case "com.zallarix.pushservice.sdk.event.ON_PUSH_MESSAGE_CLICK_CALLBACK":
                this.mPushMessageClickReceiver.onReceive(context, intent);
                return;
            case "com.zallarix.pushservice.sdk.event.BIND_APPLICATION_SUCCESS":
                this.mApplicationBindSuccessReceiver.onReceive(context, intent);
                return;
            // Unknown actions are ignored after the log above, so any new action needs its own
            // case here.
            default:
                return;
        }
    }
}
