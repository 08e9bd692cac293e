// Stand-in for the AMap search SDK (com.amap.api.services). The served SDK (search 7.9.0) runs here
// but sends every search to AMap servers, so a host stand-in is used: each query is recorded in a
// public static field and logged, and the listener is answered from the places the map service knows
// (PoiSearch.knownPlaces, which the host fills).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    /** The last query sent, for a test to read. */
    public static volatile RegeocodeQuery lastQuery = null;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        lastQuery = query;
        Log.i("GeocodeSearch", "getFromLocationAsyn " + query);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(query)), 1000);
                }
            }
        });
    }
}
