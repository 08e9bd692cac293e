/*
 * Chooses which installed app should host ZallarixPushService and starts it there with an explicit
 * intent. It runs on a worker thread started by PushServiceInvoker or PushServiceStartController,
 * turns a package-removal broadcast into a package to exclude from the choice, and calls
 * startService only when the stored start flag is set or the invoking action is
 * INVOKE_PUSH_SERVICE.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.misc.CCLog;
import com.zallarix.pushservice.sdk.shared.ServiceAppSelector;

public class PushServiceStarter implements Runnable {

    private Context mContext;
    private Intent mInvokedIntent;

    public PushServiceStarter(Context context, Intent intent) {
        mContext = context;
        mInvokedIntent = intent;
    }

    @Override
    public void run() {
        //判断是不是已卸载某APP, 是就在Intent附加属性中做特殊标记
        String uninstallPkgName = null;
        // A removal that is part of an update carries EXTRA_REPLACING true and is not treated as
        // an uninstall.
        if (mInvokedIntent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)
                && !mInvokedIntent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // The data URI has the form package:name, so the scheme-specific part is the bare
            // package name.
            uninstallPkgName = mInvokedIntent.getData().getSchemeSpecificPart();
            CCLog.i("Uninstall detected: " + uninstallPkgName + ", will exclude this package.");
        }

        String pkgName = ServiceAppSelector.select(mContext, uninstallPkgName);
        if (TextUtils.isEmpty(pkgName)) {
            // Falls back to this app when the selector names no package.
            pkgName = mContext.getPackageName();
        }

        CCLog.i("DY_PACKAGE PushServiceStarter start " + pkgName);
        //构造启动DuoyiPushService的Intent
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkgName, ZallarixPushService.class.getName()));
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        if (mInvokedIntent.hasExtra("BIND_APPLICATION_PACKAGE_NAME")) {
            intent.putExtra("BIND_APPLICATION_PACKAGE_NAME",
                    mInvokedIntent.getStringExtra("BIND_APPLICATION_PACKAGE_NAME"));
        }
        //放入附加属性以便在startService()执行中被看到
        if (null != uninstallPkgName) {
            intent.putExtra("EXCLUDE_PACKAGE_WHEN_SELECTING", uninstallPkgName);
        }
        // MODE_MULTI_PROCESS makes the preferences reload from disk, so a start flag written by
        // another process is seen.
        SharedPreferences sp = mContext.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS);
        boolean startFlag = sp.getBoolean("KEY_EVENT_HANDLER_START_FLAG", false);
        //已设置启动标志或应用内调用时才启动服务
        if (startFlag || "com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE".equals(mInvokedIntent.getAction())) {
            try {
                mContext.startService(intent);
                CCLog.i("PushServiceStarter, start, startFlag: " + startFlag + ", action: " + intent.getAction());
            } catch (Throwable e) {
                CCLog.e("exception in startService :" + e.getMessage());
            }
        } else {
            CCLog.w("PushServiceStarter do not need to start.");
        }
    }
}
