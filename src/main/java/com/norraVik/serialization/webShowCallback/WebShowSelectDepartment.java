/*
 * Pairs its payload with the page function name setDepartment; the base class stores and returns
 * the content string as given.
 */
package com.norraVik.serialization.webShowCallback;

import android.support.annotation.NonNull;

/**
 * 返回部门回调
 */

public class WebShowSelectDepartment extends BaseWebShowCallback{
    public WebShowSelectDepartment(String callbackContent) {
        super(callbackContent);
    }

    @NonNull
    @Override
    public String getCallbackFunction() {
        return "setDepartment";
    }
}
