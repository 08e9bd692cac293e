/*
 * Android service hosting the push client. onCreate reads the debug and MQTT-logging flags from
 * the shared preference file and sets up logging. The first accepted onStartCommand builds the
 * device manager, the connection manager and the receiver, and each command may carry a bind
 * request. On destroy it tears these down and, when a target package is set, schedules a broadcast
 * two seconds later that asks that package to start the service; the target is this package unless
 * shouldStopSelf named another.
 */
package com.zallarix.pushservice.sdk.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import org.eclipse.paho.client.mqttv3.logging.LoggerFactory;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.zallarix.pushservice.sdk.misc.MqttLogger;
import com.tencent.mars.xlog.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

public class ZallarixPushService extends Service {

    /**
     * Makes the setup in onStartCommand run once per instance; onDestroy resets it.
     */
    private boolean mIsRunning = false;
    GlobalDeviceManager mGlobalDeviceManager = null;
    /**
     * 记录绑定应用请求
     */
    Set<String> queuedBindingApplicationPackages = null;

    PushServiceSideReceiver mPushServiceSideReceiver = null;
    PushConnectionManager mPushConnectionManager = null;

    /**
     * Null until setup runs, so a service destroyed before any start schedules no restart
     * broadcast.
     */
    private String mShouldRunPackage = null;
    /**
     * Once set by shouldStopSelf, every later onStartCommand is ignored for this instance.
     */
    private boolean mShouldStopService = false;

    private PackageSniffer mServerSniffer = new PackageSniffer();

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences pref = getSharedPreferences(
                "ZALLARIX_PUSH_STORAGE", MODE_MULTI_PROCESS);

        boolean isOutTest = pref.getBoolean("KEY_FLAG_OUT_TEST", false);
        // DEBUG must be set here, before GlobalDeviceManager is built, because its constructor
        // uses it to choose the API URLs; the sniffer is installed only outside debug mode.
        PushSettings.DEBUG = isOutTest;
        if (!PushSettings.DEBUG) {
            mServerSniffer.installServer(this);
        }
        CCLog.initXLog(this, "service");
        CCLog.i("ZallarixPushService, debug: " + isOutTest +
                ", serviceId: " + hashCode());

        MqttLogger.setMQttLoggable(pref.getBoolean("KEY_EVENT_MQTT_LOG", false));
        LoggerFactory.setLogger(MqttLogger.class.getName());

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (!mShouldStopService) {
            // The custom server file is read before the managers are built, so any settings it
            // changes are in place when they are created; the queue must exist before
            // GlobalDeviceManager, which adds to it.
            if (!mIsRunning) {
                // 初始initialization.
                mIsRunning = true;
                tryUseCustomPushServer();
                queuedBindingApplicationPackages = new HashSet<String>();
                mGlobalDeviceManager = new GlobalDeviceManager(this);
                mPushConnectionManager = new PushConnectionManager(this);
                mShouldRunPackage = getPackageName();

                mPushServiceSideReceiver = new PushServiceSideReceiver(this);
                mPushConnectionManager.start();

            }
            // 处理外部绑定请求
            String extraAppPackageName = (intent == null) ? null : intent.getStringExtra(
                    "BIND_APPLICATION_PACKAGE_NAME");

            // A sticky restart can deliver a null intent, which carries no bind request.
            if (extraAppPackageName != null) {
                // In debug mode only this service's own package may bind; other requests are
                // logged and dropped.
                if (PushSettings.DEBUG && !extraAppPackageName.equals(this.getPackageName())) {
                    CCLog.w("bind app fail since current service is in debug mode, " +
                            "cur: " + getPackageName() + ", bindApp: " + extraAppPackageName);
                } else {
                    mGlobalDeviceManager.bindApplication(extraAppPackageName);
                }
            }
        }
        // START_STICKY asks the system to restart the service after it is killed, possibly with a
        // null intent.
        return START_STICKY;
    }


    /**
     * 内部测试包自动切换并且存在Custom API定义文件时使用自定义服务器地址
     */
    private void tryUseCustomPushServer() {
        // Reads the first two lines of a file on external storage as API and MQTT hosts and
        // applies them only if both exist and PushSettings.CUSTOM is true; any error while opening
        // or reading it is ignored.
        InputStream in = null;
        try {

            String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/zallarix/push/config.txt";// 自定义地址

            in = new FileInputStream(fileUrl);

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String customAPIHost = reader.readLine();
            String customMQTTHost = reader.readLine();

            if (customAPIHost != null && customMQTTHost != null && PushSettings.CUSTOM) {
                PushSettings.useCustomServerURL(customAPIHost, customMQTTHost);
                LogUtil.printLog("Custom Server file detected. Will use this setting: API "
                        + customAPIHost + " MQTT:" + customMQTTHost);

                CCLog.d("Custom Server file detected. Will use this setting: API "
                        + customAPIHost + " MQTT:" + customMQTTHost
                );
            }
        } catch (Exception e) {
            // 读取文件报错，不需要做任何事
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        CCLog.i("Shutting down service from " + getPackageName());

        mIsRunning = false;

        if (mPushServiceSideReceiver != null) {
            mPushServiceSideReceiver.onDestroy();
        }

        if (mPushConnectionManager != null) {
            mPushConnectionManager.onDestroy();
        }

        // The alarm fires about 2000 ms later with RTC_WAKEUP; setting an alarm with a matching
        // PendingIntent replaces the earlier one, so repeated destroys leave one pending
        // broadcast.
        if (!TextUtils.isEmpty(mShouldRunPackage)) {
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent newIntent = new Intent("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
            newIntent.setPackage(mShouldRunPackage);
            newIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            PendingIntent pending = PendingIntent.getBroadcast(this, 0x981, newIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2000, pending);
        }

        mServerSniffer.uninstall(this);

        // Flushes buffered log output before the service goes away.
        Log.appenderFlush(true);

        super.onDestroy();
    }

    /**
     * The package and stop flag are set before stopSelf, so onDestroy targets the new package and
     * any start arriving meanwhile is ignored.
     */
    public void shouldStopSelf(String newPackageName) {
        CCLog.i("Service, stop self.");
        mShouldRunPackage = newPackageName;
        mShouldStopService = true;
        stopSelf();
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Intent intent = null;
        try {
            intent = super.registerReceiver(receiver, filter);
        } catch (Throwable t) {
            CCLog.w("pushService, registerReceiver, error, e: " + t.getMessage());
        }
        return intent;
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            super.unregisterReceiver(receiver);
        } catch (Throwable t) {
            CCLog.w("pushService, unregisterReceiver, error, e: " + t.getMessage());
        }
    }
}
