// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no repository serves. Push is a
// host service: the registration request is recorded in lastRequest and logged, nothing is sent.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {
    /** The last request, for a test to read. */
    public static volatile String lastRequest = null;

    public static void registerPush(Context context, String appId, String appKey) {
        lastRequest = "registerPush " + appId;
        Log.i("MiPushClient", lastRequest);
    }
}
