// Stand-in for the AMap search SDK (com.amap.api.services). The served SDK (search 7.9.0) runs here
// but sends every search to AMap servers, so a host stand-in is used: each query is recorded in a
// public static field and logged, and the listener is answered from the places the map service knows
// (PoiSearch.knownPlaces, which the host fills).
package com.amap.api.services.core;

public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
