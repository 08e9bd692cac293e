// Stand-in for the Huawei push agent SDK (com.huawei.android.pushagent), which no repository
// serves. Push is a host service: requests are recorded in PushManager.lastRequest and logged,
// nothing is sent; PushEventReceiver turns the push intents it receives into its callbacks.
package com.huawei.android.pushagent;

public class PushReceiver {
    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }
}
