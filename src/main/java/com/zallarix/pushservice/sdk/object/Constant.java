/*
 * Holds the shared-preferences file name and the keys that the push client and the custom push
 * path use to store the handler class, the flags and the service start marker.
 */
package com.zallarix.pushservice.sdk.object;

public class Constant {

    public static final String PREFERENCE_STORAGE_NAME = "ZALLARIX_PUSH_STORAGE";
    public static final String KEY_EVENT_HANDLER_CLASS_NAME = "KEY_EVENT_HANDLER_CLASS_NAME";
    public static final String KEY_EVENT_HANDLER_START_FLAG = "KEY_EVENT_HANDLER_START_FLAG";
    public static final String KEY_EVENT_HANDLER_MIX = "KEY_EVENT_HANDLER_MIX";
    public static final String KEY_FLAG_OUT_TEST = "KEY_FLAG_OUT_TEST";
    public static final String KEY_EVENT_MQTT_LOG = "KEY_EVENT_MQTT_LOG";

}
