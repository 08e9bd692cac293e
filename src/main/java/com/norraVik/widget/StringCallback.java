/*
 * Single-method callback that delivers one String result.
 */
package com.norraVik.widget;

/**
 * 字符串回调
 */
public interface StringCallback {
    void onResult(String arg_result);
}
