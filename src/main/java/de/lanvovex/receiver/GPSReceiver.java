package de.lanvovex.receiver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import de.lanvovex.InformationContainer;
import de.lanvovex.dialog.GPSDialog;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;
import de.lanvovex.youtube.tools.InformationContainerYouTubeMap;

import java.io.IOException;
import java.util.List;

/**
 * Starts GPS and network location updates as soon as it is constructed; callers use the getters to
 * remove the listener later.
 */
@SuppressLint("ServiceCast")
public class GPSReceiver {

	// LocationManager - default GPS provider
	private LocationManager lm;

	// LocationListener - current location
	private LocationListener listener;

	// Activity from which the listener class was called
	// will be set within the constructor
	private Activity activity;

	// Location dialog for turning GPS on, created in the constructor when GPS is disabled
	private Dialog locationDialog;

	/**
	 * Initialize location manager settings, declare a default listener for
	 * current location
	 * 
	 * @param activity
	 *            The activity from which this method was called
	 */
	public GPSReceiver(Activity activity) {
		this.activity = activity;

		// initialize location manager GPS provider
		lm = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);

		// create GPS dialog for the user
		if (!lm
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// Left null when GPS is enabled, so getLocationDialog may return null.
			locationDialog = new GPSDialog(activity);
		}

		// listener to update the new location (String entry)
		listener = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {

			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onLocationChanged(Location location) {
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();

				InformationContainerYouTubeMap youtubeMap = InformationContainer.getInstance(activity).getYoutubeMap();
				youtubeMap.setLatitude(latitude);
				youtubeMap.setLongitude(longitude);

				Geocoder geo = new Geocoder(activity);
				try {
					// only the address of the nearest point
					List<Address> address = geo.getFromLocation(latitude, longitude, 1);
					if (address != null && !address.isEmpty()) {
						InformationContainer.getInstance(activity).setCountry(address.get(0)
								.getCountryName());
						InformationContainer.getInstance(activity).setCountryCode(address.get(0)
								.getCountryCode());
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				SharedPreferences.Editor spEdit = PreferenceManager.getDefaultSharedPreferences(
						activity).edit();
				InformationContainerYouTubeEvent event;
				// A position of exactly 0,0 is treated as unknown; it is neither saved as the last
				// location nor sent as coordinates.
				if (latitude != 0 || longitude != 0) {
					spEdit.putString("lastlocation", latitude + "," + longitude);
					event = new InformationContainerYouTubeEvent(
							"location:" + latitude + "," + longitude);
				} else {
					event = new InformationContainerYouTubeEvent(
							"location:N/A");
				}
				// Committed on every update, even when nothing was put, which keeps the previous
				// last location in that case.
				spEdit.commit();

				InformationContainer.getInstance(activity).addYouTubeEvent(event);

				System.out.println("EVENT timestamp: " + event.getTimestamp()
						+ "; event: " + event.getEvent());
			}
		};

		// Both providers feed the same listener every 10 seconds with no minimum distance, so two
		// events may arrive for one interval.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0,
				listener);
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0,
				listener);
	}

	public LocationListener getLocationListener() {
		return listener;
	}

	public LocationManager getLocationManager() {
		return lm;
	}

	public Dialog getLocationDialog() {
		return locationDialog;
	}

	public Activity getActivity() {
		return activity;
	}
}
