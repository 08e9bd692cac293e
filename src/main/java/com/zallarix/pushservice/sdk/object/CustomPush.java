/*
 * Last-resort push handler that marks the bundled push service as started in shared preferences
 * and then broadcasts an invoke request, scoped to the app's own package, for that service. It
 * reports itself supported on every device, so the chain goes no further once it reaches this
 * handler.
 */
package com.zallarix.pushservice.sdk.object;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zallarix.pushservice.sdk.misc.CCLog;
import com.zallarix.pushservice.sdk.shared.BroadcastUtil;

class CustomPush extends IPushOpt {

    private static final String TAG = "customPush";
    @Override
    public String getName() {
        return "custom";
    }

    @Override
    boolean isSupported() {
        // Always true, so IPushOpt runs this handler instead of passing to a later one.
        return true;
    }

    @Override
    String[] getPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    void handlePush(Context context, PushParam params) {
        CCLog.i(TAG ,"bindPushService, pkgName: " + context.getPackageName());

        SharedPreferences prefs = context.getSharedPreferences(Constant.PREFERENCE_STORAGE_NAME,
                Context.MODE_MULTI_PROCESS);
        // The start flag is queued before the broadcast goes out; apply writes to disk
        // asynchronously.
        prefs.edit().putBoolean(Constant.KEY_EVENT_HANDLER_START_FLAG, true).apply();

        Intent msg = new Intent();
        msg.setAction("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
        // Limiting the intent to the host package keeps the broadcast to receivers inside this
        // app.
        msg.setPackage(context.getPackageName());
        msg.putExtra("BIND_APPLICATION_PACKAGE_NAME", context.getPackageName());

        BroadcastUtil.sendBroadcastRequestAsService(context, msg);
    }
}
