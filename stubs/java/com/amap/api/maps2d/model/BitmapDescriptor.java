// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d). The served SDK (map2d 6.0.0) runs here
// but fetches tiles and its licence check from AMap servers, so a host stand-in is used: the map
// keeps camera, markers and listeners, draws the markers on a plain background, and logs requests.
package com.amap.api.maps2d.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** A marker image: a bitmap, or a drawable resource decoded when first drawn. */
public class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resId;

    BitmapDescriptor(Bitmap bitmap, int resId) {
        this.bitmap = bitmap;
        this.resId = resId;
    }

    public Bitmap getBitmap(Context context) {
        if (bitmap == null && resId != 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return bitmap;
    }
}
