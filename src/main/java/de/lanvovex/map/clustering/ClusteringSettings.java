/*
 * Draws cluster items as blue default markers and clusters as blue circles labelled with a rounded
 * count. It also records each drawn Marker against a ClusterMarker so click handlers can find the
 * data behind a marker. Grouping happens only while shouldCluster is set and a cluster holds more
 * than two items. For a cluster marker, each of its items overwrites the previous map entry. The
 * marker therefore maps to whichever item the iteration visits last. No entry is removed in this
 * class.
 */
package de.lanvovex.map.clustering;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;

import de.lanvovex.R;

import java.util.Collection;
import java.util.HashMap;

public class ClusteringSettings extends DefaultClusterRenderer<ClusterMarker> {
    /**
     * Pixels per density-independent pixel, used to scale the label padding and outline width.
     */
    private final float mDensity;
    public Context context;
    private boolean shouldCluster;
    private IconGenerator mIconGenerator;
    private ShapeDrawable mColoredCircleBackground;
    public HashMap<Marker, ClusterMarker> markerClustermarker;

    public ClusteringSettings(Context context, GoogleMap map, ClusterManager<ClusterMarker> clusterManager, boolean shouldCluster) {
        super(context, map, clusterManager);
        this.context = context;
        this.shouldCluster=shouldCluster;
        markerClustermarker = new HashMap<Marker, ClusterMarker>();
        // Must be set before the icon generator is configured, since makeSquareTextView and
        // makeClusterBackground both read it.
        mDensity = context.getResources().getDisplayMetrics().density;
        mIconGenerator = new IconGenerator(context);
        mIconGenerator.setContentView(makeSquareTextView(context));
        mIconGenerator.setTextAppearance(R.style.ClusterIcon_TextAppearance);
        // makeClusterBackground also assigns mColoredCircleBackground, the shared circle that
        // onBeforeClusterRendered recolours before each icon is made.
        mIconGenerator.setBackground(makeClusterBackground());


    }

    @Override
    protected void onBeforeClusterItemRendered(ClusterMarker item, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));

    }

    @Override
    protected void onClusterItemRendered(ClusterMarker clusterItem, Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);

        // Lets getClusterMarkerFromMarker return the item behind a clicked single marker.
        markerClustermarker.put(marker, clusterItem);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<ClusterMarker> cluster, MarkerOptions markerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions);
        // getBucket and getClusterText come from the base renderer and turn the cluster size into
        // a rounded count label.
        int bucket = getBucket(cluster);
        //keep the color blue on every cluster
        mColoredCircleBackground.getPaint().setColor(Color.BLUE);
        // The icon bitmap is drawn from the shared background at this moment, so the colour set
        // just above is baked into it.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon(getClusterText(bucket))));

    }

    @Override
    protected void onClusterRendered(Cluster<ClusterMarker> cluster, Marker marker) {
        super.onClusterRendered(cluster, marker);
        Collection<ClusterMarker> collection = cluster.getItems();

        for(ClusterMarker cm : collection){
            // Each put replaces the previous one for the same marker, so only one item of the
            // cluster stays mapped.
            markerClustermarker.put(marker, cm);
        }


    }




    @Override
    protected boolean shouldRenderAsCluster(Cluster<ClusterMarker> cluster) {

        // With clustering on, a group of 3 becomes one cluster icon while a group of 2 is drawn as
        // two markers; with it off, this yields false and every item is drawn alone.
        if (shouldCluster) {
            return cluster.getSize() > 2; // two or fewer markers are always rendered as single markers
        } else
            return shouldCluster;
    }

    /**
     * Creates a drawable with a colored circle
     */
    private LayerDrawable makeClusterBackground() {
        mColoredCircleBackground = new ShapeDrawable(new OvalShape());
        ShapeDrawable outline = new ShapeDrawable(new OvalShape());
        outline.getPaint().setColor(0x80ffffff); // Transparent white.
        LayerDrawable background = new LayerDrawable(new Drawable[]{outline, mColoredCircleBackground});
        // A 1.5 dp inset, e.g. 3 px at density 2.0, leaves a 3 px ring of the translucent outline
        // visible around the coloured circle.
        int strokeWidth = (int) (mDensity * 1.5);
        // Layer index 1 is the coloured circle, which sits on top of the outline.
        background.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        return background;
    }

    private SquareTextView makeSquareTextView(Context context) {
        SquareTextView squareTextView = new SquareTextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        squareTextView.setLayoutParams(layoutParams);
        squareTextView.setId(R.id.text);
        squareTextView.setTextColor(Color.BLACK);
        // Six dp of padding on each side of the label, e.g. 12 px at density 2.0.
        int padding = (int) (6 * mDensity);
        squareTextView.setPadding(padding, padding, padding, padding);
        return squareTextView;
    }

    public void setShouldCluster(boolean shouldCluster) {
        this.shouldCluster = shouldCluster;
    }

    public boolean shouldCluster() {
        return shouldCluster;
    }

    public ClusterMarker getClusterMarkerFromMarker(Marker marker) {
        // Yields null for a marker this renderer instance has not recorded.
        return markerClustermarker.get(marker);
    }



}
