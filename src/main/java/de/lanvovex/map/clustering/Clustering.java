/*
 * Owns the ClusterManager for one GoogleMap and installs a ClusteringSettings renderer on it,
 * starting with clustering active. enableClustering and disableClustering only flip the current
 * renderer's flag. refreshSettings builds a fresh renderer from isActive, so setIsActive takes
 * effect only after refreshSettings runs. refreshClusterManager swaps in a whole new item set and
 * reclusters.
 */
package de.lanvovex.map.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;

public class Clustering {
    GoogleMap map;
    Context context;
    private ClusterManager<ClusterMarker> mClusterManager;
    private ClusteringSettings mClusteringSettings;
    private boolean isActive;

    public Clustering(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;
        mClusterManager = new ClusterManager<>(context, map);
        isActive = true;
        // The renderer needs the manager it draws for, so it is built after the manager and then
        // registered on it.
        mClusteringSettings = new ClusteringSettings(context, map, mClusterManager, isActive);
        mClusterManager.setRenderer(mClusteringSettings);
    }

    public void enableClustering(){
        mClusteringSettings.setShouldCluster(true);


    }

    public void disableClustering(){
        mClusteringSettings.setShouldCluster(false);

    }

    public void refreshClusterManager(Collection<ClusterMarker> items){
        mClusterManager.clearItems();
        mClusterManager.addItems(items);
        // Adding items does not redraw by itself; cluster() regroups and renders the new set.
        mClusterManager.cluster();

    }

    public ClusterManager<ClusterMarker> getClusterManager() {
        return mClusterManager;
    }

    public void setClusterManager(ClusterManager<ClusterMarker> mClusterManager) {
        // The current renderer is not moved onto the new manager; refreshSettings builds one for
        // it.
        this.mClusterManager = mClusterManager;
    }

    public ClusteringSettings getClusteringSettings() {
        return mClusteringSettings;
    }

    public void refreshSettings() {
        // The new renderer starts with an empty marker-to-item map, so lookups through the old one
        // are lost.
        mClusteringSettings = new ClusteringSettings(context, map, mClusterManager, isActive);
        mClusterManager.setRenderer(mClusteringSettings);
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean clustering) {
        isActive=clustering;
    }
}
