package com.norraVik.push.gcm;

import android.content.Context;

import com.zallarix.pushservice.sdk.misc.CCLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Tells the push server about a GCM registration id, after the GCM client demo's helper of the
 * same name: a form POST of "regId=..." to {serverUrl}/register or {serverUrl}/unregister.
 *
 * Only the legacy GCM path (GCMPush, GCMIntentService) calls it. A failed POST is logged and
 * reported as false; nothing is retried here.
 */
public final class ServerUtilities {

    private static final int TIMEOUT_MS = 10 * 1000;

    private ServerUtilities() {
    }

    public static boolean register(Context context, String serverUrl, String regId) {
        CCLog.i("GCM register on server, regId=" + regId);
        return post(serverUrl + "/register", regId);
    }

    public static boolean unregister(Context context, String serverUrl, String regId) {
        CCLog.i("GCM unregister on server, regId=" + regId);
        return post(serverUrl + "/unregister", regId);
    }

    private static boolean post(String endpoint, String regId) {
        HttpURLConnection conn = null;
        try {
            byte[] body = ("regId=" + URLEncoder.encode(regId == null ? "" : regId, "UTF-8")).getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(endpoint).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int status = conn.getResponseCode();
            if (status != 200) {
                CCLog.e("GCM server post failed, " + endpoint + ", status=" + status);
                return false;
            }
            return true;
        } catch (IOException | RuntimeException e) {
            CCLog.e("GCM server post failed, " + endpoint + ", " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
