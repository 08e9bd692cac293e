/*
 * Pairs its payload with the page function name respondScanQRCode, which is reported alongside the
 * content kept by the base class.
 */
package com.norraVik.serialization.webShowCallback;

import android.support.annotation.NonNull;

/**
 * 扫描结果页面展示
 */

public class WebShowQrScanResult extends BaseWebShowCallback {
    public WebShowQrScanResult(String callbackContent) {
        super(callbackContent);
    }

    @NonNull
    @Override
    public String getCallbackFunction() {
        return "respondScanQRCode";
    }
}
