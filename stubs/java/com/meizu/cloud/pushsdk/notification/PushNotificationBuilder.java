// Stand-in for the Meizu (Flyme) push SDK (com.meizu.cloud.pushsdk), which no repository serves.
// Push is a host service: requests are recorded in PushManager.lastRequest and logged, nothing is
// sent; MzPushMessageReceiver turns the push intents it receives into its callbacks.
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
    private int mStatusbarIcon;
    private int mLargIcon;

    public void setmStatusbarIcon(int icon) {
        this.mStatusbarIcon = icon;
    }

    public void setmLargIcon(int icon) {
        this.mLargIcon = icon;
    }

    public int getmStatusbarIcon() {
        return mStatusbarIcon;
    }

    public int getmLargIcon() {
        return mLargIcon;
    }
}
