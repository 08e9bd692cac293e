/*
 * Base for push handlers in a HandlerChain. handle either runs the handler itself or, when
 * isSupported is false, passes the same params to the next link. A supported handler first deals
 * with runtime permissions. It uses one static PermissionRequest and a static flag, so the prompt
 * is made at most once per process and only when the params context is an Activity. Both the allow
 * and deny callbacks go on to call handlePush.
 */
package com.zallarix.pushservice.sdk.object;

import android.app.Activity;
import android.content.Context;

import com.zallarix.pushservice.sdk.misc.CCLog;

import zallarix.com.permissionmodule.PermissionCallback;
import zallarix.com.permissionmodule.PermissionRequest;

abstract class IPushOpt {

    private static final String TAG = "PushChain";

    /**
     * Set before the request is made, so any later handler skips the prompt even while the first
     * request is still pending.
     */
    private static boolean sHasCheckPermission = false;
    private static PermissionRequest sPermissionInstance;

    public abstract String getName();

    abstract boolean isSupported();

    abstract String[] getPermissions();

    abstract void handlePush(Context context, PushParam params);

    void handle(HandlerChain chain, PushParam params) {

        if (isSupported()) {
            handlerInside(params);
        } else {
            chain.handle(params);
        }
    }

    public static PermissionRequest getDefaultPermissionController(Activity context) {
        // Created lazily from the first Activity passed in and reused afterwards; later calls
        // ignore their argument.
        if(sPermissionInstance == null) {
            sPermissionInstance = new PermissionRequest(context);
        }

        return sPermissionInstance;
    }

    private void handlerInside(PushParam params) {

        CCLog.i(TAG, "{" + getName() + "} handle push inside.");

        final String[] permissions = getPermissions();

        final Context context = params.getContext();

        // The first three branches register straight away: when there is nothing to ask for, when
        // a prompt was already made, or when there is no Activity to request from.
        if (permissions == null || permissions.length == 0) {
            handlePush(context, params);

        } else if(sHasCheckPermission) {
            handlePush(context, params);

        } else if (! (context instanceof Activity)){
            handlePush(context, params);

        } else {
            sHasCheckPermission = true;
            getDefaultPermissionController((Activity)context).request((Activity) context, permissions,
                    new PermissionCallback() {

                        @Override
                        public void onAllow() {
                            handlePush(context, params);
                        }

                        @Override
                        public void onDenied() {
                            handlePush(context, params);
                        }

                        @Override
                        public boolean onNeverShow(String[] perms) {
                            return false;
                        }

                    });
        }
    }
}
