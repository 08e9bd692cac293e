// Stand-in for the Meizu (Flyme) push SDK (com.meizu.cloud.pushsdk), which no repository serves.
// Push is a host service: requests are recorded in PushManager.lastRequest and logged, nothing is
// sent; MzPushMessageReceiver turns the push intents it receives into its callbacks.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";
    public static final String ACTION_REGISTER_FEEDBACK = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    public static final String ACTION_UNREGISTER_FEEDBACK = "com.meizu.flyme.push.intent.UNREGISTER.FEEDBACK";

    @Override
    public void onReceive(Context context, Intent intent) {
        onHandleIntent(context, intent);
    }

    /** Dispatches a push intent by action: message, registration or unregistration feedback. */
    public void onHandleIntent(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent);
            onMessage(context, intent.getStringExtra("message"));
        } else if (ACTION_REGISTER_FEEDBACK.equals(action)) {
            RegisterStatus status = new RegisterStatus(intent.getStringExtra("code"), intent.getStringExtra("message"),
                    intent.getStringExtra("pushId"));
            PushManager.pushId = status.getPushId();
            onRegister(context, status.getPushId());
            onRegisterStatus(context, status);
        } else if (ACTION_UNREGISTER_FEEDBACK.equals(action)) {
            PushManager.pushId = null;
            onUnRegister(context, true);
            onUnRegisterStatus(context, new UnRegisterStatus(intent.getStringExtra("code"), intent.getStringExtra("message")));
        }
    }

    @Deprecated
    public abstract void onRegister(Context context, String pushId);

    public abstract void onMessage(Context context, String message);

    public void onMessage(Context context, Intent intent) {
    }

    @Deprecated
    public abstract void onUnRegister(Context context, boolean result);

    public abstract void onPushStatus(Context context, PushSwitchStatus status);

    public abstract void onRegisterStatus(Context context, RegisterStatus status);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus status);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus status);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus status);

    public void onUpdateNotificationBuilder(PushNotificationBuilder builder) {
    }

    public void onNotificationArrived(Context context, String title, String content, String selfDefineContent) {
    }

    public void onNotificationClicked(Context context, String title, String content, String selfDefineContent) {
    }

    public void onNotificationDeleted(Context context, String title, String content, String selfDefineContent) {
    }

    public void onNotifyMessageArrived(Context context, String message) {
    }
}
