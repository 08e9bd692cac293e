/*
 * Runs when the app receives a push-related broadcast: a start-signal broadcast only records the
 * package name it carries in Misc.PACKAGE, while any other action starts PushServiceStarter on a
 * new thread and starts every service of this app whose manifest metadata sets attach_component to
 * true. The nested PushServiceStartController keeps static, process-wide state that decides, when
 * another app was chosen to host the push service, whether to wait for that app's confirmation or
 * fall back to this app. A five-second Timer bounds the wait, and when it expires unconfirmed the
 * cached start intent is replayed through PushServiceStarter.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.misc.CCLog;
import com.zallarix.pushservice.sdk.shared.Misc;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PushServiceInvoker extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CCLog.initXLog(context, "service");
        CCLog.i("PushServiceInvoker", "onReceive:" + intent.getAction());
        if ("com.zallarix.pushservice.sdk.action.SERVICE_START_SIGNAL".equals(intent.getAction())) {
            Misc.PACKAGE = intent.getStringExtra("DY_PACKAGE");
        } else {
            // PushServiceStarter reads SharedPreferences and calls startService, so it runs on its
            // own thread; the thread is not joined, so onReceive returns at once.
            new Thread(new PushServiceStarter(context, intent)).start();
            //拉起声明了attach_component的服务组件
            checkComponentToStart(context);
        }
    }

    /**
     * 从Manifest中获取需要被拉起的组件并启动
     */
    private void checkComponentToStart(Context context) {
        // Misc.SERVICE_COMPONENTS is static, so the service list is read from the package manager
        // once per process and reused by later broadcasts.
        if (null == Misc.SERVICE_COMPONENTS) {
            getServiceComponent(context);
        }
        // A single try covers the whole loop, so an exception for one service ends the pass and
        // the services after it are not started this time.
        try {
            for (String serviceName : Misc.SERVICE_COMPONENTS) {
                ComponentName component = new ComponentName(context, serviceName);
                ServiceInfo serviceInfo = context.getPackageManager().getServiceInfo(component,
                        PackageManager.GET_META_DATA);
                // Only an explicit true starts the service; a missing key or false leaves it
                // alone.
                if (null != serviceInfo.metaData
                        && serviceInfo.metaData.containsKey("attach_component")
                        && serviceInfo.metaData.getBoolean("attach_component")) {
                    Intent intent = new Intent();
                    intent.setComponent(component);
                    context.startService(intent);
                    CCLog.i("Start server " + serviceName);
                }
            }
        } catch (Exception e) {
            CCLog.e(e.getMessage());
        }
    }

    /**
     * 获取app所有Service组件
     */
    private void getServiceComponent(Context context) {
        // The list is assigned before the query, so if getPackageInfo throws it stays empty but
        // non-null and is not queried again in this process.
        Misc.SERVICE_COMPONENTS = new ArrayList<String>();
        try {
            ServiceInfo[] services = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            if (null != services) {
                for (ComponentInfo componentInfo : services) {
                    Misc.SERVICE_COMPONENTS.add(componentInfo.name);
                }
            }
        } catch (Exception e) {
            CCLog.e(e.getMessage());
        }
    }

    /**
     * ZallarixPushService启动控制
     */
    public static class PushServiceStartController {
        //当前Flag的可能值
        private static final int FLAG_NOT_RECEIVED = -1;
        /**
         * The flag leaves FLAG_INIT for FLAG_RECEIVED or FLAG_NOT_RECEIVED and afterwards moves
         * only between those two through updateControllerFlag; nothing in this class sets
         * FLAG_INIT again, so the wait for another app happens at most once per process.
         */
        private static final int FLAG_INIT = 0;
        private static final int FLAG_RECEIVED = 1;

        //被缓存的Intent，超时后使用此Intent再次发起startService请求
        private static Intent mCachedIntent = null;

        //"服务"广播相关控制变量声明 开始
        //当前控制Flag
        private static int mControllerFlag = FLAG_INIT;

        //超时计时器，超时后认为服务包广播未被收到
        private static Timer mTimer = null;

        /**
         * 根据[实际]Push服务是否已被发现，返回实际启动的服务包名
         *
         * @param selectedPkgName 由ServiceAppSelecotr优选出的服务包名
         */
        public static synchronized String adjustSelectedPkgName(final Context con, Intent intent, String selectedPkgName) {
            // Returns this app's package when it picked itself or when selectedPkgName is null or
            // empty; otherwise the flag decides. Example with own package a and selected b: in
            // FLAG_INIT b is returned and the timeout is armed; after an unconfirmed timeout the
            // flag is FLAG_NOT_RECEIVED and the next call returns a; after a confirmation b is
            // returned.
            String realPgkName = con.getPackageName();
            if (!TextUtils.isEmpty(selectedPkgName) && !selectedPkgName.equals(realPgkName)) {
                //没有选中当前APP，需要等待其它APP返回服务包BroadcastReceive
                CCLog.i("PushServiceStartController, adjustSelectedPkgName, " + getReadableFlag() + ", " + selectedPkgName);

                switch (mControllerFlag) {
                    // Each call in this state replaces the cached intent, so the timeout replays
                    // the latest request.
                    case FLAG_INIT: {
                        //缓存Intent，超时后使用
                        mCachedIntent = intent;

                        //启动超时任务
                        if (null == mTimer) {
                            // Only one timer exists at a time; repeated calls during the wait
                            // neither restart nor extend it.
                            mTimer = new Timer();
                            TimerTask timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    // Locks the same class monitor as the static synchronized
                                    // methods, so the timeout cannot interleave with
                                    // adjustSelectedPkgName or updateControllerFlag.
                                    synchronized (PushServiceStartController.class) {
                                        CCLog.w("PushServiceStartController, timeout, " + mCachedIntent);
                                        if (mControllerFlag != FLAG_RECEIVED) {
                                            updateControllerFlag(con, false/*认为没有收到*/);
                                        }
                                        // Cleared so adjustSelectedPkgName can create a new Timer
                                        // later.
                                        mTimer = null;
                                    }
                                }
                            };
                            // The delay is in milliseconds, giving the other app five seconds to
                            // confirm.
                            mTimer.schedule(timerTask, 1000*5);
                        }
                    }
                    break;
                    case FLAG_RECEIVED: {
                        //服务包广播已经发现收到了，无需处理
                    }
                    break;
                    case FLAG_NOT_RECEIVED: {
                        //没有收到服务包广播
                        selectedPkgName = realPgkName; //改成由当前APP启动服务
                    }
                    break;
                }
            } else {
                //选中了当前APP
                CCLog.i("PushServiceStartController, adjustSelectedPkgName, pickSelf, " + selectedPkgName);
                selectedPkgName = realPgkName; //由当前APP启动服务
            }
            return selectedPkgName;
        }

        /**
         * 更新当前控制标志
         *
         * @param received true：[被其它APP]收到服务包广播；false：没有收到服务包广播(可能是这个服务包未安装 或 未开启可通知)
         */
        public static synchronized void updateControllerFlag(Context context, boolean received) {
            // Called with false by the timeout above. A true call cancels the pending timeout and
            // drops the cached intent; a false call replays the cached intent, if any, through
            // PushServiceStarter on a new thread. The flag is set first, so a later
            // adjustSelectedPkgName sees the outcome even when no intent is cached.
            CCLog.d("updateControllerFlag, receivedFlag=" + received + ", " + (null == mCachedIntent ? "null" : "something"));
            mControllerFlag = received ? FLAG_RECEIVED : FLAG_NOT_RECEIVED;
            if (mControllerFlag == FLAG_RECEIVED) {
                //赋值当前App的服务包名
                if (TextUtils.isEmpty(Misc.PACKAGE)) {
                    // Filled only while still empty, so a package already stored by a start-signal
                    // broadcast is kept.
                    Misc.PACKAGE = context.getPackageName();
                    CCLog.e("DY_PACKAGE receive broadcast " + Misc.PACKAGE);
                }
                //横竖有被其它APP接收到服务包广播的，Flag就是被收到了。将超时任务取消
                if (null != mTimer) {
                    mTimer.cancel();
                    mTimer = null;
                }
                //有被其它APP接收到服务包广播的，不需要再次执行startService启动服务
                mCachedIntent = null;
            } else if (null != mCachedIntent) {
                //超时后仍未被任何APP收到服务包广播，对于命此APP，立刻再次执行startService启动服务
                new Thread(new PushServiceStarter(context, mCachedIntent)).start();
                // Dropped after one replay so a further false call does not start the service
                // again.
                mCachedIntent = null;
            }
        }

        /**
         * Used only for log text; the default branch covers values outside the three constants.
         */
        private static String getReadableFlag() {
            String str;
            switch (mControllerFlag) {
                case FLAG_INIT:
                    str = "[init]";
                    break;
                case FLAG_RECEIVED:
                    str = "[received]";
                    break;
                case FLAG_NOT_RECEIVED:
                    str = "[not received]";
                    break;
                default:
                    str = "[not define: " + mControllerFlag + "]";
                    break;
            }
            return str;
        }
    }
    //"服务"广播相关控制变量声明 结束
}
