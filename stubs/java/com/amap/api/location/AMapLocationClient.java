// Stand-in for the AMap location SDK (com.amap.api.location). The served SDK (location 5.3.1) runs
// here but asks AMap servers for every fix, so a host stand-in is used: fixes come from Android's
// LocationManager (last known location), and each request is logged.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AMapLocationClient {
    /** The last request ("startLocation <mode> <interval>" or "stopLocation"), for a test to read. */
    public static volatile String lastRequest = null;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private AMapLocation lastLocation;
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            lastLocation = currentFix();
            if (listener != null) {
                listener.onLocationChanged(lastLocation);
            }
            handler.postDelayed(this, Math.max(1000, option.getInterval()));
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        request("startLocation " + option.getLocationMode() + " " + option.getInterval());
        if (!started) {
            started = true;
            handler.post(locate);
        }
    }

    public void stopLocation() {
        request("stopLocation");
        started = false;
        handler.removeCallbacks(locate);
    }

    public boolean isStarted() {
        return started;
    }

    public AMapLocation getLastKnownLocation() {
        return lastLocation;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static void request(String what) {
        lastRequest = what;
        Log.i("AMapLocationClient", what);
    }

    /** The newest last-known fix of the device's providers; error 12 without permission, 13 without a fix. */
    private AMapLocation currentFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            AMapLocation failed = new AMapLocation("lbs");
            failed.errorCode = 12;
            failed.errorInfo = "missing location permission";
            return failed;
        }
        if (best == null) {
            AMapLocation failed = new AMapLocation("lbs");
            failed.errorCode = 13;
            failed.errorInfo = "no location fix available";
            return failed;
        }
        return new AMapLocation(best);
    }
}
