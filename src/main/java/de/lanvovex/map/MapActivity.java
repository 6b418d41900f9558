/*
 * Shows the sessions loaded by InformationContainer on a Google map, either all users' or the own
 * device's, for every operator or one, plus a marker at the last stored location.
 * getSelectedMarkers derives the current selection from factionAll, useAll and currentOperator.
 * showMarkers feeds that selection to the clustering, and showHeatmap redraws the heatmap overlay
 * in a background task. The operator dialog calls refreshOperatorSelection, and the click
 * listeners and info-window adapters it creates receive this activity and use the getters and
 * setters at the end.
 */
package de.lanvovex.map;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import de.lanvovex.InformationContainer;
import de.lanvovex.R;
import de.lanvovex.dialog.MapTabbedDialog;
import de.lanvovex.dialog.NoServiceDialog;
import de.lanvovex.map.clustering.ClusterClickListener;
import de.lanvovex.map.clustering.ClusterMarker;
import de.lanvovex.map.clustering.ClusterMarkerClickListener;
import de.lanvovex.map.clustering.Clustering;
import de.lanvovex.map.heatmap.AsyncHeatmapTask;
import de.lanvovex.map.heatmap.Heatmap;
import de.lanvovex.map.tools.Utility;
import de.lanvovex.tutorials.MapTutorials;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows the ratings of all users, or the user's own, on the map: clustered, as a heatmap, and per
 * operator.
 */
public class MapActivity extends Activity {

    private GoogleMap map;
    private Clustering clustering;
    private Heatmap heatmap = new Heatmap();
    private MapTutorials tutorials;

    /**
     * Taken from InformationContainer, so they must have been loaded before this screen opens.
     */
    private ArrayList<ClusterMarker> allMarkers;
    private ArrayList<ClusterMarker> myMarkers;
    /**
     * The user's own marker at the last known location; null while no location is known.
     */
    private ClusterMarker ownMarker;

    /**
     * True shows every user's sessions, false only this device's.
     */
    private boolean factionAll = true;
    /**
     * True means every operator; otherwise only currentOperator is shown.
     */
    private boolean useAll = true;
    private String currentOperator;

    /**
     * State kept for the cluster click listeners and info-window adapters, which are given this
     * activity and read and write it through the accessors below.
     */
    private Cluster<ClusterMarker> clickedCluster;
    private ClusterMarker clickedClusterItem;
    private boolean clusterInfowindow;
    private View infoWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapactivity);
        InformationContainer ic = InformationContainer.getInstance(this);
        allMarkers = ic.getAllSessions();
        myMarkers = ic.getMySessions();
        // A null list means the last retrieval failed or never ran; the dialog is shown and none
        // of the map, clustering or tutorials is set up.
        if (allMarkers == null || myMarkers == null) {
            new NoServiceDialog(this);
            return;
        }
        currentOperator = getString(R.string.all);
        String lastLocation = PreferenceManager.getDefaultSharedPreferences(this).getString("lastlocation", null);
        if (lastLocation != null) {
            // The stored value has the form "lat,lng", for example "48.1,11.5" gives LatLng(48.1,
            // 11.5).
            String[] position = lastLocation.split(",");
            // The own marker has no ratings and uses the number of this device's sessions as its
            // count.
            ownMarker = new ClusterMarker(new LatLng(Double.valueOf(position[0]), Double.valueOf(position[1])),
                    ic.getMobileOperator(), new ArrayList<String>(), ic.getNetworkState(), myMarkers.size(),
                    Utility.convertCalendarToString(Calendar.getInstance()));
        }

        map = ((MapView) findViewById(R.id.mapView)).getMap();
        clustering = new Clustering(this, map);
        ClusterManager<ClusterMarker> manager = clustering.getClusterManager();
        manager.setOnClusterClickListener(new ClusterClickListener(this));
        manager.setOnClusterItemClickListener(new ClusterMarkerClickListener(this));
        manager.getClusterMarkerCollection().setOnInfoWindowAdapter(new CustomAdapterClusters(this));
        manager.getMarkerCollection().setOnInfoWindowAdapter(new CustomAdapterClusterMarkers(this));
        // The marker manager passes each info-window request on to the adapter of the collection
        // the marker belongs to, so clusters and single markers get different windows.
        map.setInfoWindowAdapter(manager.getMarkerManager());
        // Camera changes go to the cluster manager so it can re-cluster at the new zoom level.
        map.setOnCameraChangeListener(manager);
        map.setOnMarkerClickListener(manager);
        map.setOnInfoWindowClickListener(new CustomOnInfoWindowClickListener(this));
        findViewById(R.id.legendImage).setOnClickListener(new DisplayLegendClickListener(this));
        // Without a stored location, the camera keeps the map's default position.
        if (ownMarker != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(ownMarker.getPosition(), 10));
        }
        showMarkers();

        tutorials = new MapTutorials(this);
        tutorials.presentStartScreenTutorial();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mapmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.operatorSelection:
                new MapTabbedDialog(this).init();
                return true;
            case R.id.heatmapOption:
                // The checkable state is flipped by hand; the legend follows the heatmap's
                // visibility.
                item.setChecked(!item.isChecked());
                heatmap.setVisible(item.isChecked());
                findViewById(R.id.mapLegend).setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
                // The heatmap is only recomputed when it is switched on; switching it off just
                // hides it.
                if (item.isChecked()) {
                    showHeatmap();
                    tutorials.presentHeatmapLegendTutorial();
                }
                return true;
            case R.id.clusteringOption:
                item.setChecked(!item.isChecked());
                clustering.setIsActive(item.isChecked());
                // Settings are refreshed before the markers are re-added, so they take effect on
                // this pass.
                clustering.refreshSettings();
                showMarkers();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called with the tab ("all" or "my ratings") and the operator picked in the operator dialog.
     */
    public void refreshOperatorSelection(String tabTag, String operator) {
        // Tags and operator are compared with the localized "all" text; any other tag means the
        // own ratings.
        factionAll = tabTag.equals(getString(R.string.all));
        useAll = operator.equals(getString(R.string.all));
        currentOperator = operator;
        showMarkers();
        // A hidden heatmap is left alone and gets rebuilt the next time it is switched on.
        if (heatmap.isVisible()) {
            showHeatmap();
        }
    }

    /**
     * The markers of the current selection: all ratings or mine, of every operator or of one.
     */
    public ArrayList<ClusterMarker> getSelectedMarkers() {
        ArrayList<ClusterMarker> markers = factionAll ? allMarkers : myMarkers;
        // With every operator selected, the stored list itself is returned; otherwise a new,
        // filtered list.
        return useAll ? markers : getMarkersByOperator(markers, currentOperator);
    }

    /**
     * Clusters the markers of the current selection, and the user's own marker.
     */
    private void showMarkers() {
        // Copied so that adding ownMarker does not change the stored session list.
        ArrayList<ClusterMarker> shown = new ArrayList<>(getSelectedMarkers());
        if (ownMarker != null) {
            shown.add(ownMarker);
        }
        clustering.refreshClusterManager(shown);
    }

    private void showHeatmap() {
        // The old overlay is removed first so that the async task's new overlay does not stack on
        // top of it.
        if (heatmap.getOverlay() != null) {
            heatmap.getOverlay().remove();
        }
        new AsyncHeatmapTask(this).execute();
    }

    /**
     * The Wi-Fi entry stands for the markers measured over Wi-Fi, any other entry for the markers
     * of that mobile operator.
     */
    public ArrayList<ClusterMarker> getMarkersByOperator(ArrayList<ClusterMarker> markers, String operator) {
        // The Wi-Fi label is compared case-insensitively, while operator names must match exactly.
        String wifi = getString(R.string.wifi).toLowerCase();
        ArrayList<ClusterMarker> result = new ArrayList<>();
        for (ClusterMarker marker : markers) {
            boolean onWifi = marker.getNetworkState().toLowerCase().equals(wifi);
            // Reads as "Wi-Fi picked ? onWifi : (!onWifi && same operator)". Picking "Op" gives
            // Op's mobile markers only; picking Wi-Fi gives every Wi-Fi marker, whatever its
            // operator.
            if (operator.toLowerCase().equals(wifi) ? onWifi : !onWifi && marker.getOperator().equals(operator)) {
                result.add(marker);
            }
        }
        return result;
    }

    public GoogleMap getMap() {
        return map;
    }

    public ArrayList<ClusterMarker> getAllMarkers() {
        return allMarkers;
    }

    public ArrayList<ClusterMarker> getMyMarkers() {
        return myMarkers;
    }

    public ClusterMarker getOwnMarker() {
        return ownMarker;
    }

    public boolean isFactionAll() {
        return factionAll;
    }

    public boolean isUseAll() {
        return useAll;
    }

    public String getCurrentOperator() {
        return currentOperator;
    }

    public Heatmap getHeatmap() {
        return heatmap;
    }

    public MapTutorials getTutorials() {
        return tutorials;
    }

    public Cluster<ClusterMarker> getClickedCluster() {
        return clickedCluster;
    }

    public void setClickedCluster(Cluster<ClusterMarker> clickedCluster) {
        this.clickedCluster = clickedCluster;
    }

    public ClusterMarker getClickedClusterItem() {
        return clickedClusterItem;
    }

    public void setClickedClusterItem(ClusterMarker clickedClusterItem) {
        this.clickedClusterItem = clickedClusterItem;
    }

    public boolean isClusterInfowindow() {
        return clusterInfowindow;
    }

    public void setClusterInfowindow(boolean clusterInfowindow) {
        this.clusterInfowindow = clusterInfowindow;
    }

    public View getInfoWindow() {
        return infoWindow;
    }

    public void setInfoWindow(View infoWindow) {
        this.infoWindow = infoWindow;
    }
}
