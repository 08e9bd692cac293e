/*
 * Opens a map location in an installed map app or in a mobile web page by building a URI and
 * launching it through Intent.getIntent. The app-based openers first check isAppInstalled and only
 * log when the app is missing. The Baidu variant converts the position with gcjToBd09 before
 * building its URI, while the Gaode variants pass the coordinates unchanged.
 */
package com.norraVik.misc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.amap.api.maps2d.model.LatLng;
import com.norraVik.activity.BaseActivity;

import java.net.URISyntaxException;
import java.util.List;

public class MapNavigator {

    /**
     * 判断是否安装目标应用
     * 
     * @param packageName 目标应用安装后的包名
     * @return 是否已安装目标应用
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Scans the full installed-package list linearly. An empty or null name returns false
        // without any query.
        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> paknames = pManager.getInstalledPackages(0);
        if (paknames != null) {
            for (PackageInfo pakinfo : paknames) {
                if (packageName.equals(pakinfo.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 将GCJ-02坐标系转换为 BD09。 */
    private static double[] gcjToBd09(double gcjLat, double gcjLng) {
        // Returns latitude at index 0 and longitude at index 1, the order in which openBaiduMap
        // writes them into location=.
        double[] latlng = new double[2];
        double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
        // x holds longitude and y latitude. The point is shifted in polar form, with the radius
        // adjusted by a sine term and the angle by a cosine term, and then offset.
        double x = gcjLng, y = gcjLat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        latlng[0] = z * Math.sin(theta) + 0.006;
        latlng[1] = z * Math.cos(theta) + 0.0065;
        return latlng;
    }

    public static void openBaiduMap(BaseActivity activity, LatLng pos, String title, String content) {
        // Conversion runs before the try, and also when Baidu Map is absent, in which case the
        // result goes unused.
        double[] latLngCoord = gcjToBd09(pos.latitude, pos.longitude);
        try {
            StringBuilder sbUrl = new StringBuilder(128);
            sbUrl.append("intent://map/marker?");
            sbUrl.append("location=").append(latLngCoord[0]).append(",").append(latLngCoord[1]);
            // Title and content are URI-encoded so that spaces, & or # in them cannot break the
            // query or the #Intent fragment.
            sbUrl.append("&title=").append(Uri.encode(title)).append("&content=").append(Uri.encode(content));
            // The #Intent;...;end suffix makes Intent.getIntent parse this as an intent URI, with
            // its scheme and package taken from the fragment.
            sbUrl.append("&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            if (isAppInstalled(activity, "com.baidu.BaiduMap")) {
                activity.startActivity(Intent.getIntent(sbUrl.toString()));
                Logger2.error("GasStation", "baiDu map is installed");
            }
            else {
                Logger2.error("GasStation", "baiDu map is uninstalled");
            }
        }
        catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public static void openGaodeMap(BaseActivity activity, LatLng pos, String posName) {
        try {
            StringBuilder sbUrl = new StringBuilder(128);
            sbUrl.append("androidamap://viewMap?");// geo lat lng
            sbUrl.append("poiname=").append(Uri.encode(posName));
            sbUrl.append("&lat=").append(pos.latitude).append("&lon=").append(pos.longitude);
            sbUrl.append("&dev=0");
            // Nothing is launched when the app is absent, and the error-level log is the only
            // trace.
            if (isAppInstalled(activity, "com.autonavi.minimap")) {
                activity.startActivity(Intent.getIntent(sbUrl.toString()));
                Logger2.error("GasStation", "gaoDe map is installed");
            }
            else {
                Logger2.error("GasStation", "gaoDe map is uninstalled");
            }
        }
        catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public static void openGaodeWeb(BaseActivity activity, double lat, double lng, String posName) {
        try {
            StringBuilder sbUrl = new StringBuilder();
            sbUrl.append("http://m.amap.com/?q=");
            sbUrl.append(lat).append(",").append(lng);
            // The name parameter is added only for a non-empty name, encoded the same way as in
            // the app URIs.
            if (!TextUtils.isEmpty(posName)) {
                sbUrl.append("&name=").append(Uri.encode(posName));
            }
            // This opener skips any installed-app check. A plain http URI parses to a view intent
            // with the URL as its data.
            activity.startActivity(Intent.getIntent(sbUrl.toString()));
            Logger2.error("GasStation", "web gaoDe map's web style");
        }
        catch (URISyntaxException e) {
            e.printStackTrace();
        }

    }
}
