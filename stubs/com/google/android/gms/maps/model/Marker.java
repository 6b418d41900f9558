// Stand-in for the Google Maps SDK's Marker: keeps what is set on it, leaves its map on remove(), gets its info window from the map's InfoWindowAdapter.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class Marker {
    private final String id;
    private final List<Marker> onMap;
    private final AtomicReference<GoogleMap.InfoWindowAdapter> infoWindowAdapter;
    private volatile LatLng position;
    private volatile BitmapDescriptor icon;
    private volatile String title;
    private volatile String snippet;
    private volatile float anchorU = 0.5f, anchorV = 1f;
    private volatile float alpha = 1f;
    private volatile boolean visible = true;
    private volatile View infoWindow;
    private volatile boolean infoWindowShown;

    /** Made by GoogleMap.addMarker with the map's marker list and the map's info-window adapter slot. */
    public Marker(String id, MarkerOptions options, List<Marker> onMap, AtomicReference<GoogleMap.InfoWindowAdapter> infoWindowAdapter) {
        this.id = id;
        this.onMap = onMap;
        this.infoWindowAdapter = infoWindowAdapter;
        // Options without a position give a null position here; the real addMarker throws
        // IllegalArgumentException.
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public void setPosition(LatLng latLng) {
        if (latLng == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        position = latLng;
    }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
    public void setAnchor(float anchorU, float anchorV) { this.anchorU = anchorU; this.anchorV = anchorV; }
    public float getAlpha() { return alpha; }
    public void setAlpha(float alpha) { this.alpha = alpha; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; if (!visible) hideInfoWindow(); }

    public void remove() {
        hideInfoWindow();
        onMap.remove(this);
    }

    /** Like the map does on a tap: the adapter's whole window, else its contents in the default frame, else the title alone; one window at a time. */
    public void showInfoWindow() {
        if (!visible || !onMap.contains(this)) return;
        GoogleMap.InfoWindowAdapter adapter = infoWindowAdapter.get();
        View view = adapter == null ? null : adapter.getInfoWindow(this);
        if (view == null && adapter != null) view = adapter.getInfoContents(this);
        if (view == null && title == null) return;
        List<Marker> others;
        synchronized (onMap) { others = new ArrayList<>(onMap); }
        for (Marker other : others) if (other != this) other.hideInfoWindow();
        infoWindow = view;
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        infoWindow = null;
    }

    public boolean isInfoWindowShown() { return infoWindowShown; }
}
