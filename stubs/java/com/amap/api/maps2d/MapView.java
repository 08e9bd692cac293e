// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d). The served SDK (map2d 6.0.0) runs here
// but fetches tiles and its licence check from AMap servers, so a host stand-in is used: the map
// keeps camera, markers and listeners, draws the markers on a plain background, and logs requests.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import java.util.ArrayList;
import java.util.List;

/** Draws a plain grid, the "my location" dot and the markers, placed by Web Mercator at the zoom. */
public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private float downY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    private double worldSize() {
        return 256 * Math.pow(2, map.zoom) * getResources().getDisplayMetrics().density;
    }

    private static double mercatorY(double latitude) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    PointF toScreen(LatLng p) {
        double size = worldSize();
        double dx = (p.longitude - map.target.longitude) / 360.0 * size;
        double dy = (mercatorY(p.latitude) - mercatorY(map.target.latitude)) * size;
        return new PointF((float) (getWidth() / 2.0 + dx), (float) (getHeight() / 2.0 + dy));
    }

    private LatLng toLatLng(float x, float y) {
        double size = worldSize();
        double lng = map.target.longitude + (x - getWidth() / 2.0) / size * 360.0;
        double my = mercatorY(map.target.latitude) + (y - getHeight() / 2.0) / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(lat, lng);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xFFF2EFE9);
        paint.setColor(0xFFDDD8CE);
        float step = 64 * getResources().getDisplayMetrics().density;
        for (float x = 0; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (float y = 0; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        if (map.myLocation != null) {
            PointF p = toScreen(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
            float r = 12 * getResources().getDisplayMetrics().density;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(map.myLocationStyle.getRadiusFillColor());
            canvas.drawCircle(p.x, p.y, r * 2, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(map.myLocationStyle.getStrokeWidth());
            paint.setColor(map.myLocationStyle.getStrokeColor());
            canvas.drawCircle(p.x, p.y, r * 2, paint);
            paint.setStyle(Paint.Style.FILL);
            drawIcon(canvas, map.myLocationStyle.getMyLocationIcon() == null ? null
                    : map.myLocationStyle.getMyLocationIcon().getBitmap(getContext()), p, 0.5f, 0.5f);
        }
        List<Marker> sorted = new ArrayList<>(map.markers);
        java.util.Collections.sort(sorted, new java.util.Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        for (Marker m : sorted) {
            if (!m.isRemoved() && m.getPosition() != null) {
                drawIcon(canvas, m.getIcon() == null ? null : m.getIcon().getBitmap(getContext()), toScreen(m.getPosition()),
                        m.getAnchorU(), m.getAnchorV());
            }
        }
    }

    private void drawIcon(Canvas canvas, Bitmap icon, PointF p, float u, float v) {
        if (icon != null) {
            canvas.drawBitmap(icon, p.x - icon.getWidth() * u, p.y - icon.getHeight() * v, paint);
        } else {
            paint.setColor(0xFFE04B3A);
            canvas.drawCircle(p.x, p.y, 8 * getResources().getDisplayMetrics().density, paint);
        }
    }

    /** A tap clicks the marker under it or the map; a drag pans the camera when scrolling is enabled. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float slop = 8 * getResources().getDisplayMetrics().density;
                if (map.scrollEnabled() && (dragging || Math.hypot(event.getX() - downX, event.getY() - downY) > slop)) {
                    dragging = true;
                    LatLng moved = toLatLng(getWidth() / 2f - (event.getX() - downX), getHeight() / 2f - (event.getY() - downY));
                    map.target = moved;
                    downX = event.getX();
                    downY = event.getY();
                    map.cameraChanged(false);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.cameraChanged(true);
                } else {
                    click(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void click(float x, float y) {
        float r = 24 * getResources().getDisplayMetrics().density;
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker m = map.markers.get(i);
            if (!m.isRemoved() && m.getPosition() != null) {
                PointF p = toScreen(m.getPosition());
                if (Math.hypot(p.x - x, p.y - y) < r) {
                    if (map.markerClickListener != null && map.markerClickListener.onMarkerClick(m)) {
                        return;
                    }
                    m.showInfoWindow();
                    return;
                }
            }
        }
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(toLatLng(x, y));
        }
    }
}
