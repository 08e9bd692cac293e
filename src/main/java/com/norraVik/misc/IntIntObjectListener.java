/*
 * Single-method callback, so a lambda can implement it.
 */
package com.norraVik.misc;

/**
 * 接收2个int和一个Object的监听器
 */
public interface IntIntObjectListener {
    void onEvent(int val1, int val2, Object obj);
}
