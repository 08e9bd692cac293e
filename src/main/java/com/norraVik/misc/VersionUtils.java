/*
 * Version helpers: reading the app's version name, cached after the first success; turning a
 * dotted version into a comparable number; comparing two dotted versions; and reporting the SDK
 * level. getVersionCode passes getVersionName's result through versionToNumber.
 */
package com.norraVik.misc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.zallarix.iminc.R;

import java.text.DecimalFormat;

public class VersionUtils
{
    
    /**
     * Shared across calls; empty means not read yet, so a failed read is tried again next time.
     */
    private static String cachedVersionName = "";
    
    public static Long getVersionCode(Context context)
    {
        // A non-numeric fallback text from getVersionName turns into 0 here.
        return versionToNumber(getVersionName(context));
    }
    
    public static String getVersionName(Context context)
    {
        if (!TextUtils.isEmpty(cachedVersionName))
        {
            return cachedVersionName;
        }
        try
        {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            
            Logger2.info("Misc, LocalVersionStr= " + packageInfo.versionName);
            
            cachedVersionName = packageInfo.versionName;
            return cachedVersionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The fallback text is returned but not cached.
        return context.getResources().getString(R.string.get_version_code_fail);
    }

    private static DecimalFormat versionFormat = null;

    /**
     * 比较两个版本号的大小 <br>
     *
     * @param localVersion
     *            本地版本号
     * @param serverVersion
     *            服务器版本号
     * @return [localVersion > serverVersion 时返回1, 字符串相同时返回0, < 时返回-1, 解析错误时返回Integer.MIN_VALUE ]
     */
    public static int compareVersions(String localVersion, String serverVersion)
    {
        if (TextUtils.isEmpty(localVersion) || TextUtils.isEmpty(serverVersion))
        {
            return Integer.MIN_VALUE;
        }

        // Equal strings return 0 before any parsing, even if they are not numeric.
        if (localVersion.equals(serverVersion))
        {
            return 0;
        }

        String[] local = localVersion.split("\\.");
        String[] server = serverVersion.split("\\.");

        // A string made only of dots, such as ".", splits into an empty array.
        if (local.length == 0 || server.length == 0)
        {
            return Integer.MIN_VALUE;
        }

        try
        {
            // Segments are compared as numbers, so "1.10" beats "1.9". When the shared prefix is
            // equal, the longer version wins and any other case returns -1: "1.2" against "1.2.0"
            // gives -1, and "1.2.0" against "1.2" gives 1.
            int length = Math.min(local.length, server.length);
            long nL;
            long nS;
            for (int i = 0; i < length; ++i)
            {
                nL = Long.valueOf(local[i]);
                nS = Long.valueOf(server[i]);
                if (nL > nS)
                {
                    return 1;
                }
                else if (nL < nS)
                {
                    return -1;
                }
            }

            if (local.length > server.length)
            {
                return 1;
            }
            else
            {
                return -1;
            }
        } catch (Exception e)
        {
            // A non-numeric segment such as "1.2a" makes Long.valueOf throw, giving
            // Integer.MIN_VALUE.
            return Integer.MIN_VALUE;
        }
    }

    /**
     * 将版本号转化为数字
     * 
     * @return 前四段各补足三位后拼接成的数字, 解析失败时返回0
     */
    public static long versionToNumber(String version)
    {
        long wholeNum = 0L;
        try
        {
            if (TextUtils.isEmpty(version))
            {
                return 0;
            }

            // Only the first four segments are used. Each is zero-padded to at least three digits
            // and missing ones become "000", so "1.2.3" gives "001002003000", that is 1002003000.
            String[] ss = version.split("\\.");
            String[] target = new String[4];

            // 归一化
            for (int i = 0; i < ss.length; i++)
            {
                if (i < target.length)
                {
                    // The formatter is created on first use and shared by later calls.
                    if (versionFormat == null)
                    {
                        versionFormat = new DecimalFormat("000"); // 单版本号位数
                    }
                    target[i] = versionFormat.format(Long.parseLong(ss[i]));
                }
            }

            // 不足的补0
            for (int i = ss.length; i < target.length; i++)
            {
                target[i] = "000";
            }

            wholeNum = Long.valueOf(target[0] + target[1] + target[2] + target[3]);
        } catch (Exception e)
        {
        }

        // Any parse failure leaves wholeNum at 0.
        return wholeNum;
    }
    
    public static int getSdkVersion()
    {
        return android.os.Build.VERSION.SDK_INT;
    }
}
