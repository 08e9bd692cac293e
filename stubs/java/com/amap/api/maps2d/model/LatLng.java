// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d). The served SDK (map2d 6.0.0) runs here
// but fetches tiles and its licence check from AMap servers, so a host stand-in is used: the map
// keeps camera, markers and listeners, draws the markers on a plain background, and logs requests.
package com.amap.api.maps2d.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLng && ((LatLng) o).latitude == latitude && ((LatLng) o).longitude == longitude;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
