/*
 * Holds one measurement point as a map cluster item: its position, operator, network state,
 * timestamp, measurement count and raw rating strings. The mean of those strings is stored as
 * rating. The mean is computed only once, in the constructor. Replacing the list through
 * setRatingList therefore leaves rating unchanged unless setRating is also called.
 */
package de.lanvovex.map.clustering;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.List;

public class ClusterMarker implements ClusterItem {


    private LatLng mPosition;
    private String operator;
    private String networkstate;
    private double rating;
    private ArrayList<String> ratingList;
    private int measurements;
    private String timestamp;


    public ClusterMarker(LatLng latLng, String operator, ArrayList<String> ratingList, String networkstate, int measurements, String timestamp) {
        this.mPosition = latLng;
        this.ratingList = ratingList;
        // The ratings must already be filled in here, because getMean reads every entry; a null
        // list throws NullPointerException.
        this.rating = getMean(ratingList);
        this.measurements = measurements;
        this.timestamp = timestamp;
        this.operator = operator;
        this.networkstate = networkstate;

    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }


    public void setPosition(LatLng mPosition) {
        this.mPosition = mPosition;
    }


    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getNetworkState() {
        return networkstate;
    }

    public void setNetworkState(String networkstate) {
        this.networkstate = networkstate;
    }

    public void setRating(Double rating) {
        this.rating = rating;
    }

    public double getRating() {
        return rating;
    }

    public void setRatingList(ArrayList<String> ratingList) {
        this.ratingList = ratingList;
    }

    public ArrayList<String> getRatingList() {
        return ratingList;
    }

    public void setMeasurements(int measurements) {
        this.measurements = measurements;
    }

    public int getMeasurements() {
        return measurements;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimestamp() {
        return timestamp;
    }



    // Mean of the ratings (decimal comma accepted), rounded to two decimals
    public static double getMean(List<String> list) {
        double sum = 0;

        for (String rating : list) {
            // The comma is swapped for a dot because Double.valueOf only parses dot decimals, so
            // "3,5" becomes 3.5; any non-numeric entry throws NumberFormatException.
            sum = sum + Double.valueOf(rating.replace(",", "."));

        }


        // Rounds to two places via times 100, round, divide by 100.0: "1","2","2" gives 5/3 =
        // 1.666…, then 166.67, then 167, then 1.67. An empty list gives 0/0 = NaN, and
        // Math.round(NaN) is 0, so the result is 0.0.
        return Math.round(sum / list.size() * 100) / 100.0;
    }



    @Override
    public String toString() {
        return "ClusterMarker [mPosition=" + mPosition + ", operator=" + operator + ", rating=" + rating + ", ratingList=" + ratingList + ", measurements=" + measurements + ", timestamp=" + timestamp + ", networkstate=" + networkstate + "]";
    }
}
