/*
 * Handles a scan that a web page asked for: the scanned text goes back to that page's web app
 * instead of through the base class's URL routing.
 */
package com.norraVik.serialization.QRScan;

import android.support.annotation.Nullable;

import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.serialization.webShowCallback.WebShowQrScanResult;

/**
 * 继承QRScanBase 用来处理web里调用扫二维码的业务
 */

public class WebQRScanData extends QRScanBase
{

    /**
     * Set only by the constructor; with mHashKey it picks the web app that receives the result.
     */
    private int mEnterpriseId = -1;
    private String mHashKey = "";

    public WebQRScanData(String hashKey, int enterpriseId)
    {
        this.mEnterpriseId = enterpriseId;
        this.mHashKey = hashKey;
    }

    @Override
    public void switchToQRCodeResultActivity(BaseActivity activity, @Nullable String qrCodeString)
    {
        // The text is handed over untrimmed and may be null, unlike the base path, which replaces
        // null and trims.
        ActivitySwitcher.openWebAppWithCallback(activity, mEnterpriseId, mHashKey,
                -1, -1, -1, new WebShowQrScanResult(qrCodeString));
    }
}
