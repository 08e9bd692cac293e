// Stand-in for the Meizu (Flyme) push SDK (com.meizu.cloud.pushsdk), which no repository serves.
// Push is a host service: requests are recorded in PushManager.lastRequest and logged, nothing is
// sent; MzPushMessageReceiver turns the push intents it receives into its callbacks.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
    /** The last request ("register appId", "unRegister appId", "checkPush appId pushId"), for a test to read. */
    public static volatile String lastRequest = null;
    /** Set when a registration feedback intent brings a push id. */
    static volatile String pushId = null;

    private static void request(String what) {
        lastRequest = what;
        Log.i("MzPushManager", what);
    }

    public static void register(Context context, String appId, String appKey) {
        request("register " + appId);
    }

    public static void unRegister(Context context, String appId, String appKey) {
        request("unRegister " + appId);
    }

    public static void checkPush(Context context, String appId, String appKey, String pushId) {
        request("checkPush " + appId + " " + pushId);
    }

    public static String getPushId(Context context) {
        return pushId;
    }
}
