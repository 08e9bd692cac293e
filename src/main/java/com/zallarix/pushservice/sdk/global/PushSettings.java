/*
 * Holds process-wide, mutable push configuration as static fields: HTTP and DNS server bases with
 * API paths, MQTT server addresses and timeouts, a debug switch, and a doubling retry interval for
 * waking the network. Callers read the fields directly, while useCustomServerURL and
 * getMqttServerUrl change or choose among them.
 */
package com.zallarix.pushservice.sdk.global;

import android.text.TextUtils;

public class PushSettings {

    public static final int MIN_WAKEUP_NETWORK_RETRY_INTERVAL = 15;
    /**
     * The cap is 64 times the minimum, so the interval can double six times: 15, 30, 60, 120, 240,
     * 480, 960.
     */
    public static final int MAX_WAKEUP_NETWORK_RETRY_INTERVAL = 15*64;
    public static final int MQTT_VERSION = 4;
    public static final int MAX_WAKE_LOCK_HOLD_TIME = 35;

    //正式http(s)服务器地址
    public static String API_SERVER_URL_BASE_0 = "https://push.example:48089";
    public static String API_SERVER_URL_BASE_1 = "https://aps.example:48082";
    public static String API_SERVER_URL_BASE_2 = "https://aps4.example:48082";

    public static String API_URL_REGISTER_DEVICE = "/api/register";

    public static String API_URL_JOIN_GROUP = "/api/joinGroup";

    public static String API_URL_QUIT_GROUP = "/api/quitGroup";

    //正式版DNS域名服务器
    public static String API_URL_GET_DEVICE = "/dns?id=";

    public static boolean CUSTOM = false;
    public static String API_URL_GET_DEVICE_SERVER_0 = "https://push.example:38082";
    public static String API_URL_GET_DEVICE_SERVER_1 = "https://aps.example:38084";
    public static String API_URL_GET_DEVICE_SERVER_2 = "https://aps4.example:38084";

    //正式版MQTT服务器域名
    public static String MQTT_SERVER_URL_OFFICIAL = "tcp://aps.example:2883";
    //测试版MQTT服务器域名
    public static String MQTT_SERVER_URL_DEBUG = "tcp://push.example:2883";
    //由DNS服务器获取到的动态MQTT服务器域名
    public static String MQTT_SERVER_QUERIED = null;

    public static int mqttConnectionTimeout = 30;
    public static int httpConnectionTimeout = 30;
    public static int httpReadTimeout = 30;

    public static int keepAliveInterval = 240;

    public static boolean cleanSession = false;
    public static int disconnectTimeout = 1;

    public static boolean DEBUG = false;

    private static int wakeUpNetworkRetryInterval = MIN_WAKEUP_NETWORK_RETRY_INTERVAL;

    public static void useCustomServerURL(String base, String getDevice) {
        // Replaces only the base-1 entries; join and quit become full URLs built on the new base,
        // and the register path is reset to its default.
        API_SERVER_URL_BASE_1 = base;
        API_URL_GET_DEVICE_SERVER_1 = getDevice;

        API_URL_REGISTER_DEVICE = "/api/register";
        API_URL_JOIN_GROUP = API_SERVER_URL_BASE_1 + "/api/joinGroup";
        API_URL_QUIT_GROUP = API_SERVER_URL_BASE_1 + "/api/quitGroup";
    }

    public static String getMqttServerUrl() {
        // A server address obtained through DNS takes priority; DEBUG only matters while none is
        // stored.
        if (!TextUtils.isEmpty(MQTT_SERVER_QUERIED)) {
            return MQTT_SERVER_QUERIED;
        } else {
            return DEBUG ? MQTT_SERVER_URL_DEBUG : MQTT_SERVER_URL_OFFICIAL;
        }
    }

    public static int getWakeUpNetworkRetryInterval() {
        int retry;
        // Returns the current value and doubles it for next time, clamping once it exceeds the
        // cap. From the start value the calls return 15, 30, 60, 120, 240, 480, 960, and every
        // later call returns 960 while the stored value alternates between 1920 and 960.
        if (wakeUpNetworkRetryInterval > MAX_WAKEUP_NETWORK_RETRY_INTERVAL) {
            wakeUpNetworkRetryInterval = MAX_WAKEUP_NETWORK_RETRY_INTERVAL;
            retry = wakeUpNetworkRetryInterval;
        } else {
            retry = wakeUpNetworkRetryInterval;
            wakeUpNetworkRetryInterval *= 2;
        }

        return retry;
    }

    public static void resetWakeUpNetworkRetryInterval() {
        // Restarts the backoff so the next call returns the minimum again.
        wakeUpNetworkRetryInterval = MIN_WAKEUP_NETWORK_RETRY_INTERVAL;
    }
}
