/*
 * Opens a modal detail dialog when a map info window is tapped, listing ratings beside dates in a
 * two-column table. onInfoWindowClick ignores the tapped marker and reads the clicked cluster or
 * item from the shared MapActivity state. It then appends string pairs after a header and a blank
 * row, turns every pair into a table row, and shows the dialog. The activity's clicked-item state
 * must therefore be set before the tap reaches this listener.
 */
package de.lanvovex.map;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import de.lanvovex.R;
import de.lanvovex.map.clustering.ClusterMarker;
import de.lanvovex.map.clustering.ClusterMarkerComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The class CustomOnInfoWindowClickListener provides a new window that informs
 * the user more when touching the more-information button {@link TextView}
 *
 */
public class CustomOnInfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {

    /**
     * Supplies resources, the clicked-item state and the marker lists, all read at click time.
     */
    MapActivity mapActivity;

    public CustomOnInfoWindowClickListener(MapActivity activity) {
        this.mapActivity = activity;
    }

    /**
     * On windows click, get the clicked cluster markers or for overview the all
     * cluster and displays the list of ratings (with the dates) and ends
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        // Reused for each pair appended to bigList; every branch assigns it before adding it.
        String[] info = null;

        // Set only in the cluster branch once an item yields a rating, so an empty or null cluster
        // gets the placeholder row.
        boolean hasRatings = false;

        // A fresh dialog is built on every tap, so rows never carry over between clicks.
        final Dialog d = new Dialog(mapActivity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.infowindowdetaildialog);
        final TableLayout table = (TableLayout) d.findViewById(R.id.infoDetailTable);
        table.setStretchAllColumns(true);
        // text detail information window
        TextView tv = (TextView) d.findViewById(R.id.infoDetailText);
        // The OK button closes the dialog through the final d captured by the inner listener.
        Button okbtn = (Button) d.findViewById(R.id.infoOkButton);
        // click on ok and leave detail infomation window
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });
        // ratingList and dateList are filled side by side in the own-marker branch, so index j of
        // one matches index j of the other.
        List<String[]> bigList = new ArrayList<>();
        List<String> ratingList = new ArrayList<>();
        List<String> dateList = new ArrayList<>();
        String rating = mapActivity.getResources().getString(R.string.rating);
        String date = mapActivity.getResources().getString(R.string.date);
        String noRatings = mapActivity.getResources().getString(R.string.noRating);
        String noDates = mapActivity.getResources().getString(R.string.noDates);

        // table header
        String[] header = new String[] { rating, date };
        // Blank spacer row that sits between the header and the data rows in every branch.
        String[] empty = new String[] { "", "" };
        bigList.add(header);
        bigList.add(empty);

        // overview ratings from cluster Markers
        if (mapActivity.isClusterInfowindow()) {
            if (mapActivity.getClickedCluster() != null) {
                tv.setText(R.string.overviewRatings);
                List<ClusterMarker> cms = (List<ClusterMarker>) mapActivity.getClickedCluster().getItems();
                // Cluster items are listed in ClusterMarkerComparator order, and each item's
                // ratings keep the order of getRatingList.
                Collections.sort(cms, new ClusterMarkerComparator());
                for (ClusterMarker c : cms) {
                    for (String r : c.getRatingList()) {
                        // Every rating gets its item's timestamp, so an item with three ratings
                        // yields three rows sharing one date.
                        info = new String[] { r, String.valueOf(c.getTimestamp()) };
                        bigList.add(info);
                        hasRatings = true;
                    }
                }
            }
            if (!hasRatings) {
                info = new String[] { noRatings, noDates };
                bigList.add(info);
            }
        }
        // own ratings
        else if (mapActivity.getClickedClusterItem() != null && mapActivity.getClickedClusterItem() == mapActivity.getOwnMarker()) {
            tv.setText(R.string.myOwnRatings);
            for (ClusterMarker cm : mapActivity.getMyMarkers()) {
                for (String r : cm.getRatingList()) {
                    ratingList.add(r);
                    dateList.add(cm.getTimestamp());
                }
            }
            if (ratingList.size() <= 0) {
                info = new String[] { noRatings, noDates };
                bigList.add(info);
            } else if (ratingList.size() == dateList.size()) {
                for (int j = 0; j < ratingList.size(); j++) {
                    info = new String[] { ratingList.get(j), dateList.get(j) };
                    bigList.add(info);
                }
            }
        }
        // overview ratings
        else if (mapActivity.getClickedClusterItem().getRatingList().size() <= 0) {
            info = new String[] { noRatings, noDates };
            bigList.add(info);
        } else {
            // The heading is set only here and in the branches above, so the empty-rating case
            // keeps the layout's default text.
            tv.setText(R.string.overviewRatings);
            for (String r : mapActivity.getClickedClusterItem().getRatingList()) {
                info = new String[] { r, mapActivity.getClickedClusterItem().getTimestamp() };
                bigList.add(info);
            }
        }
        // table
        for (int j = 0; j < bigList.size(); j++) {
            // Every row has two cells, including the header and the placeholder rows.
            String[] add = bigList.get(j);
            TableRow tableRow = new TableRow(d.getContext());
            // rows
            for (int k = 0; k < add.length; k++) {
                TextView text = new TextView(d.getContext());
                text.setTextColor(mapActivity.getResources().getColor(R.color.black));
                // Commas become dots, so a rating of "3,5" shows as "3.5"; dates go through the
                // same replacement.
                text.setText(add[k].replace(",","."));
                text.setGravity(Gravity.CENTER);
                tableRow.addView(text);
            }
            table.addView(tableRow);
        }

        // Shown only after all rows have been added to the table.
        d.show();
    }
}
