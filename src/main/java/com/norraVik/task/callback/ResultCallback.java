/*
 * Delivers a map of string keys to integers, with a context and an extra string.
 */
package com.norraVik.task.callback;

import android.content.Context;

import com.norraVik.misc.HashList;

/**
 * 结果回调接口
 */
public interface ResultCallback {
    void onResult(Context context, HashList<String, Integer> result, String extra);
}
