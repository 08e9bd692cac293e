// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d). The served SDK (map2d 6.0.0) runs here
// but fetches tiles and its licence check from AMap servers, so a host stand-in is used: the map
// keeps camera, markers and listeners, draws the markers on a plain background, and logs requests.
package com.amap.api.maps2d;

import android.graphics.PointF;
import android.location.Location;
import android.util.Log;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    LatLng target = new LatLng(39.908692, 116.397477);
    float zoom = 10;
    private OnCameraChangeListener cameraChangeListener;
    OnMapClickListener mapClickListener;
    OnMarkerClickListener markerClickListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    MyLocationStyle myLocationStyle = new MyLocationStyle();
    Location myLocation;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, new Runnable() {
            @Override
            public void run() {
                view.invalidate();
            }
        });
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** Markers not removed whose position lies inside the visible map. */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> shown = new ArrayList<>();
        for (Marker m : markers) {
            if (!m.isRemoved() && m.getPosition() != null) {
                PointF p = view.toScreen(m.getPosition());
                if (p.x >= 0 && p.y >= 0 && p.x <= view.getWidth() && p.y <= view.getHeight()) {
                    shown.add(m);
                }
            }
        }
        return shown;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    /** Moves at once (the stand-in does not animate), then reports the end of the move. */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        apply(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    private void apply(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = Math.max(3, Math.min(19, update.zoom));
        }
        Log.i("AMap", "camera " + target + " zoom " + zoom);
        cameraChanged(true);
    }

    void cameraChanged(boolean finished) {
        view.invalidate();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(getCameraPosition());
            if (finished) {
                cameraChangeListener.onCameraChangeFinish(getCameraPosition());
            }
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
        view.invalidate();
    }

    public void setLocationSource(LocationSource source) {
        this.locationSource = source;
    }

    /** Turning it on activates the location source; its first fix centres the map. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled || locationSource == null) {
            myLocationEnabled = enabled;
            return;
        }
        myLocationEnabled = enabled;
        if (enabled) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    boolean first = myLocation == null;
                    myLocation = location;
                    if (first) {
                        apply(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                    } else {
                        view.invalidate();
                    }
                }
            });
        } else {
            locationSource.deactivate();
            myLocation = null;
            view.invalidate();
        }
    }

    boolean scrollEnabled() {
        return uiSettings.scrollGestures;
    }
}
