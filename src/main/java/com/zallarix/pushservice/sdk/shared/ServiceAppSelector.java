package com.zallarix.pushservice.sdk.shared;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.zallarix.pushservice.sdk.global.ZallarixPushService;
import com.zallarix.pushservice.sdk.misc.CCLog;

import java.util.List;

/**
 * Picks the package that runs the one push service shared by all apps with this sdk: the
 * installed package declaring ZallarixPushService with the earliest install time, so every app
 * picks the same one.
 */
public class ServiceAppSelector {

    /**
     * @param excludePackage a package being removed, never picked; may be null
     * @return the package name, or null when none is found
     */
    public static String select(Context context, String excludePackage) {
        String selected = null;
        long earliest = Long.MAX_VALUE;
        try {
            List<PackageInfo> packages = context.getPackageManager()
                    .getInstalledPackages(PackageManager.GET_SERVICES);
            for (PackageInfo info : packages) {
                if (info.packageName.equals(excludePackage) || info.services == null) {
                    continue;
                }
                for (ServiceInfo service : info.services) {
                    if (ZallarixPushService.class.getName().equals(service.name)) {
                        if (info.firstInstallTime < earliest) {
                            earliest = info.firstInstallTime;
                            selected = info.packageName;
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            CCLog.w("ServiceAppSelector, select, error: " + e.getMessage());
        }
        return selected;
    }
}
