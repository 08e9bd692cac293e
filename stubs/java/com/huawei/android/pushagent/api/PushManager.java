// Stand-in for the Huawei push agent SDK (com.huawei.android.pushagent), which no repository
// serves. Push is a host service: requests are recorded in PushManager.lastRequest and logged,
// nothing is sent; PushEventReceiver turns the push intents it receives into its callbacks.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.util.Log;

public class PushManager {
    /** The last request, for a test to read. */
    public static volatile String lastRequest = null;

    private static void request(String what) {
        lastRequest = what;
        Log.i("HwPushManager", what);
    }

    public static void requestToken(Context context) {
        request("requestToken");
    }

    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
        request("enableReceiveNotifyMsg " + enable);
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
        request("enableReceiveNormalMsg " + enable);
    }
}
