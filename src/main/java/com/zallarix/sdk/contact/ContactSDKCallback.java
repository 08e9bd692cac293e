package com.zallarix.sdk.contact;

import android.app.Activity;

/**
 * Contact sdk callback
 * <ul>
 * <li>{@link #pushActivity(Activity)}
 * <li>{@link #popActivity(Activity)}
 * <li>{@link #startShareFromContact(Activity)}
 * </ul>
 */
public interface ContactSDKCallback {
    /**
     * Called when a contact sdk activity starts.<br/>
     * Need to push this activity object into a list.
     *
     * @param activity contact sdk activity
     */
    void pushActivity(final Activity activity);

    /**
     * Called when a contact sdk activity exits.<br/>
     * Need to pop this activity object from the previously pushed list.
     *
     * @param activity contact sdk activity
     */
    void popActivity(final Activity activity);

    /**
     * Start sharing the contact information from the given activity;
     * {@link ContactSDK#share(String)} then shares from this activity.
     *
     * @param activity do share which activity
     */
    void startShareFromContact(final Activity activity);
}
