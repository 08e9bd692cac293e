// Stand-in for the GCM client library (com.google.android.gcm), which no repository serves.
// Push is a host service: registration requests are recorded in GCMRegistrar.lastRequest and
// logged, nothing is sent; GCMBaseIntentService turns the GCM intents it receives into callbacks.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class GCMRegistrar {
    /** The last request, for a test to read. */
    public static volatile String lastRequest = null;

    private static final String PREFS = "com.google.android.gcm";

    private GCMRegistrar() {
    }

    /** GCM needs nothing of the device here; the stand-in accepts every device. */
    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static void register(Context context, String... senderIds) {
        lastRequest = "register " + java.util.Arrays.toString(senderIds);
        Log.i("GCMRegistrar", lastRequest);
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean("onServer", false);
    }

    public static void onDestroy(Context context) {
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString("regId", regId).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
