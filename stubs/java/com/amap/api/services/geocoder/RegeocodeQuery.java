// Stand-in for the AMap search SDK (com.amap.api.services). The served SDK (search 7.9.0) runs here
// but sends every search to AMap servers, so a host stand-in is used: each query is recorded in a
// public static field and logged, and the listener is answered from the places the map service knows
// (PoiSearch.knownPlaces, which the host fills).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;
    private final float radius;
    private final String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    public String toString() {
        return "RegeocodeQuery{" + point + ", " + radius + "m, " + latLonType + "}";
    }
}
