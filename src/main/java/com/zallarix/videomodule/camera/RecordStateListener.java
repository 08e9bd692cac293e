/*
 * Callbacks for recording start, stop and error, and for changed recording and preview rotation.
 */
package com.zallarix.videomodule.camera;

/**
 * @description: 录制状态
 */

public interface RecordStateListener {
    void onSizeChanged(int degree,int previewDegree);
    void onRecordStart();
    void onRecordStop();
    void onRecordError();
}
