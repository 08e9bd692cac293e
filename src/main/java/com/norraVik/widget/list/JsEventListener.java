package com.norraVik.widget.list;

/**
 * JS事件的回调监听
 * Both callbacks have empty defaults: a listener implements the one it receives.
 */
public interface JsEventListener {
    /** 执行JS代码（UI中触发）的回调  */
    default void onEvent(int eventType, int msgType, String script) {
    }
    /** 屏蔽JS的回调 */
    default void onToggle(boolean hasJs) {
    }
}
