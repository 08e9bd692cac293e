/*
 * Implemented by callers to decide, from bytes done and total length, whether a transfer keeps
 * going.
 */
package com.norraVik.net;

public interface DownloadCallback
{
    // 数据块处理模式回调函数
    boolean shouldContinue(long cur, long len);
}
