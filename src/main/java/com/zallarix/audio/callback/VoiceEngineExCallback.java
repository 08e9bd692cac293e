/*
 * Declares the one callback that delivers format-conversion results to callers.
 */
package com.zallarix.audio.callback;

/**
 * 语音引擎扩展回调接口
 *
 */
public interface VoiceEngineExCallback {
    void onConvertDyaResult(int userData, int result, byte[] path, int pathLength);
}
