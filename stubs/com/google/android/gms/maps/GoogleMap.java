// Stand-in for the Google Maps SDK's GoogleMap: keeps markers, overlays and listeners in memory; draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class GoogleMap {
    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    // Web Mercator: the whole world is 256 dp wide at zoom 0; beyond this latitude nothing is shown.
    private static final double MAX_LAT = 85.05112878;

    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = Collections.synchronizedList(new ArrayList<Marker>());
    private final List<TileOverlay> overlays = Collections.synchronizedList(new ArrayList<TileOverlay>());
    private final AtomicReference<InfoWindowAdapter> infoWindowAdapter = new AtomicReference<>();
    private final AtomicInteger ids = new AtomicInteger();
    private volatile CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private volatile OnCameraChangeListener cameraChangeListener;
    private volatile OnMarkerClickListener markerClickListener;
    private volatile OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(View view) { this.view = view; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + ids.getAndIncrement(), options, markers, infoWindowAdapter);
        markers.add(marker);
        return marker;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options, overlays);
        overlays.add(overlay);
        return overlay;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) { cameraChangeListener = listener; }
    /**
     * The marker-click and info-window-click listeners are only stored; nothing in this stub calls
     * them, whereas the real map calls them when a marker or its info window is tapped.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { infoWindowClickListener = listener; }
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter.set(adapter); }

    public CameraPosition getCameraPosition() { return camera; }

    /** Moves at once; like the real map, the camera-change listener hears of it afterwards on the main thread. */
    public void moveCamera(CameraUpdate update) {
        final CameraPosition position = CameraPosition.fromLatLngZoom(update.target, update.zoom);
        camera = position;
        main.post(new Runnable() {
            @Override public void run() {
                OnCameraChangeListener listener = cameraChangeListener;
                if (listener != null) listener.onCameraChange(position);
            }
        });
    }

    /** The part of the world the camera sees: the view's size (or the screen's, before layout) around the target at the zoom. */
    public Projection getProjection() {
        // The region comes from target and zoom alone as a flat rectangle; the real projection
        // also takes tilt and bearing into account.
        CameraPosition position = camera;
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        double world = 256 * metrics.density * Math.pow(2, position.zoom);
        double lngSpan = 360 * width / world;
        double west = -180, east = Math.nextDown(180.0);
        if (lngSpan < 360) {
            west = position.target.longitude - lngSpan / 2;
            east = position.target.longitude + lngSpan / 2;
        }
        double lat = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, position.target.latitude)));
        double y = 0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
        double north = latitudeAt(Math.max(0, y - height / (2 * world)));
        double south = latitudeAt(Math.min(1, y + height / (2 * world)));
        return new Projection(new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east))));
    }

    private static double latitudeAt(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
    }
}
