/*
 * Routes push-platform broadcasts inside ZallarixPushService: one receiver instance is registered
 * on the service with two filters and hands each action to a matching helper by calling its
 * onReceive directly, so the helpers themselves are never registered. The service builds it,
 * supplies the alarm helper later through setAlarmReceiver, and calls onDestroy to unregister it
 * and release that helper.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Push平台执行业务广播
 */
public class PushServiceSideReceiver extends BroadcastReceiver {
    private BindApplicationReceiver mBindApplicationReceiver;
    /**
     * Not created by the constructor; until setAlarmReceiver is called it is null and ping-wake
     * broadcasts are ignored.
     */
    private AlarmReceiver mAlarmReceiver;
    private ConnectionChangeReceiver mConnectionChangeReceiver;
    private JoinGroupReceiver mJoinGroupReceiver;
    private QuitGroupReceiver mQuitGroupReceiver;
    private NewAppInstalledReceiver mNewAppInstalledReceiver;
    private ServiceConfigReceiver mServiceConfigReceiver;

    private ZallarixPushService mZallarixPushService;

    public void setAlarmReceiver(AlarmReceiver alarmReceiver) {
        mAlarmReceiver = alarmReceiver;
    }

    public PushServiceSideReceiver(ZallarixPushService zallarixPushService) {
        mZallarixPushService = zallarixPushService;

        //IntentFilter中配置必须和各个Receiver中进行的onReceive内对应的Action
        IntentFilter intentFilter = new IntentFilter();
        // Every action added here needs a case in onReceive, or it is delivered and then dropped
        // by the switch.
        intentFilter.addAction("com.zallarix.pushservice.sdk.action.BIND_PUSH_APPLICATION");
        intentFilter.addAction("com.zallarix.pushservice.sdk.action.ACTION_PING_WAKE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("com.zallarix.pushservice.sdk.action.RETRY_NETWORK");
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction("com.zallarix.pushservice.sdk.action.JOIN_GROUPS");
        intentFilter.addAction("com.zallarix.pushservice.sdk.action.QUIT_GROUPS");
        intentFilter.addAction("com.zallarix.pushservice.sdk.action.SERVICE_CONFIG");

        // An IntentFilter without a data scheme does not match intents that carry data, so the
        // package: URIs of package-added broadcasts need this separate filter.
        IntentFilter packageIntentFilter = new IntentFilter();
        packageIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageIntentFilter.addDataScheme("package");

        mZallarixPushService.registerReceiver(this, intentFilter);
        mZallarixPushService.registerReceiver(this, packageIntentFilter);

        mBindApplicationReceiver = new BindApplicationReceiver(mZallarixPushService);
        mConnectionChangeReceiver = new ConnectionChangeReceiver(mZallarixPushService);
        mJoinGroupReceiver = new JoinGroupReceiver(mZallarixPushService);
        mQuitGroupReceiver = new QuitGroupReceiver(mZallarixPushService);
        mNewAppInstalledReceiver = new NewAppInstalledReceiver(mZallarixPushService);
        mServiceConfigReceiver = new ServiceConfigReceiver(mZallarixPushService);
    }

    public void unregisterReceiver() {
        // One unregisterReceiver call removes both registrations made in the constructor.
        mZallarixPushService.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Connectivity change, screen on and network retry all go to the same connection helper; a
        // ping-wake is dropped while mAlarmReceiver is null.
        switch (intent.getAction()) {
            case "com.zallarix.pushservice.sdk.action.BIND_PUSH_APPLICATION":
                mBindApplicationReceiver.onReceive(context, intent);
                break;
            case "com.zallarix.pushservice.sdk.action.ACTION_PING_WAKE":
                if (null != mAlarmReceiver) {
                    mAlarmReceiver.onReceive(context, intent);
                }
                break;
            case "android.net.conn.CONNECTIVITY_CHANGE":
            case Intent.ACTION_SCREEN_ON:
            case "com.zallarix.pushservice.sdk.action.RETRY_NETWORK":
                mConnectionChangeReceiver.onReceive(context, intent);
                break;
            case "com.zallarix.pushservice.sdk.action.JOIN_GROUPS":
                mJoinGroupReceiver.onReceive(context, intent);
                break;
            case "com.zallarix.pushservice.sdk.action.QUIT_GROUPS":
                mQuitGroupReceiver.onReceive(context, intent);
                break;
            case "com.zallarix.pushservice.sdk.action.SERVICE_CONFIG":
                mServiceConfigReceiver.onReceive(context, intent);
                break;
            case Intent.ACTION_PACKAGE_ADDED:
                mNewAppInstalledReceiver.onReceive(context, intent);
                break;
        }
    }

    public void onDestroy() {
        // Unregisters first so no new broadcast is dispatched to the alarm helper after it is
        // destroyed.
        unregisterReceiver();
        if (null != mAlarmReceiver) {
            mAlarmReceiver.onDestroy();
        }
    }
}
