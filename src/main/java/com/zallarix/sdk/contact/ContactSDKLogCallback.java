package com.zallarix.sdk.contact;

/**
 * Log callback of the contact sdk, set with {@link ContactSDK#setContactSDKLogCallback}. Every
 * SdkLog call goes here; the host decides where the lines are written.
 */
public interface ContactSDKLogCallback {

    void i(String tag, String msg);

    void d(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable throwable);
}
