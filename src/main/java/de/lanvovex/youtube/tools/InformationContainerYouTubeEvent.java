/*
 * Holds a named player event with a millisecond timestamp, for serialization and printing.
 */
package de.lanvovex.youtube.tools;

import android.util.Log;

import java.io.Serializable;

public class InformationContainerYouTubeEvent implements Serializable {

	private static final long serialVersionUID = 3289963011468607257L;

	private long timestamp = -1;
	private String event = null;

	public InformationContainerYouTubeEvent(long timestamp, String event) {

		this.timestamp = timestamp;
		this.event = event;
	}
	
	public InformationContainerYouTubeEvent(String event) {
		 timestamp = System.currentTimeMillis();
		this.event = event;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getEvent() {
		return event;
	}

	/**
	 * Only this setter logs through Android's Log; the constructors do not.
	 */
	public void setEvent(String event) {
		this.event = event;
		Log.i("Event [LanvoVex]", "event: " + event);
	}

	@Override
	public String toString() {

		return "timestamp: " + timestamp + "; event: " + event;
	}

}
