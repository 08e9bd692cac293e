/*
 * Callback that receives a confirmation result as a boolean and returns a boolean.
 */
package com.norraVik.widget.list;

/**
 * Js代码确认
 */
public interface JsConfirmListener {
    boolean onConfirm(boolean isConfirmed);
}
