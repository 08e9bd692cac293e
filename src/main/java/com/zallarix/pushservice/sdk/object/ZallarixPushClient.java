/*
 * Entry point for binding push. It sets up logging, writes the event handler class name and the
 * flags to the shared preferences file, and then runs the handler chain from its first entry. When
 * the test flag differs from the stored value, it also broadcasts a config intent to the app's own
 * package carrying the new debug mode.
 */
package com.zallarix.pushservice.sdk.object;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zallarix.pushservice.sdk.PushEventHandler;
import com.zallarix.pushservice.sdk.global.PushSettings;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.zallarix.pushservice.sdk.shared.BroadcastUtil;

public class ZallarixPushClient {

    private ZallarixPushClient() { }

    public static void bindPushService(Class<? extends PushEventHandler> handlerClz, PushParam params) {

        CCLog.initXLog(params.getContext());

        // Config is written before the chain runs, so the service started by the custom handler
        // already finds the handler class and flags.
        initConfig(params.getContext(), handlerClz, params);
        params.getChain().process(params);
    }

    private static void initConfig(Context context, Class<? extends PushEventHandler> handlerClz,
                           PushParam params) {

        SharedPreferences prefs = context.getSharedPreferences(Constant.PREFERENCE_STORAGE_NAME,
                Context.MODE_MULTI_PROCESS);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Constant.KEY_EVENT_HANDLER_CLASS_NAME, handlerClz.getName());
        editor.putBoolean(Constant.KEY_EVENT_HANDLER_MIX, params.getFlagMixPush());
        editor.putBoolean("force_sync", true);
        editor.putBoolean(Constant.KEY_EVENT_MQTT_LOG, false);

        // Read before the commit so the old value is compared; for example, stored false and new
        // true triggers the broadcast.
        final boolean preDebugMode = prefs.getBoolean(Constant.KEY_FLAG_OUT_TEST, false);
        editor.putBoolean(Constant.KEY_FLAG_OUT_TEST, params.getFlagOutTest());

        // commit writes synchronously, so the values are stored before the config broadcast below
        // is sent.
        editor.commit();

        // Mirrors the test flag into the in-process PushSettings.DEBUG field.
        PushSettings.DEBUG = params.getFlagOutTest();

        if (preDebugMode != params.getFlagOutTest()) {

            Intent msg = new Intent("com.zallarix.pushservice.sdk.action.SERVICE_CONFIG");
            msg.setPackage(context.getPackageName());
            msg.putExtra("SERVICE_CONFIG_DEBUG_MODE", params.getFlagOutTest());

            BroadcastUtil.sendBroadcastRequestAsService(context, msg);
        }
    }
}
