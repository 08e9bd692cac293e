/*
 * Static helpers that read app and device facts for statistics: the installed version name, a
 * channel id parsed from an entry name inside the app's own APK, and the default display size.
 * Nothing is cached, so each call reads from the system again.
 */
package com.zallarix.statisticscollectorlib.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DeviceInfo
{
    /**
     * Prefix searched for under META-INF/ in getChannelId; being public and non-final, it can be
     * reassigned before a lookup.
     */
    public static String channelKey = "dychannel";

    public static String getAppVersionName(Context context)
    {
        // Stays null when the package lookup throws, since the exception is swallowed.
        String appVersionName = null;
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionName = packageInfo.versionName;
        }
        catch (Exception e)
        {
        }
        return appVersionName;
    }


    /**
     * Opens the installed APK as a zip and takes the first entry whose name starts with META-INF/
     * plus channelKey. It returns everything after the first underscore of that name. For entry
     * META-INF/dychannel_abc_1 the split gives three parts, so the result is abc_1. With no match,
     * an unreadable APK or no underscore, it returns 1000.
     */
    public static String getChannelId(Context context)
    {
        String channelTag = context.getApplicationInfo().sourceDir;
        String channel = null;
        ZipFile zipfile = null;
        try
        {
            zipfile = new ZipFile(channelTag);
            channelTag = "META-INF/" + channelKey;
            Enumeration entries = zipfile.entries();
            while (entries.hasMoreElements())
            {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                if (entryName.startsWith(channelTag))
                {
                    channel = entryName;
                    break;
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != zipfile)
            {
                try
                {
                    zipfile.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        if (null == channel)
        {
            channel = "";
        }
        String strs[] = channel.split("_");

        String chId = String.valueOf(1000);
        if (strs.length >= 2)
        {
            chId = channel.substring(strs[0].length() + 1);
        }
        return chId;
    }

    public static String getScreenResolution(Context context)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // Width and height in pixels joined by x, for example 1080x1920.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
