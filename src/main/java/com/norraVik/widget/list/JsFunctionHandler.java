/*
 * Handles a JSON message from a JS call. getCode returns 0 unless a subclass overrides it.
 */
package com.norraVik.widget.list;

/**
 * 提供JS方法桥接的处理
 */
public abstract class JsFunctionHandler {

    /** 业务中处理JS方法 */
    public abstract boolean handle(String jsonMsg);

    /** 业务消息标识 */
    public int getCode() {
        return 0;
    }
}
