/*
 * Pairs its payload with the page function name setCalendarDate; the content string is stored and
 * returned by the base class.
 */
package com.norraVik.serialization.webShowCallback;

import android.support.annotation.NonNull;

/**
 * 选择日期之后页面回调
 */

public class WebShowSelectDate extends BaseWebShowCallback {
    public WebShowSelectDate(String callbackContent) {
        super(callbackContent);
    }

    @NonNull
    @Override
    public String getCallbackFunction() {
        return "setCalendarDate";
    }
}
