/*
 * Callbacks for recording: start, progress in milliseconds, finish with file path, duration and
 * size, and save result.
 */
package com.zallarix.videomodule.camera;

/**
 * @description: 录制回调
 */

public interface RecordEventListener {
    void onStart();

    void onProgress(int milliSecond);

    void onFinish(String normalPath, int duration, int width, int height);

    void onSaved(String thumb, boolean hasSoundTrack, boolean success);
}
