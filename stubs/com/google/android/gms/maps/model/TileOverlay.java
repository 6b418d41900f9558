// Stand-in for the Google Maps SDK's TileOverlay: keeps its provider and visibility, leaves its map on remove(); draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final TileProvider tileProvider;
    private final List<TileOverlay> onMap;
    private volatile boolean visible = true;

    /** Made by GoogleMap.addTileOverlay with the map's overlay list. */
    public TileOverlay(TileOverlayOptions options, List<TileOverlay> onMap) {
        this.tileProvider = options.getTileProvider();
        this.onMap = onMap;
    }

    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isVisible() { return visible; }
    public void remove() { onMap.remove(this); }
    /** Nothing is drawn, so no tiles are cached; the provider is asked again whenever tiles would be drawn. */
    public void clearTileCache() { }
}
