// Stand-in for the QQ open SDK (com.tencent.tauth), which no repository serves. QQ is a host
// service: the stand-in records each share request in Tencent.lastShareParams, logs it and hands
// the listener the answer QQ gives when its app is missing; it sends nothing.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class Tencent {
    /** The parameters of the last shareToQQ call, for a test to read. */
    public static volatile Bundle lastShareParams = null;

    private static final String TAG = "Tencent";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastShareParams = params;
        Log.i(TAG, "shareToQQ app=" + appId + " " + params);
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(-6, "QQ is not installed", QQ_PACKAGE));
        }
    }

    /** QQ returns the share result in the result intent: "result" is complete, cancel or error. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == null || !data.hasExtra("result")) {
            return false;
        }
        String result = data.getStringExtra("result");
        if ("cancel".equals(result)) {
            listener.onCancel();
        } else if ("error".equals(result)) {
            listener.onError(new UiError(data.getIntExtra("errorCode", -1), data.getStringExtra("errorMessage"),
                    data.getStringExtra("errorDetail")));
        } else {
            listener.onComplete(data.getStringExtra("response"));
        }
        return true;
    }
}
