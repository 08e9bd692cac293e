/*
 * Receives a share request: an integer type plus title, content, cover URL and detail URL.
 */
package com.norraVik.task.callback;

import android.content.Context;

/**
 * 分享回调接口
 */
public interface ShareCallback {
    void onShare(Context context, int type,
                 String title, String content, String coverUrl, String detailUrl);
}
