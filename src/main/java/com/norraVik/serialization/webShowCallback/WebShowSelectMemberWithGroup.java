/*
 * Pairs its payload with the page function name setMembersContainGroup; the content string is
 * stored and returned by the base class.
 */
package com.norraVik.serialization.webShowCallback;

import android.support.annotation.NonNull;

/**
 * 选择成员（含群组）之后页面回调
 */

public class WebShowSelectMemberWithGroup extends BaseWebShowCallback {
    public WebShowSelectMemberWithGroup(String callbackContent) {
        super(callbackContent);
    }

    @NonNull
    @Override
    public String getCallbackFunction() {
        return "setMembersContainGroup";
    }
}
