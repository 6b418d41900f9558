/*
 * Samples device-wide, mobile and per-app byte counters from TrafficStats once per second and
 * records each as an event. startMeasuring first checks whether the counters are supported. If
 * they are not, it records two "unsupported" events and schedules nothing. Otherwise a Handler
 * loop records six counter events per tick until stopMeasuring removes the callbacks.
 */
package de.lanvovex.receiver;

import android.annotation.SuppressLint;
import android.net.TrafficStats;
import android.os.Handler;

import de.lanvovex.InformationContainer;
import de.lanvovex.youtube.YouTubeActivity;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;

@SuppressLint("ServiceCast")
public class TrafficReceiver {

	private final int rate = 1000;

	private Handler h;
	private Runnable runnableBytes;
	private YouTubeActivity youtube;

	private int uid;

	public TrafficReceiver(YouTubeActivity youtube) {
		this.youtube = youtube;
		// This is the app's own UID, so the "arbytes" and "atbytes" events count only this app's
		// traffic.
		uid = youtube.getApplicationInfo().uid;
	}

	public void startMeasuring() {
		final int postDelay = 1000;

		h = new Handler();
		runnableBytes = new Runnable() {

			@Override
			public void run() {
				// Each tick uses a fixed order: total received, total sent, mobile received,
				// mobile sent, app received, app sent. Each one is a separate event with its own
				// timestamp.
				getReceivedTotalBytes();
				getTransmittedTotalBytes();
				getReceivedMobileBytes();
				getTransmittedMobileBytes();
				getAppReceivedTotalBytes();
				getAppTransmittedTotalBytes();

				h.postDelayed(this, postDelay);
			}
		};

		// Only the total received counter is checked, and if it reports UNSUPPORTED the loop never
		// starts. When it is supported, the first sample comes after one postDelay of 1000, not
		// immediately.
		if (TrafficStats.getTotalRxBytes() == TrafficStats.UNSUPPORTED) {
			// Traffic statistics are not supported on this device
			InformationContainerYouTubeEvent event = new InformationContainerYouTubeEvent(
					"tbytes:unsupported");

			InformationContainer.getInstance(youtube)
					.addYouTubeEvent(event);

			System.out.println("EVENT timestamp: " + event.getTimestamp()
					+ "; event: " + event.getEvent());

			event = new InformationContainerYouTubeEvent(
					"rbytes:unsupported");

			InformationContainer.getInstance(youtube)
					.addYouTubeEvent(event);

			System.out.println("EVENT timestamp: " + event.getTimestamp()
					+ "; event: " + event.getEvent());
		} else
			h.postDelayed(runnableBytes, postDelay);
	}

	public void stopMeasuring() {
		// A null Handler means startMeasuring never ran, so there is nothing to remove. The null
		// token removes every pending callback and message on this Handler.
		if (h != null)
			h.removeCallbacksAndMessages(null);
	}

	/**
	 * TrafficStats totals are cumulative since device boot, not per-second values, so consecutive
	 * events must be subtracted to get a rate.
	 */
	public void getReceivedTotalBytes() {
		InformationContainerYouTubeEvent event = new InformationContainerYouTubeEvent(
				"trbytes:" + TrafficStats.getTotalRxBytes());

		InformationContainer.getInstance(youtube).addYouTubeEvent(event);

		System.out.println("EVENT timestamp: " + event.getTimestamp()
				+ "; event: " + event.getEvent());
	}

	public void getTransmittedTotalBytes() {
		InformationContainerYouTubeEvent event = new InformationContainerYouTubeEvent(
				"ttbytes:" + TrafficStats.getTotalTxBytes());

		InformationContainer.getInstance(youtube).addYouTubeEvent(event);

		System.out.println("EVENT timestamp: " + event.getTimestamp()
				+ "; event: " + event.getEvent());
	}

	private void getReceivedMobileBytes() {
		InformationContainerYouTubeEvent event = new InformationContainerYouTubeEvent(
				"mrbytes:" + TrafficStats.getMobileRxBytes());

		InformationContainer.getInstance(youtube).addYouTubeEvent(event);

		System.out.println("EVENT timestamp: " + event.getTimestamp()
				+ "; event: " + event.getEvent());
	}

	private void getTransmittedMobileBytes() {
		InformationContainerYouTubeEvent event = new InformationContainerYouTubeEvent(
				"mtbytes:" + TrafficStats.getMobileTxBytes());

		InformationContainer.getInstance(youtube).addYouTubeEvent(event);

		System.out.println("EVENT timestamp: " + event.getTimestamp()
				+ "; event: " + event.getEvent());
	}

	private void getAppTransmittedTotalBytes() {
		InformationContainerYouTubeEvent event = new InformationContainerYouTubeEvent(
				"atbytes:" + TrafficStats.getUidTxBytes(uid));

		InformationContainer.getInstance(youtube).addYouTubeEvent(event);

		System.out.println("EVENT timestamp: " + event.getTimestamp()
				+ "; event: " + event.getEvent());
	}

	private void getAppReceivedTotalBytes() {
		InformationContainerYouTubeEvent event = new InformationContainerYouTubeEvent(
				"arbytes:" + TrafficStats.getUidRxBytes(uid));

		InformationContainer.getInstance(youtube).addYouTubeEvent(event);

		System.out.println("EVENT timestamp: " + event.getTimestamp()
				+ "; event: " + event.getEvent());
	}
}
