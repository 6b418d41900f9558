/*
 * Records the clicked cluster on the map activity and flags that the cluster info window, not a
 * single item's, should be shown.
 */
package de.lanvovex.map.clustering;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import de.lanvovex.map.MapActivity;

public class ClusterClickListener implements ClusterManager.OnClusterClickListener<ClusterMarker> {
    MapActivity mapActivity;


    public ClusterClickListener(MapActivity mapActivity) {
        this.mapActivity = mapActivity;

    }

    @Override
    public boolean onClusterClick(Cluster<ClusterMarker> cluster) {
        mapActivity.setClickedCluster(cluster);
        mapActivity.setClusterInfowindow(true);




        // Returning false leaves the click unconsumed, so the map's default click handling still
        // runs.
        return false;
    }

}
