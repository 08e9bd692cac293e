/*
 * Parameterless callback that is signalled when some operation completes.
 */
package com.norraVik.task.callback;

/**
 * 简单回调接口
 */
public interface SimpleCallback {
    void onComplete();
}
