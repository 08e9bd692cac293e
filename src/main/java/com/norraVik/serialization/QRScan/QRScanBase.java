package com.norraVik.serialization.QRScan;

import android.support.annotation.Nullable;

import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ServerUrls;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QRScanBase implements Serializable
{
    /**
     * Defaults to true and travels with the object when it is serialized.
     */
    private boolean isShowMyScan = true;

    public boolean isShowMyScan()
    {
        return isShowMyScan;
    }

    public void setShowMyScan(boolean isShowMyScan)
    {
        this.isShowMyScan = isShowMyScan;
    }

    public void switchToQRCodeResultActivity(BaseActivity activity, @Nullable String qrCodeString)
    {
        defaultDealResultActivity(activity, qrCodeString, false);
    }

    public static void defaultDealResultActivity(BaseActivity activity, @Nullable String qrCodeString, boolean isFromWeb)
    {
        // Null becomes an empty string, which the pattern cannot match, so it ends in
        // openWebContent.
        if(qrCodeString == null)
        {
            qrCodeString = "";
        }
        qrCodeString = qrCodeString.trim();

        // 整串都匹配网址规则才算是网址（不区分大小写）
        Pattern urlPattern = Pattern.compile("(https?://|itms-services:///)([a-z0-9_\\\\+-.$#~`^=@%&!?/: ])+|((itms-apps://)?((?<!(@|[a-z0-9]))([a-z0-9][a-z0-9-]*[\\\\.])+(com|net|org|edu|gov|cn|mil|info|biz|us|asia|name|tel|xxx|xyz|hk|tw|de|tk|cc|wang)(?![a-z])|(?<![0-9])(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}(1[0-9]{2}|2[0-4][0-9]|25[0-5]|[1-9][0-9]|[0-9])(?![0-9]))(:[0-9]{1,5})?(/[a-z0-9_\\\\+-.$#~`^=@%&!?:;<>]+)*)", 2);
        // Flag 2 is Pattern.CASE_INSENSITIVE.
        Matcher urlMatcher = urlPattern.matcher(qrCodeString);
        boolean isUrl = false;
        // find() alone would accept an address inside longer text, so the match must equal the
        // whole trimmed string: 'example.com' passes, 'see example.com' does not.
        if(urlMatcher.find() && urlMatcher.group().equals(qrCodeString))
        {
            isUrl = true;
        }

        Logger2.verbose("QRScanBase defaultDealResultActivity  qrCodeString=" + qrCodeString + " is url=" + isUrl);

        if(isUrl)
        {
            boolean isFromQr = true; //扫描来的
            // Known server hosts open in mode 2 only for a user with an enterprise. Otherwise the
            // scan only shows checkHasEnterprise's toast.
            if(ServerUrls.matchHostPrefix(qrCodeString) != null)
            {
                if(!activity.getMainApp().checkHasEnterprise())
                {
                    ActivitySwitcher.openWebBrowser(activity, qrCodeString, "", 2, isFromQr, isFromWeb);
                }
            }
            else
            {
                if(!qrCodeString.regionMatches(true, 0, "http", 0, 4)
                        && !qrCodeString.regionMatches(true, 0, "itms-apps://", 0, 12)
                        && !qrCodeString.regionMatches(true, 0, "itms-services://", 0, 16))
                {
                    qrCodeString = "http://" + qrCodeString;
                }
                ActivitySwitcher.openWebBrowser(activity, qrCodeString, "", 0, isFromQr, isFromWeb);
            }

        }
        else
        {
            ActivitySwitcher.openWebContent(activity,qrCodeString, isFromWeb);
        }
    }
}
