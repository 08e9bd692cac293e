// Stand-in for the OPPO (ColorOS) push SDK, mcssdk (com.coloros.mcssdk), which no repository
// serves. Push is a host service: the registration request is recorded in PushManager.lastRequest
// and logged, nothing is sent; PushService turns the push intents it receives into callbacks.
package com.coloros.mcssdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.coloros.mcssdk.callback.PushCallback;

public class PushManager {
    /** The last request, for a test to read. */
    public static volatile String lastRequest = null;

    private static final PushManager INSTANCE = new PushManager();
    private static final String[] PUSH_SERVICE_PACKAGES = {"com.coloros.mcs", "com.heytap.mcs"};

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Push works where the system's OPPO push service package is installed. */
    public static boolean isSupportPush(Context context) {
        for (String pkg : PUSH_SERVICE_PACKAGES) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        lastRequest = "register " + appKey;
        Log.i("OppoPushManager", lastRequest);
    }
}
