/*
 * Shows a loading toast when no overlay exists yet, then builds the heatmap overlay from the
 * selected markers. The body of doInBackground is posted to the UI thread, so the background
 * thread only queues the work and returns. If building the points throws IllegalArgumentException,
 * a no-ratings toast is shown and the stored overlay is cleared.
 */
package de.lanvovex.map.heatmap;

import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.maps.model.TileOverlayOptions;

import de.lanvovex.R;
import de.lanvovex.map.MapActivity;

/**
 * Builds the heatmap overlay from the markers of the map's current selection.
 */
public class AsyncHeatmapTask extends AsyncTask<Void, Void, Void> {
    MapActivity mapActivity;
    Heatmap heatmap;

    public AsyncHeatmapTask(MapActivity mapActivity){
        this.mapActivity=mapActivity;
        this.heatmap = mapActivity.getHeatmap();

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // No overlay yet means a first build or a previous failed one.
        if(heatmap.getOverlay()==null){
            Toast.makeText(mapActivity, R.string.loadingHeatmap
                    , Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Map, overlay and toast calls have to run on the UI thread, hence the post.
        mapActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Passing true uses every selected marker, whatever the current operator.
                    heatmap.setPoints(mapActivity.getSelectedMarkers(), mapActivity.getCurrentOperator(), true);
                    heatmap.setOverlay(mapActivity.getMap().addTileOverlay(new TileOverlayOptions().tileProvider(heatmap.getProvider())));
                    // The new overlay takes the stored visibility flag, so a heatmap hidden
                    // earlier stays hidden.
                    heatmap.getOverlay().setVisible(heatmap.isVisible());
                }catch (IllegalArgumentException e){
                    Toast.makeText(mapActivity, R.string.noRatingsYet, Toast.LENGTH_LONG).show();
                    heatmap.setOverlay(null);
                }

            }
        });

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }


}
