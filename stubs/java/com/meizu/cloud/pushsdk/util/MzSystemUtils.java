// Stand-in for the Meizu (Flyme) push SDK (com.meizu.cloud.pushsdk), which no repository serves.
// Push is a host service: requests are recorded in PushManager.lastRequest and logged, nothing is
// sent; MzPushMessageReceiver turns the push intents it receives into its callbacks.
package com.meizu.cloud.pushsdk.util;

import android.os.Build;

public class MzSystemUtils {
    public static boolean isBrandMeizu() {
        return "meizu".equalsIgnoreCase(Build.BRAND) || "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
