/*
 * Pairs its payload with the page function name setLocation; the content string is kept by the
 * base class exactly as passed in.
 */
package com.norraVik.serialization.webShowCallback;

import android.support.annotation.NonNull;

/**
 * 选择当前定位之后页面回调
 */

public class WebShowSelectLocation extends BaseWebShowCallback {
    public WebShowSelectLocation(String callbackContent) {
        super(callbackContent);
    }

    @NonNull
    @Override
    public String getCallbackFunction() {
        return "setLocation";
    }
}
