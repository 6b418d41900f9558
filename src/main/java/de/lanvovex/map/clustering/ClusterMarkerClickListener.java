/*
 * Records the clicked single marker on the map activity and flags that its item info window, not a
 * cluster's, should be shown; returning false lets the map's default click handling run.
 */
package de.lanvovex.map.clustering;

import com.google.maps.android.clustering.ClusterManager;

import de.lanvovex.map.MapActivity;

public class ClusterMarkerClickListener implements ClusterManager.OnClusterItemClickListener<ClusterMarker> {
    MapActivity mapActivity;


    public ClusterMarkerClickListener(MapActivity mapActivity) {
        this.mapActivity = mapActivity;

    }

    @Override
    public boolean onClusterItemClick(ClusterMarker item) {
        mapActivity.setClickedClusterItem(item);
        mapActivity.setClusterInfowindow(false);
        return false;
    }

}
