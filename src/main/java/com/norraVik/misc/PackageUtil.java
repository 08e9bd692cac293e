/*
 * Reports whether a package with the given name is installed: true unless the package manager
 * throws NameNotFoundException for it.
 */
package com.norraVik.misc;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {
    public static boolean isAppInstalled(Context context, String uri) {
        boolean is = true;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            is = false;
        }
        return is;
    }
}
