/*
 * Two-method listener a caller implements to receive confirm or cancel.
 */
package com.norraVik.adapter;

public interface SelectionCallback {

    public void onConfirm();

    public void onCancel();
}
