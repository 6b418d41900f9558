/*
 * Checks how InformationContainerYouTube derives buffer and available playback time from a
 * position and a list of buffered ranges.
 */
package de.lanvovex.youtube.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InformationContainerYouTubeTest {

    @Test
    public void bufferIsWhatLiesAheadInTheRangeOfThePosition() {
        // Ranges are "start,end" pairs joined by ";". At 5 the buffer is 12.5 − 5 = 7.5. At 25 it
        // is 30 − 25 = 5. At 15, which lies in no range, and at the end point 12.5, it is 0.
        // Available time is position + buffer, e.g. 25 + 5 = 30. For "na" the buffer is 0, so
        // available time equals the position, 3.
        String ranges = "0,12.5;20,30";
        assertEquals(7.5, new InformationContainerYouTube(1L, 5, ranges).getBuffer(), 1e-9);
        assertEquals(5.0, new InformationContainerYouTube(1L, 25, ranges).getBuffer(), 1e-9);
        assertEquals(0.0, new InformationContainerYouTube(1L, 15, ranges).getBuffer(), 1e-9);
        assertEquals(0.0, new InformationContainerYouTube(1L, 12.5, ranges).getBuffer(), 1e-9);
        assertEquals(30.0, new InformationContainerYouTube(1L, 25, ranges).getAvailablePlaybackTime(), 1e-9);
        assertEquals(0.0, new InformationContainerYouTube(1L, 3, "na").getBuffer(), 1e-9);
        assertEquals(3.0, new InformationContainerYouTube(1L, 3, "na").getAvailablePlaybackTime(), 1e-9);
    }
}
