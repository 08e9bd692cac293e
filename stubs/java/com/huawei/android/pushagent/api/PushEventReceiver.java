// Stand-in for the Huawei push agent SDK (com.huawei.android.pushagent), which no repository
// serves. Push is a host service: requests are recorded in PushManager.lastRequest and logged,
// nothing is sent; PushEventReceiver turns the push intents it receives into its callbacks.
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;

import java.io.UnsupportedEncodingException;

public abstract class PushEventReceiver extends BroadcastReceiver {
    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_PUSH_MESSAGE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_EVENT = "com.huawei.intent.action.PUSH";
    public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            handleIntent(context, intent);
        } catch (UnsupportedEncodingException e) {
            android.util.Log.w("PushEventReceiver", "bad push intent: " + e.getMessage());
        }
    }

    /** Dispatches a push intent by action: token, message, event or push state. */
    protected void handleIntent(Context context, Intent intent) throws UnsupportedEncodingException {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (ACTION_TOKEN.equals(action)) {
            byte[] token = intent.getByteArrayExtra("device_token");
            String value = token == null ? "" : new String(token, "UTF-8");
            onToken(context, value, extras);
        } else if (ACTION_PUSH_MESSAGE.equals(action)) {
            byte[] data = intent.getByteArrayExtra("msg_data");
            onPushMsg(context, data == null ? new byte[0] : data, extras);
        } else if (ACTION_EVENT.equals(action)) {
            String event = intent.getStringExtra("Event");
            onEvent(context, event == null ? PushReceiver.Event.NOTIFICATION_OPENED : PushReceiver.Event.valueOf(event), extras);
        } else if (ACTION_PUSH_STATE.equals(action)) {
            onPushState(context, intent.getBooleanExtra("push_state", false));
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
        onToken(context, token);
    }

    public void onToken(Context context, String token) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        onPushMsg(context, msg, bundle.getString("deviceToken"));
        return false;
    }

    public void onPushMsg(Context context, byte[] msg, String token) {
    }

    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
