/*
 * Holds a serializable callback payload string fixed at construction; each subclass supplies the
 * constant function name that the payload is paired with.
 */
package com.norraVik.serialization.webShowCallback;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * 页面展示回调包，用于封装web回调
 * <p>包含页面回调的基础信息，如回调方法名</p>
 */

public abstract class BaseWebShowCallback implements Serializable {
    private String callbackContent;

    BaseWebShowCallback(String callbackContent) {
        this.callbackContent = callbackContent;
    }

    public String getCallbackContent() {
        return callbackContent;
    }

    @NonNull
    public abstract String getCallbackFunction();
}
