/*
 * Turns cluster markers into weighted heatmap points and keeps the tile provider, the overlay and
 * a visibility flag. setPoints builds a new provider on each call. The overlay is made from that
 * provider by the caller and stored here. setVisible applies the flag to the overlay when one
 * exists; otherwise the flag waits for the next overlay.
 */
package de.lanvovex.map.heatmap;

import com.google.android.gms.maps.model.TileOverlay;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.google.maps.android.heatmaps.WeightedLatLng;

import de.lanvovex.map.clustering.ClusterMarker;

import java.util.ArrayList;
import java.util.Collection;

public class Heatmap {
    private HeatmapTileProvider provider;
    private TileOverlay overlay;
    private boolean visible;




    public void setPoints(ArrayList<ClusterMarker> markers, String currentOperator, boolean useAll) {

        // Each point's blur radius is 50 pixels.
        setProvider(new HeatmapTileProvider.Builder().weightedData(getHeatmapPointsByOperator(markers, currentOperator, useAll)).radius(50).build());
    }
    // Lower ratings get a higher heat weight
    public Collection<WeightedLatLng> getHeatmapPointsByOperator(Collection<ClusterMarker> markers, String currentOperator, boolean useAll) {
        Collection<WeightedLatLng> weightedLatLngs = new ArrayList<WeightedLatLng>();

        for(ClusterMarker cm: markers){
            if(useAll){
                Double rating = cm.getRating();
                // Weight is 6 minus rating, so a rating of 1 gives 5 and a rating of 4.5 gives
                // 1.5. A marker whose rating list was empty has rating 0 and gets weight 6.
                WeightedLatLng weightedLatLng = new WeightedLatLng(cm.getPosition(), 6-rating);
                weightedLatLngs.add(weightedLatLng);
            }else{
                // When useAll is false, only markers whose operator equals currentOperator are
                // kept; a marker with a null operator throws NullPointerException here.
                if(cm.getOperator().equals(currentOperator)){
                    Double rating = cm.getRating();
                    WeightedLatLng weightedLatLng = new WeightedLatLng(cm.getPosition(), 6-rating);
                    weightedLatLngs.add(weightedLatLng);

                }
            }

        }



        return weightedLatLngs;
    }

    public HeatmapTileProvider getProvider() {
        return provider;
    }

    public void setProvider(HeatmapTileProvider provider) {
        this.provider = provider;
    }

    public TileOverlay getOverlay() {
        return overlay;
    }

    public void setOverlay(TileOverlay overlay) {
        this.overlay = overlay;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visibility) {
        visible = visibility;
        // Before any overlay exists only the flag is stored, and AsyncHeatmapTask applies it when
        // it adds one.
        if(overlay!=null){
            overlay.setVisible(visibility);
        }
    }
}
