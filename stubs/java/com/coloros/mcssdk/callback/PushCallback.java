// Stand-in for the OPPO (ColorOS) push SDK, mcssdk (com.coloros.mcssdk), which no repository
// serves. Push is a host service: the registration request is recorded in PushManager.lastRequest
// and logged, nothing is sent; PushService turns the push intents it receives into callbacks.
package com.coloros.mcssdk.callback;

public interface PushCallback {
    void onRegister(int code, String registerId);

    void onUnRegister(int code);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);
}
