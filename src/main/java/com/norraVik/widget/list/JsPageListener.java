/*
 * Callbacks invoked when a JS page starts and finishes loading.
 */
package com.norraVik.widget.list;

/**
 * JS页面事件回调的监听
 */
public interface JsPageListener {
    void onLoadStart();
    void onLoadEnd();
}
