/*
 * Receives a recording result: target URL, video id and full video file path.
 */
package com.norraVik.task.callback;

/**
 * 录制回调接口
 */
public interface RecordCallback {
    void onRecord(String targetUrl, long videoId, String videoFullPath);
}
