/*
 * Builds the scrollable operator list for one tab of MapTabbedDialog from the markers it is given,
 * or a no-rating message when there are none. The rows are an All entry, each distinct operator
 * among non-WiFi markers and a WiFi entry, sorted case-insensitively. Every row gets a
 * TabClickListener that shares the same row list. The row matching the map's current choice is
 * checked only in the tab that matches the map's faction. The row for the connection the device is
 * using now gets a gray background.
 */
package de.lanvovex.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import de.lanvovex.InformationContainer;
import de.lanvovex.R;
import de.lanvovex.map.MapActivity;
import de.lanvovex.map.clustering.ClusterMarker;
import de.lanvovex.map.tools.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Creates the list of operators for each tab, i.e. "All" and "My ratings". Furthermore, it marks
 * the currently selected operator in the map, such that it stands out clearly.
 * 
 */
final class TabFactory implements TabHost.TabContentFactory {
    private MapActivity mapActivity;
    private Dialog dialog;
    /**
     * Either all markers or only the user's own, as passed in by MapTabbedDialog.
     */
    private ArrayList<ClusterMarker> markers;

    public TabFactory(MapActivity mapActivity, Dialog dialog, ArrayList<ClusterMarker> markers) {
        this.mapActivity = mapActivity;
        this.dialog = dialog;
        this.markers = markers;
    }

    @Override
    public View createTabContent(String tag) {
        ScrollView sv = new ScrollView(mapActivity);
        // if there are no ratings, then show message
        if (markers.size() <= 0) {
            TextView tv = new TextView(mapActivity);
            tv.setText(mapActivity.getString(R.string.noRating));
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(20, 20, 20, 20);
            sv.addView(tv);
        }
        // else parse list of operators
        else {
            LinearLayout ll = new LinearLayout(mapActivity);
            ll.setOrientation(LinearLayout.VERTICAL);

            List<CheckedTextView> ctvList = new ArrayList<CheckedTextView>();
            ctvList.add(Utility.createCheckedTextView(mapActivity,
                    mapActivity.getString(R.string.all)));
            // operatorsList remembers operators already added, so each operator appears once
            // however many markers carry it. Markers whose network state is WiFi, compared
            // case-insensitively, get no row of their own; the single WiFi row is added after the
            // loop.
            List<String> operatorsList = new ArrayList<String>();
            for (ClusterMarker mark : markers) {
                if (!operatorsList.contains(mark.getOperator())
                        && !mark.getNetworkState().toLowerCase()
                                .equals(mapActivity.getString(R.string.wifi).toLowerCase())) {
                    operatorsList.add(mark.getOperator());
                    ctvList.add(Utility.createCheckedTextView(mapActivity, mark.getOperator()));
                }
            }
            ctvList.add(Utility.createCheckedTextView(mapActivity,
                    mapActivity.getString(R.string.wifi)));

            // All and WiFi are sorted by their text like any operator: for example, All, beta,
            // Alpha, WiFi becomes All, Alpha, beta, WiFi, since "all" sorts before "alpha".
            Collections.sort(ctvList, new Comparator<CheckedTextView>() {

                @Override
                public int compare(CheckedTextView lhs, CheckedTextView rhs) {
                    return lhs.getText().toString().toLowerCase()
                            .compareTo(rhs.getText().toString().toLowerCase());
                }
            });

            for (CheckedTextView ctv : ctvList) {
                // adding each operator as touchable list element
                ll.addView(ctv);
                // Every listener gets the same ctvList, which it uses to clear the other checks
                // when its own row is tapped.
                ctv.setOnClickListener(new TabClickListener(mapActivity, dialog, ctvList, ctv));
                // marking currently selected operator in the correct tab, depending on the shown tab
                // and on whether "All" operators were selected or not
                if (mapActivity.isFactionAll() && tag.equals(mapActivity.getString(R.string.all))) {
                    // Only the tab matching the map's faction marks a row. It checks All when the
                    // map uses all operators, and otherwise the row equal to the current operator.
                    // The other tab shows nothing checked.
                    if (mapActivity.isUseAll()) {
                        if (ctv.getText().equals(mapActivity.getString(R.string.all))) {
                            ctv.setChecked(true);
                        }
                    } else if (ctv.getText().equals(mapActivity.getCurrentOperator())) {
                        ctv.setChecked(true);
                    }

                } else if (!mapActivity.isFactionAll() && tag.equals(mapActivity.getString(R.string.myRatings))) {
                    if (mapActivity.isUseAll()) {
                        if (ctv.getText().equals(mapActivity.getString(R.string.all))) {
                            ctv.setChecked(true);
                        }
                    } else if (ctv.getText().equals(mapActivity.getCurrentOperator())) {
                        ctv.setChecked(true);
                    }
                }
                // coloring of the row on display if the operator is used contemporary by the current user
                if (InformationContainer.getInstance(mapActivity).getNetworkState().toLowerCase()
                        .equals(mapActivity.getString(R.string.wifi).toLowerCase())) {
                    // On WiFi, only the WiFi row is grayed. On a mobile network, only the row
                    // equal to the device's mobile operator is grayed, and none is if that
                    // operator has no row.
                    if (ctv.getText().toString().toLowerCase()
                            .equals(mapActivity.getString(R.string.wifi).toLowerCase()))
                        ctv.setBackgroundResource(R.color.gray);
                } else {
                    if (ctv.getText().equals(InformationContainer.getInstance(mapActivity)
                            .getMobileOperator()))
                        ctv.setBackgroundResource(R.color.gray);
                }
            }
            sv.addView(ll);
        }
        // The same scroll view is returned in both cases, holding either the message or the list.
        return sv;
    }
}
