package de.lanvovex.map;

import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.lanvovex.R;
import de.lanvovex.map.clustering.ClusterMarker;
import de.lanvovex.map.clustering.ClusterMarkerComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The class DisplayLegendClickListener provides a new window that lists the
 * ratings (with the dates) of the markers chosen by the current settings.
 *
 */
public class DisplayLegendClickListener implements View.OnClickListener {

	/**
	 * Settings are read from the activity on every click, not at construction.
	 */
	MapActivity mapActivity;

	public DisplayLegendClickListener(MapActivity ctx) {
		this.mapActivity = ctx;
	}

	/**
	 * On windows click get all ratings (with the dates) from the current
	 * operator and displays them in detail window and ends.
	 */
	@Override
	public void onClick(View v) {
		// A fresh dialog is created on each click and closed by the OK button.
		final Dialog d = new Dialog(mapActivity);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.infowindowdetaildialog);
		final TextView tv = (TextView) d.findViewById(R.id.infoDetailText);
		final TableLayout table = (TableLayout) d.findViewById(R.id.infoDetailTable);
		table.setStretchAllColumns(true);
		Button okbtn = (Button) d.findViewById(R.id.infoOkButton);
		// click on ok and leave information window
		okbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				d.dismiss();
			}
		});
		tv.setText(R.string.operatorRatings);
		// depending on the setting display all ratings or ratings of the chosen
		// operator
		List<String[]> informations = new ArrayList<>();
		// get specific marker to show their ratings
		List<ClusterMarker> specific_markers;

		// Two flags pick one of four marker sources: all markers or the user's own, each for every
		// operator or only the current operator.
		if (mapActivity.isFactionAll()) {
			if (mapActivity.isUseAll()) {
				// all ratings from all operators
				specific_markers = new ArrayList<>(mapActivity.getAllMarkers());
			} else {
				// all ratings from the specific operator
				specific_markers = new ArrayList<>(mapActivity.getMarkersByOperator(mapActivity.getAllMarkers(), mapActivity.getCurrentOperator()));
			}
		} else {
			if (mapActivity.isUseAll()) {
				// all ratings from you of all operators
				specific_markers = new ArrayList<>(mapActivity.getMyMarkers());
			} else {
				// all ratings from you of the specific operator
				specific_markers = new ArrayList<>(mapActivity.getMarkersByOperator(mapActivity.getMyMarkers(), mapActivity.getCurrentOperator()));
			}
		}

		// set ratings and dates in specific clusteritems
		if (specific_markers.size() > 0) {
			// The sort fixes the order of markers; each marker's ratings stay in their list order.
			Collections.sort(specific_markers, new ClusterMarkerComparator());
			String rating = mapActivity.getResources().getString(R.string.rating);
			String date = mapActivity.getResources().getString(R.string.date);
			String[] header = new String[] { rating, date };
			String[] empty = new String[] { "", "" };
			informations.add(header);
			informations.add(empty);
			for (ClusterMarker cm : specific_markers) {
				for (String r : cm.getRatingList()) {
					// Every rating of a marker shares that marker's single timestamp.
					informations.add(new String[] { r, cm.getTimestamp() });
				}
			}
			// inform the user, no ratings could be found
		} else {
			String noRatings = mapActivity.getResources().getString(R.string.noRating);
			String noDates = mapActivity.getResources().getString(R.string.noDates);
			// With no markers the table is only this placeholder row, with no header.
			informations.add(new String[] { noRatings, noDates });
		}

		// output in table
		for (int j = 0; j < informations.size(); j++) {
			String[] add = informations.get(j);
			TableRow tableRow = new TableRow(d.getContext());
			// rows
			for (int k = 0; k < add.length; k++) {
				TextView text = new TextView(d.getContext());
				text.setTextColor(ContextCompat.getColor(mapActivity,R.color.black));
				// Commas are turned into dots in ratings and dates alike.
				text.setText(add[k].replace(",", "."));
				text.setGravity(Gravity.CENTER);
				tableRow.addView(text);
			}
			table.addView(tableRow);
		}
		d.show();

	}
}
