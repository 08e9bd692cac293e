// Stand-in for the Meizu (Flyme) push SDK (com.meizu.cloud.pushsdk), which no repository serves.
// Push is a host service: requests are recorded in PushManager.lastRequest and logged, nothing is
// sent; MzPushMessageReceiver turns the push intents it receives into its callbacks.
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus extends BasicPushStatus {
    public PushSwitchStatus(String code, String message) {
        super(code, message);
    }
}
