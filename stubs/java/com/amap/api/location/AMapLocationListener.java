// Stand-in for the AMap location SDK (com.amap.api.location). The served SDK (location 5.3.1) runs
// here but asks AMap servers for every fix, so a host stand-in is used: fixes come from Android's
// LocationManager (last known location), and each request is logged.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
