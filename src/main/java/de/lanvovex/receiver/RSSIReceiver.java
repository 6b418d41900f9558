/*
 * Polls the Wi-Fi signal strength once per second on a Handler and records it as an "rssi:" event
 * when it has changed. Call startMeasuring to begin the loop and stopMeasuring to end it.
 */
package de.lanvovex.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import de.lanvovex.InformationContainer;
import de.lanvovex.youtube.YouTubeActivity;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;

@SuppressLint("ServiceCast")
public class RSSIReceiver {

	private final int rate = 1000;

	private Handler h;
	private Runnable runnable;
	private YouTubeActivity youtube;

	private String lastEvent;
	private long lastTimestamp;

	public RSSIReceiver(YouTubeActivity youtube) {
		this.youtube = youtube;

		lastTimestamp = -1;
		lastEvent = "";
	}

	public void startMeasuring() {
		// The Handler binds to the looper of the calling thread, so startMeasuring must run on a
		// thread that has one.
		h = new Handler();
		runnable = new Runnable() {

			@Override
			public void run() {
				getRSSI();

				h.postDelayed(this, rate);
			}
		};
		h.post(runnable);
	}

	public void stopMeasuring() {
		if (h != null)
			h.removeCallbacksAndMessages(null);
	}

	public void getRSSI() {
		WifiManager wifi = (WifiManager) youtube
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		int strength = info.getRssi();
		
		InformationContainerYouTubeEvent event = new InformationContainerYouTubeEvent(
				"rssi:" + strength);

		// A reading is recorded only if its text differs from the last recorded one and more than
		// 1000 timestamp units have passed. For example, a gap of 800 gives 0.8, and that reading
		// is dropped, not deferred.
		if (!event.getEvent().equals(lastEvent)
				&& Double.valueOf(event.getTimestamp() - lastTimestamp) / 1000d > 1) {
			InformationContainer.getInstance(youtube).addYouTubeEvent(event);

			System.out.println("EVENT timestamp: " + event.getTimestamp()
					+ "; event: " + event.getEvent());

			lastEvent = event.getEvent();
			lastTimestamp = event.getTimestamp();
		}
	}

}
