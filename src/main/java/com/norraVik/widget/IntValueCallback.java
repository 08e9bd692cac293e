/*
 * Single-method callback that delivers one int value.
 */
package com.norraVik.widget;

public interface IntValueCallback {
    void onValue(int arg_value);
}
