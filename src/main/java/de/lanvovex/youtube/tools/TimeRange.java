package de.lanvovex.youtube.tools;

import java.io.Serializable;

/**
 * One buffered range of the video, start and end in seconds.
 */
public class TimeRange implements Serializable {

	/**
	 * Changing this makes ranges serialized before the change unreadable.
	 */
	private static final long serialVersionUID = 6150203875529326514L;

	private double start;
	private double end;

	public TimeRange(double start, double end) {
		this.start = start;
		this.end = end;
	}

	public double getStart() {
		return start;
	}

	public double getEnd() {
		return end;
	}
}
