// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d). The served SDK (map2d 6.0.0) runs here
// but fetches tiles and its licence check from AMap servers, so a host stand-in is used: the map
// keeps camera, markers and listeners, draws the markers on a plain background, and logs requests.
package com.amap.api.maps2d.model;

public class MyLocationStyle {
    private BitmapDescriptor icon;
    private int strokeColor = 0xFF3D8DF0;
    private int radiusFillColor = 0x403D8DF0;
    private float strokeWidth = 1f;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return icon;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getRadiusFillColor() {
        return radiusFillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
