/*
 * Receives JavaScript callbacks from a WebView and hands their payload to onMessage on the main
 * thread. It also builds javascript: URLs that call a page function by name.
 */
package com.norraVik.widget.list;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.norraVik.activity.BaseActivity;

/**
 * JS与APP(Native)之间的接口
 */
public abstract class JsBridge {

    private Handler handler = null;

    /** JS回调的消息转到主线程处理 */
    public JsBridge(BaseActivity activity) {
        // Methods marked @JavascriptInterface are called on a WebView background thread, so this
        // main-looper handler moves every callback to the UI thread.
        handler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onMessage((String) msg.obj);
            }
        };
    }

    /** 通知结果(含数据) */
    @JavascriptInterface
    public void tryResponse(String abnormalResult) {
        handler.sendMessage(Message.obtain(null, 0, 0, 0, abnormalResult));
    }

    @JavascriptInterface
    public void tryResponse() {
        // Sends no object, so onMessage receives null.
        handler.sendMessage(Message.obtain(null, 0, 0, 0));
    }
    /** 接受JS的消息 */
    protected abstract void onMessage(String msg);

    /** 构建JS事件的代码 */
    public static String buildCallScript(String customMethod) {
        return "javascript:" + customMethod + "()";
    }
    /** 构建JS事件的代码(带参数的JS自定义方法) */
    public static String buildCallScript(String customMethod, String params) {
        // Example: ("f", "x") returns "javascript:f('x')", and a null params returns
        // "javascript:f()".
        return params == null ? buildCallScript(customMethod) : "javascript:" + customMethod + "('" + params + "')";
    }
}
