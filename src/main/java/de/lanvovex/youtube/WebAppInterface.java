/*
 * Receives calls from the player page's JavaScript and records samples and events in the
 * InformationContainer singleton. It tracks the current video's state: its start time, elapsed
 * seconds, duration, whether a videoend was logged and whether it was rated. A ytid event resets
 * that state and logs an aborted videoend if the previous video had none. receiveInfos keeps the
 * elapsed time up to date. receiveEvent uses the elapsed time to decide when a video counts as
 * finished, logs the end and may open RatingActivity on the UI thread. receiveParameters logs a
 * snapshot of device and network conditions.
 */
package de.lanvovex.youtube;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;

import de.lanvovex.InformationContainer;
import de.lanvovex.RatingActivity;
import de.lanvovex.receiver.CellIDReceiver;
import de.lanvovex.receiver.NetworkChangeReceiver;
import de.lanvovex.receiver.SignalStrengthReceiver;
import de.lanvovex.youtube.tools.InformationContainerYouTube;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;
import de.lanvovex.youtube.tools.InformationContainerYouTubeMap;
import de.lanvovex.youtube.tools.YouTubeQuality;

import java.util.concurrent.atomic.AtomicBoolean;

public class WebAppInterface {

	/**
	 * Request code passed to startActivityForResult for the rating screen.
	 */
	private static final int ACTIVITY_REQUEST = 0;

	/**
	 * These flags are atomic because WebView calls JavaScript interface methods on a background
	 * thread, while other code can reach them through the getters.
	 */
	private AtomicBoolean showsRating = new AtomicBoolean(false);
	private AtomicBoolean isRated = new AtomicBoolean(false);

	/**
	 * Timestamp of the latest ytid event. Elapsed time is measured from it, in milliseconds.
	 */
	private long currentStart;

	private YouTubeActivity youtube;

	private double currentLengthOfVideo = 0;
	/**
	 * Starts as true, so the first ytid event does not log an aborted videoend for a video that
	 * never played.
	 */
	private boolean isVideoendSet = true;

	/**
	 * Set to -1 on each ytid event until a duration event arrives. Only the pause rule reads it.
	 */
	private double duration;

	public WebAppInterface(YouTubeActivity youtube) {
		this.youtube = youtube;
	}

	@JavascriptInterface
	public void receiveInfos(long timestamp, double currentTime, String buffer) {
		InformationContainerYouTube ytInfo = new InformationContainerYouTube(
				timestamp, currentTime, buffer);
		System.out.println("[LanvoVex] INFO " + ytInfo);
		InformationContainer.getInstance(youtube).addYouTubeInformation(ytInfo);

		// set the video's length for quality of experience
		Double diff = (double) (ytInfo.getTimestamp() - getCurrentStart());
		diff = diff / 1000;

		setCurrentLengthOfVideo(diff);
	}

	@JavascriptInterface
	public void receiveEvent(long timestamp, String event) {
		InformationContainerYouTubeEvent ytEvent = new InformationContainerYouTubeEvent(
				timestamp, event);
		System.out.println("[LanvoVex] EVENT " + ytEvent);
		InformationContainer.getInstance(youtube).addYouTubeEvent(ytEvent);

		String eventName = ytEvent.getEvent();

		// 1. play
		if (eventName.contains("ytid")) {
			// The previous video never got a videoend. The aborted one is stamped 1 ms earlier so
			// it sorts before the new start.
			if (!isVideoendSet()) {
				// videoend event missing, thus we create one
				InformationContainerYouTubeEvent ytVideoendEvent = new InformationContainerYouTubeEvent(
						ytEvent.getTimestamp() - 1, "videoend:aborted");
				InformationContainer.getInstance(youtube).addYouTubeEvent(
						ytVideoendEvent);

				System.out.println("[LanvoVex] EVENT timestamp: "
						+ ytVideoendEvent.getTimestamp() + "; event: "
						+ ytVideoendEvent.getEvent());
			}

			setCurrentLengthOfVideo(0);
			setCurrentStart(ytEvent.getTimestamp());
			setIsVideoendSet(false);

			// Each new video may be rated again.
			isRated.set(false);

			duration = -1;

			// Expects the text ytid: followed by the id, for example ytid:abc gives watch?v=abc.
			String url = "https://m.youtube.com/watch?v="
					+ ytEvent.getEvent().split("ytid:")[1];
			youtube.getUrlManager().addUrl(url);
		}

		if (eventName.contains("duration")) {
			// Takes the second colon-separated field, for example duration:212.5 gives 212.5.
			duration = Double.valueOf(eventName.split(":")[1]);
		}

		// 2. end
		if ((eventName.startsWith("state:ended") && currentLengthOfVideo >= YouTubeActivity.timeLimit)
				|| (eventName.startsWith("pause") && currentLengthOfVideo > YouTubeActivity.timeLimit
						&& duration != -1
						&& (Double.valueOf(currentLengthOfVideo / duration) > 0.95))) {
			// The outer rule matches a state:ended event at or past timeLimit, or a pause past
			// timeLimit with more than 95% of a known duration watched, for example 202 s of 212.5
			// s gives 0.9506. This inner check logs the end only once per video, because
			// isVideoendSet stays true until the next ytid event.
			if ((!isRated().get()) && (!showsRating().get()) && (!isVideoendSet)) {
				// videoend event missing, thus we create one
				InformationContainerYouTubeEvent ytVideoendEvent = new InformationContainerYouTubeEvent(
						ytEvent.getTimestamp() - 1, "videoend:finished");
				InformationContainer.getInstance(youtube).addYouTubeEvent(
						ytVideoendEvent);

				System.out.println("[LanvoVex] EVENT timestamp: "
						+ ytVideoendEvent.getTimestamp() + "; event: "
						+ ytVideoendEvent.getEvent());
				setIsVideoendSet(true);

				// The finished videoend is logged whether or not the rating dialog is shown.
				if (youtube.shallShowRatingDialog()) {
					// Starting an activity must happen on the UI thread, and the JavaScript bridge
					// thread is not that thread.
					youtube.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Logged with the current time on the UI thread, just before the
							// rating screen opens.
							createEvent(System.currentTimeMillis(), "videoend:idle");

							Intent intent = new Intent(youtube, RatingActivity.class);
							intent.putExtra("goBack", false);
							intent.putExtra("idle", true);
							youtube.startActivityForResult(intent, ACTIVITY_REQUEST);
						}
					});
				}
			}
		}
	}

	@JavascriptInterface
	public void receiveParameters() {
		Object parameterValue;

		// Feeds each receiver the current values directly, as if the system had just reported a
		// change, so a snapshot is logged each time the page calls this method.
		TelephonyManager telManager = (TelephonyManager) youtube
				.getSystemService(Context.TELEPHONY_SERVICE);
		CellLocation location = telManager.getCellLocation();
		new CellIDReceiver(youtube).onCellLocationChanged(location);
		new SignalStrengthReceiver(youtube).onSignalStrengthsChanged(null);

		// 1.1: Connection type
		new NetworkChangeReceiver().onReceive(youtube, new Intent("INTERNET"));

		// 1.2: Data transfer
		if (TrafficStats.getTotalRxBytes() != TrafficStats.UNSUPPORTED) {
			// Each call records its counter as an event.
			youtube.getTrafficReceiver().getReceivedTotalBytes();
			youtube.getTrafficReceiver().getTransmittedTotalBytes();
		}

		// 2. Resolution
		Configuration conf = youtube.getResources().getConfiguration();
		// Passes the current configuration to the activity's own handler, as if the configuration
		// had just changed.
		youtube.onConfigurationChanged(conf);

		// 3. Volume
		AudioManager audio = (AudioManager) youtube
				.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		InformationContainerYouTubeEvent volumeEvent = new InformationContainerYouTubeEvent(
				"volume:" + volume);
		InformationContainer.getInstance(youtube).addYouTubeEvent(volumeEvent);

		System.out.println("[LanvoVex] EVENT timestamp: "
				+ volumeEvent.getTimestamp() + "; event: " + volumeEvent.getEvent());

		// 4. Location
		InformationContainerYouTubeMap map = InformationContainer.getInstance(
				youtube).getYoutubeMap();

		// A position of 0,0 is treated as no fix and logged as N/A.
		if (map.getLatitude() == 0 && map.getLongitude() == 0) {
			parameterValue = "N/A";
		} else {
			parameterValue = map.getLatitude() + "," + map.getLongitude();
		}

		InformationContainerYouTubeEvent locationEvent = new InformationContainerYouTubeEvent(
				"location:" + parameterValue);
		InformationContainer.getInstance(youtube).addYouTubeEvent(locationEvent);

		System.out.println("[LanvoVex] EVENT timestamp: "
				+ locationEvent.getTimestamp() + "; event: "
				+ locationEvent.getEvent());

		// 5. Fullscreen
		InformationContainerYouTubeEvent fullscreenEvent = new InformationContainerYouTubeEvent(
				("playermode:normal"));
		InformationContainer.getInstance(youtube).addYouTubeEvent(fullscreenEvent);

		System.out.println("[LanvoVex] EVENT timestamp: "
				+ fullscreenEvent.getTimestamp() + "; event: "
				+ fullscreenEvent.getEvent());
	}

	/**
	 * Stores the current length of the video for the quality of experience
	 * estimation.
	 * 
	 * @param length
	 *          describes the current length of the video in seconds.
	 */
	public void setCurrentLengthOfVideo(double length) {
		this.currentLengthOfVideo = length;
	}

	/**
	 * Returns the current length of the running video for the quality of
	 * experience estimation.
	 * 
	 * @return the current length of the video in seconds.
	 */
	public double getCurrentLengthOfVideo() {
		return currentLengthOfVideo;
	}

	public AtomicBoolean showsRating() {
		return showsRating;
	}

	public void setIsVideoendSet(boolean isVideoendSet) {
		this.isVideoendSet = isVideoendSet;
	}

	public boolean isVideoendSet() {
		return isVideoendSet;
	}

	public AtomicBoolean isRated() {
		return isRated;
	}

	public long getCurrentStart() {
		return currentStart;
	}

	public void setCurrentStart(long currentStart) {
		this.currentStart = currentStart;
	}

	/**
	 * Clears only showsRating and the elapsed time. The start time, isRated and isVideoendSet are
	 * kept.
	 */
	public void resetParameter() {
		showsRating().set(false);
		this.setCurrentLengthOfVideo(0);
	}

	/**
	 * Buckets run from largest to smallest, and the first match wins. Width thresholds separate
	 * 16:9 from 4:3. For example, 1440x1080 gives 1080p 4:3, and 1920x1080 gives 1080p 16:9.
	 */
	public static YouTubeQuality parseQuality(double width, double height) {
		YouTubeQuality quality = null;

		// Only heights up to 4320 are bucketed. The first two branches therefore match a height of
		// exactly 4320, and taller frames give QUALITY_UNKNOWN without the log line.
		if (!(height > 4320)) {
			if (height >= 4320 && width >= 7680) {
				quality = YouTubeQuality.QUALITY_4320p_ASPECT_169;
			} else if (height >= 4320 && width >= 5760) {
				quality = YouTubeQuality.QUALITY_4320p_ASPECT_43;
			} else if (height >= 2160 && width >= 3840) {
				quality = YouTubeQuality.QUALITY_2160p_ASPECT_169;
			} else if (height >= 2160 && width >= 2880) {
				quality = YouTubeQuality.QUALITY_2160p_ASPECT_43;
			} else if (height >= 1440 && width >= 2560) {
				quality = YouTubeQuality.QUALITY_1440p_ASPECT_169;
			} else if (height >= 1440 && width >= 1920) {
				quality = YouTubeQuality.QUALITY_1440p_ASPECT_43;
			} else if (height >= 1080 && width >= 1920) {
				quality = YouTubeQuality.QUALITY_1080p_ASPECT_169;
			} else if (height >= 1080 && width >= 1440) {
				quality = YouTubeQuality.QUALITY_1080p_ASPECT_43;
			} else if (height >= 720 && width >= 1280) {
				quality = YouTubeQuality.QUALITY_720p_ASPECT_169;
			} else if (height >= 720 && width >= 960) {
				quality = YouTubeQuality.QUALITY_720p_ASPECT_43;
			} else if (height >= 480 && width >= 853) {
				// A frame of 854x480 gives 480p 16:9, while 800x480 falls to the next branch and
				// gives 480p 4:3.
				quality = YouTubeQuality.QUALITY_480p_ASPECT_169;
			} else if (height >= 480 && width >= 640) {
				quality = YouTubeQuality.QUALITY_480p_ASPECT_43;
			} else if (height >= 360 && width >= 640) {
				quality = YouTubeQuality.QUALITY_360p_ASPECT_169;
			} else if (height >= 360 && width >= 480) {
				quality = YouTubeQuality.QUALITY_360p_ASPECT_43;
			} else if ((height == 240 && width == 426)) {
				quality = YouTubeQuality.QUALITY_240p_ASPECT_169;
			} else if (height >= 240 && width >= 320) {
				quality = YouTubeQuality.QUALITY_240p_ASPECT_43;
			} else if (height >= 180 && width >= 320) {
				quality = YouTubeQuality.QUALITY_180p_ASPECT_169;
			} else if (height == 178 && width == 426) {
				quality = YouTubeQuality.QUALITY_178p_ASPECT_UNKNOWN;
			} else if (height == 144 && width == 256) {
				quality = YouTubeQuality.QUALITY_144p_ASPECT_169;
			} else if (height == 108 && width == 256) {
				quality = YouTubeQuality.QUALITY_108p_ASPECT_UNKNOWN;
			} else {
				// Sizes that fit no bucket, such as 200x100, end here and are logged to stderr.
				quality = YouTubeQuality.QUALITY_UNKNOWN;
				System.err.println("unknown quality: (" + width + "x" + height + ")!");
			}
		} else {
			quality = YouTubeQuality.QUALITY_UNKNOWN;
		}

		return quality;
	}

	/**
	 * This helper method creates a new event and forwards it to the information
	 * container.
	 * 
	 * @param timestamp
	 *          describes the time when the event occur.
	 * @param event
	 *          describes the event.
	 */
	private void createEvent(long timestamp, String event) {
		// Used from the UI-thread runnable, so it adds its event from that thread rather than the
		// JavaScript bridge thread.
		InformationContainerYouTubeEvent ytEvent = new InformationContainerYouTubeEvent(
				timestamp, event);
		InformationContainer.getInstance(youtube).addYouTubeEvent(ytEvent);
		System.out.println("[LanvoVex] EVENT " + ytEvent);
	}
}
