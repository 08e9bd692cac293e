/*
 * Pairs its payload with the page function name setMember; the content string is stored and
 * returned by the base class as given.
 */
package com.norraVik.serialization.webShowCallback;

import android.support.annotation.NonNull;

/**
 * 选择成员（不含群组）之后页面回调
 */

public class WebShowSelectMemberWithoutGroup extends BaseWebShowCallback {
    public WebShowSelectMemberWithoutGroup(String callbackContent) {
        super(callbackContent);
    }

    @NonNull
    @Override
    public String getCallbackFunction() {
        return "setMember";
    }
}
