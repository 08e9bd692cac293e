package com.zallarix.pushservice.sdk;

/**
 * What a PushEventHandler returns for a common message: the small icon of the notification
 * (-1 = the app icon), and digested = the handler has dealt with the message itself.
 */
public class NotificationSettings {
    public int smallIconResId = -1;
    public boolean digested = false;
}
