package de.lanvovex.map;

import android.support.v4.content.ContextCompat;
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
 * for custom info window of clusters of {@link ClusterMarker}.
 * The window pops up above the cluster when it is clicked.
 * In this class, a table is generated and shows the average rating of the network operator,
 * the number of measurements, the latitude, the longitude,
 * and the more-information button (see {@link CustomOnInfoWindowClickListener}).
 *
 */
public class CustomAdapterClusters implements GoogleMap.InfoWindowAdapter {

	/**
	 * The {@link MapActivity}
	 */
	MapActivity mapActivity;

	/**
	 * Instantiates a new custom adapter clusters.
	 *
	 * @param ctxt
	 *            the {@link MapActivity}
	 */
	public CustomAdapterClusters(MapActivity ctxt) {
		// The activity is kept so the clicked cluster can be read each time the window is built.
		this.mapActivity = ctxt;

	}

    /**
     * uses method to create custom infowindow design
     */
	@Override
	public View getInfoContents(Marker marker) {

		List<String[]> informations = new ArrayList<>();
		int measurements;
		// "None" is shown when there is no clicked cluster.
		String operator = "None";
		List<String> ratings = new ArrayList<>();

		// collect operator and ratings of the cluster items
		if (mapActivity.getClickedCluster() != null) {
			// The operator of the last item visited wins, so a mixed cluster shows only one
			// operator.
			for (ClusterMarker cm : mapActivity.getClickedCluster().getItems()) {
				if (cm.getNetworkState().toLowerCase().equals(mapActivity.getResources().getString(R.string.wifi).toLowerCase())) {
					operator = mapActivity.getResources().getString(R.string.wifi);
				} else {
					operator = cm.getOperator();
				}
				// Ratings from every item are pooled, so the mean weights each rating equally, not
				// each marker.
				ratings.addAll(cm.getRatingList());
			}
		}
		// called by the system to create the info view
		View v = mapActivity.getLayoutInflater().inflate(R.layout.infowindowdialog, null);
		TableLayout table = (TableLayout) v.findViewById(R.id.infoTable);

		DecimalFormat decimalFormat = new DecimalFormat("0.0000");
		DecimalFormat rating_decimal = new DecimalFormat("0.00");
		// set the displayed information of the marker

		// operator
		String[] operators = new String[] { mapActivity.getResources().getString(R.string.operator), operator };
		// average rating
		String[] average_rating = new String[] { mapActivity.getResources().getString(R.string.averageRating), rating_decimal.format(ClusterMarker.getMean(ratings)) };
		//measurements
		measurements = ratings.size();
		String[] measurement = new String[] { mapActivity.getResources().getString(R.string.measurements), String.valueOf(measurements) };
		// latitude
		String[] lati = new String[] { mapActivity.getResources().getString(R.string.latitude), decimalFormat.format(marker.getPosition().latitude) };
		// longitude
		String[] longi = new String[] { mapActivity.getResources().getString(R.string.longitude), decimalFormat.format(marker.getPosition().longitude) };
		// more information button
		String[] info = new String[] { mapActivity.getResources().getString(R.string.detail), "" };
		// empty line
		String[] empty = new String[] { "", "" };

		// The row order matters: the more-information row must stay last for the styling check
		// below.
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
					tv.setTextColor(ContextCompat.getColor(mapActivity,R.color.link));
					SpannableString string = new SpannableString(add[k]);
					string.setSpan(new UnderlineSpan(), 0, string.length(), 0);
					tv.setText(string);
					// set other text in black
				} else {
					tv.setTextColor(ContextCompat.getColor(mapActivity,R.color.black));
					// Locale commas from DecimalFormat become dots, e.g. "3,50" is shown as
					// "3.50".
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
		// Null keeps the default frame around the contents view.
		return null;
	}
}
