/*
 * Outcome hooks that BaseActivity calls once per registered request code.
 */
package com.zallarix.sdk.contact.base;

public interface PermissionCallback {
    public abstract void onGranted();
    public abstract void onDenied();
}
