package com.zallarix.sdk.contact;

/**
 * Contact sdk callback when you use:
 * <ul>
 * <li>{@link ContactSDK#getContactListInfo(android.content.Context, String, String, ContactSDKCallback2)}
 * <li>{@link ContactSDK#share(android.content.Context, String, String, java.util.List, String, ContactSDKCallback2)}
 * </ul>
 */
public interface ContactSDKCallback2<T> {

    /**
     * Result may be null; getContactListInfo passes null for an empty account id.
     */
    void onSuccess(T result);

    void onException(Throwable exception);

}
