/*
 * Entry point the host app calls to register for push and to join or leave topic groups, and the
 * dispatcher that receivers in this package call to reach the app's handler. Binding stores the
 * handler class name and flags in a shared preference file, then picks a channel by device: the
 * MiPush client on Xiaomi, the Huawei agent on EMUI, the Meizu SDK on Meizu, otherwise a broadcast
 * that invokes the package's own push service. The package-private on* methods create the stored
 * handler class by reflection once per process and forward to it. A one-time runtime permission
 * request may precede binding when the context is an Activity.
 */
package com.zallarix.pushservice.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.zallarix.pushservice.sdk.global.BuildProperties;
import com.zallarix.pushservice.sdk.global.PushSettings;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.zallarix.pushservice.sdk.shared.BroadcastUtil;
import com.zallarix.pushservice.sdk.shared.ServiceAppSelector;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;
import com.huawei.android.pushagent.api.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import zallarix.com.permissionmodule.PermissionCallback;
import zallarix.com.permissionmodule.PermissionRequest;

import java.io.IOException;
import java.util.List;

public class ZallarixPushProxy {
    private final static String KEY_EMUI_VERSION_CODE = "ro.build.hw_emui_api_level";
    private final static String KEY_EMUI_VERSION = "ro.build.version.emui";
    /**
     * Shared by every permission check; created from the first Activity passed in and reused after
     * that, even for later Activities.
     */
    private static PermissionRequest sInstance;

    public static PermissionRequest getDefaultPermissionController(Activity ctx) {
        if (sInstance == null) {
            sInstance = new PermissionRequest(ctx);
        }


        return sInstance;
    }

    private interface IPermissionCheck {
        void onGoing();
    }

    /**
     * Set before the request, so only the first bind from an Activity shows a permission prompt;
     * later calls go straight to binding.
     */
    private static boolean sHasCheckPermission = false;

    /**
     * Runs permissionCheck.onGoing either at once or from the permission result callbacks, so
     * binding goes ahead after a grant or a denial alike.
     */
    private static void checkPermission(final Context context, String[] backupPermissionList, final IPermissionCheck permissionCheck) {
        if (sHasCheckPermission) {
            permissionCheck.onGoing();
            return;
        }

        // A non-Activity context cannot show a runtime permission dialog, so binding proceeds
        // without asking.
        if (!(context instanceof Activity)) {
            permissionCheck.onGoing();
            return;
        }

        sHasCheckPermission = true;
        getDefaultPermissionController((Activity) context).request((Activity) context, backupPermissionList, new PermissionCallback() {
            @Override
            public void onAllow() {
                permissionCheck.onGoing();
            }

            @Override
            public void onDenied() {
                permissionCheck.onGoing();
            }

            @Override
            public boolean onNeverShow(String[] neverList) {
                return false;
            }
        });
    }

    /**
     * register zallarix push service.
     *
     * @param clsHandler      Handler class implementation.
     * @param context         context; permissions are only requested if it is an Activity.
     * @param xiaomiAppId     XiaoMi MiPush app_id
     * @param xiaomiAppKey    XiaoMi MiPush app_key
     * @param hwNotifyMessage if true will use hw notify msg instead of data msg
     * @param flymeAppId      MeiZu Flyme app id
     * @param flymeAppKey     MeiZu Flyme app key
     * @param enabledMix      whether to post notifications for received common messages
     */
    public static void bindPushService(Class<? extends PushEventHandler> clsHandler, Context context, String xiaomiAppId, String xiaomiAppKey,
                                       boolean hwNotifyMessage, String flymeAppId, String flymeAppKey, boolean enabledMix) {
        // Delegates with MQTT logging off.
        bindPushService(clsHandler, context, xiaomiAppId, xiaomiAppKey, hwNotifyMessage, flymeAppId, flymeAppKey, enabledMix, false);
    }

    /**
     * register zallarix push service.
     *
     * @param clsHandler      Handler class implementation.
     * @param context         context; permissions are only requested if it is an Activity.
     * @param xiaomiAppId     XiaoMi MiPush app_id
     * @param xiaomiAppKey    XiaoMi MiPush app_key
     * @param hwNotifyMessage if true will use hw notify msg instead of data msg
     * @param flymeAppId      MeiZu Flyme app id
     * @param flymeAppKey     MeiZu Flyme app key
     * @param enabledMix      whether to post notifications for received common messages
     * @param enableMqttLog   whether to enable mqtt log
     */
    public static void bindPushService(final Class<? extends PushEventHandler> clsHandler, final Context context, final String xiaomiAppId,
                                       final String xiaomiAppKey, final boolean hwNotifyMessage, final String flymeAppId, final String flymeAppKey, final boolean enabledMix, final boolean enableMqttLog) {
        // Handler class and flags are saved first, on a background thread, because the receivers
        // and initializeHandler later read them back from storage.
        savePreferences(clsHandler, context, enabledMix, enableMqttLog);

        // Exact, case-sensitive match on the manufacturer string; checks run in the order Xiaomi,
        // EMUI, Meizu, so a device matching more than one takes the first.
        if (Build.MANUFACTURER.equals("Xiaomi")) {
            CCLog.i("xiaomi miui system start xiaomi push");
            //bind xiaomi
            checkPermission(context, new String[]{Manifest.permission.READ_PHONE_STATE},
                    new IPermissionCheck() {
                        @Override
                        public void onGoing() {
                            bindXiaoMiPushService(clsHandler, context, xiaomiAppId, xiaomiAppKey);
                        }
                    });
        } else if (isEMUI()) {
            //bind huawei
            CCLog.i("huawei emui system start hw push");
            // EMUI asks for phone state and storage permissions before the Huawei agent is bound;
            // the Xiaomi branch asks only for phone state.
            checkPermission(context, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new IPermissionCheck() {
                        @Override
                        public void onGoing() {
                            bindHuaWeiPushService(clsHandler, context, hwNotifyMessage);
                        }
                    });
        } else if (isMeiZu()) {
            //bind meizu
            CCLog.i("Meizu flyme system start mz push");
            // Meizu binding requests no runtime permissions.
            bindFlymePushService(clsHandler, context, flymeAppId, flymeAppKey);
        } else {
            //normal service
            checkPermission(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new IPermissionCheck() {
                        @Override
                        public void onGoing() {
                            SharedPreferences dySP = context.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS);
                            // Records that the built-in push service was started for this app;
                            // apply() writes it asynchronously.
                            dySP.edit().putBoolean(KEY_EVENT_HANDLER_START_FLAG, true).apply();
                            Intent iZallarixPushService = new Intent();
                            iZallarixPushService.setAction("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
                            iZallarixPushService.setPackage(context.getPackageName());
                            CCLog.e("xyz, bindPushService, " + context.getPackageName());
                            iZallarixPushService.putExtra("BIND_APPLICATION_PACKAGE_NAME", context.getPackageName());
                            // The service is invoked inside this app's own package, carrying the
                            // package name so it knows which app to bind.
                            BroadcastUtil.sendBroadcastRequestAsService(context, iZallarixPushService);
                        }
                    });
        }
    }

    /**
     * Skips device detection and always uses the built-in push service, with MQTT logging off.
     */
    public static void bindPushService(final Class<? extends PushEventHandler> clsHandler, final Context context, final boolean enabledMix) {
        savePreferences(clsHandler, context, enabledMix, false);

        //normal service
        checkPermission(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new IPermissionCheck() {
            @Override
            public void onGoing() {
                SharedPreferences dySP = context.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS);
                dySP.edit().putBoolean(KEY_EVENT_HANDLER_START_FLAG, true).apply();

                Intent iZallarixPushService = new Intent();
                iZallarixPushService.setAction("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
                iZallarixPushService.setPackage(context.getPackageName());
                iZallarixPushService.putExtra("BIND_APPLICATION_PACKAGE_NAME", context.getPackageName());
                BroadcastUtil.sendBroadcastRequestAsService(context, iZallarixPushService);
            }
        });
    }

    /**
     * Runs on its own thread and uses commit(), so the blocking disk write stays off the caller's
     * thread; force_sync is always set true here.
     */
    private static void savePreferences(final Class<? extends PushEventHandler> clsHandler, final Context context, final boolean enabledMix, final boolean enableMqttLog) {
        CCLog.initXLog(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences dySP = context.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = dySP.edit();
                editor.putString(KEY_EVENT_HANDLER_CLASS_NAME, clsHandler.getName());
                editor.putBoolean(KEY_EVENT_HANDLER_MIX, enabledMix);
                editor.putBoolean("force_sync", true);
                editor.putBoolean(KEY_EVENT_MQTT_LOG, enableMqttLog);
                editor.commit();
            }
        }).start();
    }

    /**
     * Requests the token first; hwNotifyMsg then enables notification messages when true or normal
     * messages when false.
     */
    private static void bindHuaWeiPushService(Class<? extends PushEventHandler> clsHandler, Context context, boolean hwNotifyMsg) {
        //step 1. request token
        PushManager.requestToken(context);
        //step 2, enable notify message
        if (hwNotifyMsg) {
            PushManager.enableReceiveNotifyMsg(context, true);
        } else {
            PushManager.enableReceiveNormalMsg(context, true);
        }
    }

    private static void bindXiaoMiPushService(Class<? extends PushEventHandler> clsHandler, Context context, String app_id, String app_key) {
        //register only in the main process
        if (shouldInit(context)) {
            MiPushClient.registerPush(context, app_id, app_key);
        }
    }

    private static void bindFlymePushService(Class<? extends PushEventHandler> clsHandler, Context context, String app_id, String app_key) {
        com.meizu.cloud.pushsdk.PushManager.register(context, app_id, app_key);
    }

    /**
     * 订阅主题
     *
     * @param topic   主题
     * @param context context
     */
    public static void joinGroups(final String[] topic, final Context context) {
        // First wakes the app's own push service, then on a worker thread waits one second before
        // asking the selected service app to join the topics, so the woken service has time to
        // come up.
        Intent iZallarixPushService = new Intent();
        iZallarixPushService.setAction("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
        iZallarixPushService.setPackage(context.getPackageName());
        BroadcastUtil.sendBroadcast(context, iZallarixPushService);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    CCLog.w("Sleep interrupted.", e.getMessage());
                }
                // ServiceAppSelector decides which package hosts the push service; the join
                // request is addressed to that package, not necessarily this app.
                String service_pkg = ServiceAppSelector.select(context, null);

                Intent iJoinGroups = new Intent("com.zallarix.pushservice.sdk.action.JOIN_GROUPS");
                iJoinGroups.setPackage(service_pkg);
                iJoinGroups.putExtra("JOIN_GROUP_IDS", topic);
                BroadcastUtil.sendBroadcastRequestAsService(context, iJoinGroups);
            }
        }).start();
    }

    /**
     * 取消订阅主题
     *
     * @param topic   主题
     * @param context context
     */
    public static void quitGroups(final String[] topic, final Context context) {
        // Same wake-then-wait sequence as joinGroups, but sends QUIT_GROUPS with the topics under
        // QUIT_GROUP_IDS.
        Intent iZallarixPushService = new Intent();
        iZallarixPushService.setAction("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
        iZallarixPushService.setPackage(context.getPackageName());
        BroadcastUtil.sendBroadcast(context, iZallarixPushService);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    CCLog.w("Sleep interrupted.", e.getMessage());
                }
                String service_pkg = ServiceAppSelector.select(context, null);

                Intent iJoinGroups = new Intent("com.zallarix.pushservice.sdk.action.QUIT_GROUPS");
                iJoinGroups.setPackage(service_pkg);
                iJoinGroups.putExtra("QUIT_GROUP_IDS", topic);
                BroadcastUtil.sendBroadcastRequestAsService(context, iJoinGroups);
            }
        }).start();
    }

    /**
     * Package-private entry points for receivers; each does nothing if no handler can be created.
     */
    static void onBindApplicationSuccess(BoundApplicationInfo info, Context context) {
        CCLog.i("ZallarixPushProxy", "onBindApplicationSuccess, info: " + info.deviceId);
        if (initializeHandler(context)) {
            sPushEventHandler.onBindSuccessEvent(info, context);
        }
    }

    static void onClickCommonMessageEvent(Bundle extras, PushMessage message, Context context) {
        CCLog.i("ZallarixPushProxy", "onClickCommonMessageEvent");
        if (initializeHandler(context)) {
            sPushEventHandler.onClickCommonMessageEvent(extras, message, context);
        }
    }

    static void onReceiveCustomMessageEvent(PushMessage message, Context context) {
        if (initializeHandler(context)) {
            sPushEventHandler.onReceiveCustomMessageEvent(message, context);
        }
    }

    /**
     * With no handler a default NotificationSettings is returned, so callers get settings even
     * when no handler is registered.
     */
    static NotificationSettings onReceiveCommonMessageEvent(PushMessage pushMessage, Context context) {
        if (initializeHandler(context)) {
            return sPushEventHandler.onReceiveCommonMessageEvent(pushMessage, context);
        } else {
            return new NotificationSettings();
        }
    }

    /**
     * Per-process cache of the handler, created on first dispatch and kept for the life of the
     * process.
     */
    private static PushEventHandler sPushEventHandler = null;

    /**
     * Once set, reflection is not tried again in this process, so every dispatch returns false
     * until the process restarts.
     */
    private static boolean sPushEventHandlerError = false;

    /**
     * Bind PushEventHandler
     *
     * @param context context
     * @return if successfully bind a PushEventHandler
     */
    private static boolean initializeHandler(Context context) {
        // Lookup runs only while nothing is cached and no earlier attempt failed.
        if (sPushEventHandler == null && !sPushEventHandlerError) {
            SharedPreferences dySP = context.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS);
            // A missing class name means bindPushService has not saved one yet; this case leaves
            // the error flag clear, so a later call can still succeed.
            String sEventHandlerClassName = dySP.getString(KEY_EVENT_HANDLER_CLASS_NAME, null);
            if (sEventHandlerClassName != null) {
                try {
                    // Instantiates through the public no-argument constructor; the class is found
                    // by its stored name string, so that name must stay unchanged in the built
                    // app.
                    sPushEventHandler = (PushEventHandler) Class.forName(sEventHandlerClassName).newInstance();
                } catch (InstantiationException ex) {
                    sPushEventHandlerError = true;
                    CCLog.e("Your PushEventHandler should have a public constructor with no parameters");
                    return false;
                } catch (IllegalAccessException e) {
                    sPushEventHandlerError = true;
                    CCLog.e("Your PushEventHandler should have a public constructor with no parameters");
                    return false;
                } catch (ClassNotFoundException e) {
                    sPushEventHandlerError = true;
                    CCLog.e("PushEventHandler not found. This is probably due to a change in the name of your PushEventHandler. Never change the class name or obscure this class in production!");
                    return false;
                }
                return true;
            } else {
                CCLog.e("Client not registered yet. Please bind application before sending push messages.");
                return false;
            }
        } else {
            // Cached path: true when a handler exists, false after a recorded failure.
            return sPushEventHandler != null;
        }
    }

    /**
     * Keys of the shared preference file written at binding and read by the receivers and
     * initializeHandler.
     */
    public static final String PREFERENCE_STORAGE_NAME = "ZALLARIX_PUSH_STORAGE";
    public static final String KEY_EVENT_HANDLER_CLASS_NAME = "KEY_EVENT_HANDLER_CLASS_NAME";
    public static final String KEY_EVENT_HANDLER_MIX = "KEY_EVENT_HANDLER_MIX";
    public static final String KEY_EVENT_HANDLER_START_FLAG = "KEY_EVENT_HANDLER_START_FLAG";

    /**
     * Compares this process's pid and name with the running processes; only a process named
     * exactly after the package counts as main, and no match returns false.
     */
    private static boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads system properties through BuildProperties; EMUI is assumed when either the EMUI API
     * level or the EMUI version property is present, and a read failure counts as not EMUI.
     */
    private static boolean isEMUI() {
        boolean isEmui = false;
        try {
            BuildProperties prop = BuildProperties.newInstance();
            CCLog.i("isEMUI " + prop.getProperty(KEY_EMUI_VERSION_CODE, null) + ", " + prop.getProperty(KEY_EMUI_VERSION, null));
            isEmui = prop.getProperty(KEY_EMUI_VERSION_CODE, null) != null ||
                    prop.getProperty(KEY_EMUI_VERSION, null) != null;
        } catch (IOException e) {
            CCLog.e("IOException " + e.getMessage());
        }
        return isEmui;
    }

    /**
     * Any exception from the Meizu brand check counts as not Meizu.
     */
    private static boolean isMeiZu() {
        try {
            return MzSystemUtils.isBrandMeizu();
        } catch (Exception e) {
            return false;
        }
    }

    public static void unRegisterMeizu(Context ctx, String mAppId, String mAppKey) {
        com.meizu.cloud.pushsdk.PushManager.unRegister(ctx, mAppId, mAppKey);
    }

    public static void checkMeizu(Context ctx, String mAppId, String mAppKey) {
        // Passes the current push id from the Meizu SDK along with the app credentials.
        com.meizu.cloud.pushsdk.PushManager.checkPush(ctx, mAppId, mAppKey, com.meizu.cloud.pushsdk.PushManager.getPushId(ctx));
    }

    public static final String DY_TOKEN_SUFFIX = "_0";
    public static final String HW_TOKEN_SUFFIX = "_1";
    public static final String XM_TOKEN_SUFFIX = "_2";
    public static final String MZ_TOKEN_SUFFIX = "_3";
    public static final String OP_TOKEN_SUFFIX = "_4";

    public static final int JOIN_GROUPS_REQUEST_CODE = 39048;
    public static final String KEY_EVENT_MQTT_LOG = "KEY_EVENT_MQTT_LOG";

    /**
     * isDebug reflects the PushSettings build setting, while isDebugLogOn reflects CCLog's runtime
     * flag.
     */
    public static boolean isDebug() {
        return PushSettings.DEBUG;
    }

    public static boolean isDebugLogOn() {
        return CCLog.sDebugMode;
    }

    public static String getVersionName() {
        return "1.12.2";
    }

    public static void forceWriteLog() {
    }
}
