package de.lanvovex.map;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import de.lanvovex.R;
import de.lanvovex.map.clustering.ClusterMarker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is {@link com.google.android.gms.maps.GoogleMap.InfoWindowAdapter}
 * for custom info window of {@link ClusterMarker}.
 * The window pops up above the item when it is clicked.
 * In this class, a table is generated and displays the average rating of the network operator,
 * the number of measurements, the latitude, the longitude,
 * and the more-information button (see {@link CustomOnInfoWindowClickListener}).
 *
 */
public class CustomAdapterClusterMarkers implements GoogleMap.InfoWindowAdapter {

    /**
     * The {@link MapActivity}
     */
    MapActivity mapActivity;

    /**
     * Instantiates a new custom adapter cluster markers.
     *
     * @param ctxt
     *            the {@link MapActivity}
     */
    public CustomAdapterClusterMarkers(MapActivity ctxt) {
        // Only the activity reference is kept; every lookup happens again each time the window is
        // built, so it reflects the item clicked most recently.
        this.mapActivity = ctxt;

    }

    /**
     * uses method to create custom infowindow design
     */
    @Override
    public View getInfoContents(Marker marker) {

        // Defaults stay in place only if neither branch below runs.
        int measurements = 0;
        double rating = 0;
        String operator = "";

        List<String[]> informations = new ArrayList<>();


        // defines the infoWindow
        // called by the system to create the info view
        View v = mapActivity.getLayoutInflater().inflate(R.layout.infowindowdialog, null);
        TableLayout table = (TableLayout) v.findViewById(R.id.infoTable);

        // Coordinates get four decimals, e.g. 52.52 becomes "52.5200"; ratings get two, e.g. 3.5
        // becomes "3.50".
        DecimalFormat decimalFormat = new DecimalFormat("0.0000");
        DecimalFormat rating_decimal = new DecimalFormat("0.00");
        // set the displayed information of the marker
        if (mapActivity.getClickedClusterItem().getNetworkState().toLowerCase().equals(mapActivity.getResources().getString(R.string.wifi).toLowerCase())) {
            operator = mapActivity.getResources().getString(R.string.wifi);
        } else {
            operator = mapActivity.getClickedClusterItem().getOperator();
        }

        String[] operators = new String[]{mapActivity.getResources().getString(R.string.operator), operator};

        // For the user's own marker, the rating is the mean over the ratings of all own markers.
        // The count is the number of own markers, not the number of ratings.
        if (mapActivity.getClickedClusterItem().equals(mapActivity.getOwnMarker())) {
            List<String> all_ratings = new ArrayList<>();
            for (ClusterMarker clusterMarker : mapActivity.getMyMarkers()) {
                all_ratings.addAll(clusterMarker.getRatingList());
            }
            rating = ClusterMarker.getMean(all_ratings);
            measurements = mapActivity.getMyMarkers().size();
        } else {
            rating = mapActivity.getClickedClusterItem().getRating();
            measurements = mapActivity.getClickedClusterItem().getMeasurements();
        }
        // average rating
        String[] average_rating = new String[]{mapActivity.getResources().getString(R.string.averageRating), rating_decimal.format(rating)};
        //measurements
        String[] measurement = new String[]{mapActivity.getResources().getString(R.string.measurements), String.valueOf(measurements)};
        // latitude
        String[] lati = new String[]{mapActivity.getResources().getString(R.string.latitude), decimalFormat.format(mapActivity.getClickedClusterItem().getPosition().latitude)};
        // longitude
        String[] longi = new String[]{mapActivity.getResources().getString(R.string.longitude), decimalFormat.format(mapActivity.getClickedClusterItem().getPosition().longitude)};
        // more information button
        String[] info = new String[]{mapActivity.getResources().getString(R.string.detail), ""};
        // empty line
        String[] empty = new String[]{"", ""};

        // The order of adds fixes the order of the table rows. The more-information row must stay
        // last, because the styling check below picks out the last index.
        informations.add(operators);
        informations.add(average_rating);
        informations.add(lati);
        informations.add(longi);
        informations.add(measurement);
        informations.add(empty);
        informations.add(info);

        for (int j = 0; j < informations.size(); j++) {
            String[] add = informations.get(j);
            TableRow tableRow = new TableRow(v.getContext());
            for (int k = 0; k < add.length; k++) {
                TextView tv = new TextView(v.getContext());
                // the more-information button should reacted to the user
                if (informations.indexOf(add) == informations.size() - 1) {
                    // set the color and underline the text
                    tv.setTextColor(mapActivity.getResources().getColor(R.color.link));
                    SpannableString string = new SpannableString(add[k]);
                    string.setSpan(new UnderlineSpan(), 0, string.length(), 0);
                    tv.setText(string);
                    // set other text in black
                } else {
                    tv.setTextColor(mapActivity.getResources().getColor(R.color.black));
                    // DecimalFormat uses the locale's decimal separator, so a German locale yields
                    // "3,50"; this turns it into "3.50". Commas inside operator names are replaced
                    // too.
                    tv.setText(add[k].replace(",","."));
                }

                tv.setGravity(Gravity.CENTER);
                tableRow.addView(tv);
            }
            table.addView(tableRow);
        }

        // saves the view information window
        mapActivity.setInfoWindow(v);
        // presents tutorial
        mapActivity.getTutorials().presentRatingsListTutorial();
        return v;
    }

    /**
     * Yet another option is this method, which should return the entire info
     * window. In this case, that will be the info view and info contents,
     * because the default background should be displayed. Therefore, this
     * method returns null.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default window frame, and the frame is then filled by
        // getInfoContents.
        return null;
    }
}
