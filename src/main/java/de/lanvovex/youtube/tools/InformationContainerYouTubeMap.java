/*
 * Groups network and location data for one measurement: mobile operator, latitude and longitude, a
 * network-state string, and a list of rating strings. Callers fill it through the constructors or
 * setters and add ratings one at a time.
 */
package de.lanvovex.youtube.tools;

import java.io.Serializable;
import java.util.ArrayList;

public class InformationContainerYouTubeMap implements Serializable {

	private static final long serialVersionUID = 3289963011468607257L;

	private String mobileOperator = null;
	
	private double latitude;
	private double longitude;
	
	private ArrayList<String> ratings = new ArrayList<String>();
 
	private String networkstate;
	
	/**
	 * Coordinates start at 0, and the operator and network state start as null.
	 */
	public InformationContainerYouTubeMap() {
		latitude = 0;
		longitude =0;
		networkstate = null;
	}
	
	public InformationContainerYouTubeMap( int type, double latitude, double longitude, String mobileOperator, String networkstate ) {

		this.latitude = latitude;
		this.longitude = longitude;
		this.mobileOperator = mobileOperator;
		this.networkstate = networkstate;
		
	}
	
	/**
	 * Returns "N/A" when no operator is stored or the stored one is empty.
	 */
	public String getOperator() {
		
		if (mobileOperator!=null && !mobileOperator.isEmpty())
		{
			return mobileOperator;
		}
		
		return "N/A";
	}
	
	public void setOperator(String operator) {
		this.mobileOperator = operator;
	}
	
	public String getNetworkState()
	{
		return this.networkstate;
	}
	
	public void setNetworkState(String networkstate)
	{
		this.networkstate = networkstate;
	}
 
	
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void addRating(String rating) {
		this.ratings.add(rating);
	}
	
	/**
	 * Returns the stored list itself, so a caller's changes to it also change this container.
	 */
	public ArrayList<String> getRatings() {
		return this.ratings;
	}
	
	/**
	 * Swaps in a new empty list rather than clearing the old one, so a list already taken from
	 * getRatings keeps its entries.
	 */
	public void removeRatings() {
		 this.ratings = new ArrayList<String>();
	}
}
