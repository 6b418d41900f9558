/*
 * Turns connectivity broadcasts into network-state updates and log events, then always
 * rebroadcasts an "INTERNET" intent. Each broadcast resolves a state name through
 * InformationContainer. The container, its YouTube map and the event list are updated only when
 * that state differs from the last one this receiver saw. When the state names Wifi, SSID, BSSID
 * and RSSI events are added as well.
 */
package de.lanvovex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import de.lanvovex.InformationContainer;
import de.lanvovex.R;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;

public class NetworkChangeReceiver extends BroadcastReceiver {

	// last NetWork state content (to avoid double detection)
	String lastStatus = "";

	@Override
	public void onReceive(final Context context, final Intent intent) {

		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();

			InformationContainer container = InformationContainer
					.getInstance(context);

			// getActiveNetworkInfo returns null with no active network; the state is then "N/A",
			// as when the container starts without one.
			String status = "N/A";
			if (activeNetInfo != null) {
				int type = activeNetInfo.getType();
				int subtype = activeNetInfo.getSubtype();
				status = container.getNetworkState(type, subtype);
			}

			// lastStatus starts empty, so the first broadcast this instance receives always counts
			// as a change.
			if (status != lastStatus) {
				lastStatus = status;

				// set current network state
				container.setNetworkState(status);

				container.getYoutubeMap().setNetworkState(status);

				InformationContainerYouTubeEvent event = new InformationContainerYouTubeEvent(
						"network:" + status);

				container.addYouTubeEvent(event);

				System.out.println("EVENT timestamp: " + event.getTimestamp()
						+ "; event: " + event.getEvent());

				// if current type is Wifi, get further network information
				if (status.toLowerCase().equals(
						context.getResources().getString(R.string.wifi)
								.toLowerCase())) {
					
					// This block runs only when the state text matches the localized wifi string,
					// ignoring case, so getNetworkState must return that same text for Wifi.
					WifiManager wifiManager = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();

					event = new InformationContainerYouTubeEvent("ssid:"
							+ wifiInfo.getSSID());

					container.addYouTubeEvent(event);

					System.out.println("EVENT timestamp: "
							+ event.getTimestamp() + "; event: "
							+ event.getEvent());

					event = new InformationContainerYouTubeEvent("bssid:"
							+ wifiInfo.getBSSID());

					container.addYouTubeEvent(event);

					System.out.println("EVENT timestamp: "
							+ event.getTimestamp() + "; event: "
							+ event.getEvent());

					event = new InformationContainerYouTubeEvent("rssi:"
							+ wifiInfo.getRssi());

					container.addYouTubeEvent(event);

					System.out.println("EVENT timestamp: "
							+ event.getTimestamp() + "; event: "
							+ event.getEvent());
				}
			}

			// Sent on every broadcast, whether or not the state changed. The catch below sends the
			// same intent after a NullPointerException, so the broadcast goes out on both paths.
			Intent i = new Intent("INTERNET");

			context.sendBroadcast(i);

		} catch (NullPointerException e) {
			Intent i = new Intent("INTERNET");

			context.sendBroadcast(i);
		}
	}
}
