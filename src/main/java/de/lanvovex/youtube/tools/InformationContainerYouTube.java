/*
 * Records one playback sample: when it was taken, the playhead position, and the buffered ranges
 * parsed from a text string. The buffered time is worked out when asked for, by finding the range
 * that holds the playhead. getBuffer, getAvailablePlaybackTime and toString all read the same
 * parsed ranges.
 */
package de.lanvovex.youtube.tools;

import java.io.Serializable;
import java.util.ArrayList;

public class InformationContainerYouTube  implements Serializable {
			 	
		private static final long serialVersionUID = 3495584901372838006L;

		private long timestamp = -1;
		private double currentTime = -1;	

		private ArrayList<TimeRange> bufferRange = null;
		
		/**
		 * Stamps the sample with the current wall-clock time in milliseconds. buffer must not be
		 * null.
		 */
		public InformationContainerYouTube( double currentTime, String buffer ) {
			
			timestamp = System.currentTimeMillis();
			this.currentTime = currentTime;
			this.bufferRange = createBufferTimeRanges( buffer );
			
		}
		
		public InformationContainerYouTube( long timestamp,  double currentTime, String buffer ) {
			
			this.timestamp = timestamp;
			this.currentTime = currentTime;
			this.bufferRange = createBufferTimeRanges( buffer );
			
		}
		
		public long getTimestamp() {
			return timestamp;
		}
		
		public void setTimestamp(long timestamp) {
			 this.timestamp  = timestamp;
		}

		public double getCurrentTime() {
			return currentTime;
		}

		public void setCurrentTime(double currentTime) {
			this.currentTime = currentTime;
		}
		
		/**
		 * The playhead plus the buffered time ahead of it. With the ranges in the getBuffer
		 * example and a playhead at 5, this is 10.
		 */
		public double getAvailablePlaybackTime() {
			return currentTime+getBuffer();
		}

		/**
		 * Returns the time left in the first range whose start is at or before the playhead and
		 * whose end is after it, or 0 if no range holds it. Example: for "0,10;20,30", a playhead
		 * at 5 gives 5, and a playhead at 10 gives 0 because each range excludes its end.
		 */
		public double getBuffer() {

			for (TimeRange time : bufferRange) {

				if ( (currentTime>=time.getStart() && currentTime<time.getEnd()) ) {
					return (time.getEnd()-currentTime);
				}
				
			}

			return 0;
		}
		

		// string to array
		private ArrayList<TimeRange> createBufferTimeRanges(String buffer) {

			ArrayList<TimeRange> bufferRange = new ArrayList<TimeRange>();

			// "na" or an empty string becomes a single 0,0 range, which can never hold a playhead,
			// so getBuffer then returns 0.
			if (buffer.equals("na") || buffer.equals("")) {
				bufferRange.add(new TimeRange(0.0, 0.0));
			} else {

				// The format is "start,end" pairs joined by ';'. A pair without a comma or with a
				// non-numeric part throws during parsing.
				String[] ranges = buffer.split(";");

				for (String range : ranges) {
					String[] vars = range.split(","); // start and end of a buffered range

					bufferRange.add(new TimeRange(Double.parseDouble(vars[0]), Double.parseDouble(vars[1])));

				}

			}

			return bufferRange;
		}
		
		@Override
		public String toString() {

			return "timestamp: " + timestamp + "; current time: "
					+ String.format("%.2f", getCurrentTime())  + "; buffer: "
					+ String.format("%.2f", getBuffer())  
					+ "; available playback time: "
					+ String.format("%.2f",getAvailablePlaybackTime()); 
		}
		

	
}
