/*
 * Callback interface with one no-argument method, onComplete, that signals completion.
 */
package com.zallarix.videomodule.camera;

/**
 * @description: 录制完成
 */

public interface CompletionListener {
    void onComplete();
}
