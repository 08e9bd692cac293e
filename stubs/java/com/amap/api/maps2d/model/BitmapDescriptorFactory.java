// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d). The served SDK (map2d 6.0.0) runs here
// but fetches tiles and its licence check from AMap servers, so a host stand-in is used: the map
// keeps camera, markers and listeners, draws the markers on a plain background, and logs requests.
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(null, resId);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap, 0);
    }
}
