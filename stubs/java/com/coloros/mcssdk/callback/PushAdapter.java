// Stand-in for the OPPO (ColorOS) push SDK, mcssdk (com.coloros.mcssdk), which no repository
// serves. Push is a host service: the registration request is recorded in PushManager.lastRequest
// and logged, nothing is sent; PushService turns the push intents it receives into callbacks.
package com.coloros.mcssdk.callback;

public class PushAdapter implements PushCallback {
    @Override
    public void onRegister(int code, String registerId) {
    }

    @Override
    public void onUnRegister(int code) {
    }

    @Override
    public void onGetPushStatus(int code, int status) {
    }

    @Override
    public void onGetNotificationStatus(int code, int status) {
    }
}
