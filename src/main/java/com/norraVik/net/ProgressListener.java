/*
 * Declares a callback that receives a current and a maximum int value.
 */
package com.norraVik.net;

public interface ProgressListener
{
    void onProgress(int cur, int max);
}
