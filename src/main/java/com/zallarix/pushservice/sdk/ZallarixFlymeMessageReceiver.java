/*
 * Receiver for the Meizu push SDK callbacks. Only a registration status that carries a push id
 * feeds the program: the id gets the suffix "_3" and goes to
 * ZallarixPushProxy.onBindApplicationSuccess, alongside the "_1" and "_4" suffixes that the other
 * vendor receivers append. The remaining callbacks only log, and a few also show a toast through
 * print. The base-class entry points run first and are then logged.
 */
package com.zallarix.pushservice.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.zallarix.pushservice.sdk.misc.CCLog;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class ZallarixFlymeMessageReceiver extends MzPushMessageReceiver {
    private static final String TAG = "FlymePush";

    @Override
    @Deprecated
    public void onRegister(Context context, String pushid) {
        CCLog.i(TAG, "onRegister pushID " + pushid);
        // Only logs and shows a toast; the bound device id comes from onRegisterStatus instead.
        print(context, "receive pushID " + pushid);
    }

    @Override
    public void onMessage(Context context, String data) {
        CCLog.i(TAG, "onMessage " + data);
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        CCLog.i(TAG, "flyme3 onMessage ");
        print(context, "flyme3 onMessage " + intent.getExtras().toString());
    }

    @Override
    @Deprecated
    public void onUnRegister(Context context, boolean result) {
        CCLog.i(TAG, "onUnRegister " + result);
        print(context, context.getPackageName() + " onUnRegister " + result);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        CCLog.i(TAG, "onPushStatus: " + pushSwitchStatus.getMessage());
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        CCLog.i("FlymeRegisterStatus", registerStatus.toString() + "," + registerStatus.getCode() + "," + registerStatus.getMessage() + "," + context.getPackageName());
        // This log runs for every status, including ones with no push id that return right after.
        CCLog.d("SUFFIX", "getRegisteredDeviceInfo: set MZ suffix _3 " + registerStatus.getCode());
        // A missing or empty push id means there is nothing to bind, so nothing is forwarded.
        if (TextUtils.isEmpty(registerStatus.getPushId())) {
            return;
        }
        BoundApplicationInfo info = new BoundApplicationInfo();
        // Only deviceId is set on the fresh info, and the suffix marks the Meizu source: push id
        // "abc" becomes "abc_3".
        info.deviceId = registerStatus.getPushId() + "_3";
        ZallarixPushProxy.onBindApplicationSuccess(info, context);
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        CCLog.i(TAG, "onUnRegisterStatus " + unRegisterStatus + " " + context.getPackageName());
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        CCLog.i(TAG, "onSubTagsStatus " + subTagsStatus + " " + context.getPackageName());
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        CCLog.i(TAG, "onSubAliasStatus " + subAliasStatus + " " + context.getPackageName());
    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        // Replaces the SDK's default large and status-bar icons with the app's own drawables for
        // the notifications the SDK builds.
        pushNotificationBuilder.setmLargIcon(R.drawable.flyme_status_ic_notification);
        pushNotificationBuilder.setmStatusbarIcon(R.drawable.mz_push_notification_small_icon);
    }

    @Override
    public void onNotificationArrived(Context context, String s, String s1, String s2) {
        // The three strings are the title, the content and the self-defined content, as the log
        // text labels them.
        DebugLogger.i(TAG, "onNotificationArrived title " + s + "content " + s1 + " selfDefineContentString " + s2);
    }

    @Override
    public void onNotificationClicked(Context context, String s, String s1, String s2) {
        DebugLogger.i(TAG, "onNotificationClicked title " + s + "content " + s1 + " selfDefineContentString " + s2);
    }

    @Override
    public void onNotificationDeleted(Context context, String s, String s1, String s2) {
        DebugLogger.i(TAG, "onNotificationDeleted title " + s + "content " + s1 + " selfDefineContentString " + s2);
    }

    @Override
    public void onNotifyMessageArrived(Context context, String s) {
        DebugLogger.i(TAG, "onNotifyMessageArrived messsage " + s);
    }

    /**
     * Posts to a Handler on the main looper so the toast is shown on the UI thread, whatever
     * thread the callback came in on. Duration 1 is Toast.LENGTH_LONG.
     */
    private void print(final Context context, final String info) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, info, 1).show();
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super first keeps the SDK's own dispatch to the callbacks above, and the log
        // only follows it.
        super.onReceive(context, intent);
        DebugLogger.i(TAG, "onReceive " + intent.getAction());
    }

    @Override
    public void onHandleIntent(Context context, Intent intent) {
        // Same order as onReceive: the base class handles the intent first, then the call is
        // logged.
        super.onHandleIntent(context, intent);
        DebugLogger.i(TAG, "onHandleIntent ");
    }

    @Override
    public IBinder peekService(Context context, Intent service) {
        // Logs, then returns whatever binder the base class finds.
        DebugLogger.i(TAG, "peekService ");
        return super.peekService(context, service);
    }
}
