/*
 * Handles a bind-success broadcast. It reads the bound application info and adds "_0" to its
 * device id when the shared preference KEY_EVENT_HANDLER_MIX is set. When a sender package name is
 * given, it wraps the info with that name, then passes the result to
 * ZallarixPushProxy.onBindApplicationSuccess.
 */
package com.zallarix.pushservice.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.misc.CCLog;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.ExtendedBoundApplicationInfo;

class ApplicationBindSuccessReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean mixed;
        BoundApplicationInfo info = (BoundApplicationInfo) intent.getSerializableExtra("BOUNDED_APPLICATION_INFO");
        String packageName = intent.getStringExtra("BOUNDED_APPLICATION_PACKAGE_NAME");
        // Mode 4 is Context.MODE_MULTI_PROCESS, so the flag is reloaded from disk rather than
        // taken from an older in-process copy.
        if (context.getSharedPreferences("ZALLARIX_PUSH_STORAGE", 4).getBoolean("KEY_EVENT_HANDLER_MIX", false)) {
            mixed = true;
        } else {
            mixed = false;
        }
        BoundApplicationInfo info2 = info;
        // info2 is the same object as info, so the suffix is already set on info before it is
        // wrapped below.
        info2.deviceId += mixed ? "_0" : "";
        CCLog.d("SUFFIX", "getRegisteredDeviceInfo: set DY suffix _0 " + mixed + " id:" + info2.deviceId);
        if (!TextUtils.isEmpty(packageName)) {
            ExtendedBoundApplicationInfo extendedInfo = new ExtendedBoundApplicationInfo(info);
            extendedInfo.from = packageName;
            info2 = extendedInfo;
        }
        ZallarixPushProxy.onBindApplicationSuccess(info2, context);
    }
}
