/*
 * Tests StatisticsCalculator on hand-built lists of progress records and events, with no page
 * running. The helpers append to two shared lists in time order, and compute() hands both to a new
 * calculator and runs computeStatistics. Tests then read the attempt keys (video id, "#", and the
 * timestamp of its ytid event), each attempt's records and events, and its labelled statistic
 * rows.
 */
package de.lanvovex.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.lanvovex.TestSupport;
import de.lanvovex.youtube.tools.InformationContainerYouTube;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;
import de.lanvovex.youtube.tools.InformationContainerYouTubeStatistics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Sessions as the page script records them: a progress record every second, state events with a
 * record of the same timestamp.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsCalculatorTest {

    /**
     * A fixed base time in milliseconds. Every timestamp is an offset from it, so the expected
     * figures depend only on those offsets.
     */
    private static final long T = 1_700_000_000_000L;

    /**
     * Filled by the helpers and read by compute(). JUnit gives each test a fresh instance, so they
     * start empty, and a test that computes twice clears them itself.
     */
    private final ArrayList<InformationContainerYouTube> infos = new ArrayList<>();
    private final ArrayList<InformationContainerYouTubeEvent> events = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private void event(long timestamp, String event) {
        events.add(new InformationContainerYouTubeEvent(timestamp, event));
    }

    /** What receiveParameters records for a video: cell, network, screen orientation. */
    private void parameters(long timestamp, String network) {
        event(timestamp, "cellid:4711");
        event(timestamp, "network:" + network);
        event(timestamp, "screenorientation:portrait");
    }

    /** Records from the given time on, every second, at the given play positions, 10 s buffered ahead. */
    private long records(long timestamp, double... positions) {
        for (double position : positions) {
            infos.add(new InformationContainerYouTube(timestamp, position, "0," + (position + 10)));
            timestamp += 1000;
        }
        return timestamp;
    }

    /**
     * Inclusive of both ends, one position per second: playing(0.5, 11.5) gives 12 positions, 0.5
     * to 11.5.
     */
    private static double[] playing(double from, double to) {
        double[] positions = new double[(int) Math.round(to - from) + 1];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = from + i;
        }
        return positions;
    }

    private static double[] still(double position, int count) {
        double[] positions = new double[count];
        Arrays.fill(positions, position);
        return positions;
    }

    /**
     * A new calculator each call, so a second compute after clearing the lists sees only the new
     * data.
     */
    private StatisticsCalculator compute() {
        StatisticsCalculator calculator = new StatisticsCalculator(RuntimeEnvironment.getApplication(), infos, events);
        calculator.computeStatistics();
        return calculator;
    }

    /**
     * If two rows share a label, the later value overwrites the earlier one in the map.
     */
    private static HashMap<String, String> rows(StatisticsCalculator calculator, String id) {
        HashMap<String, String> rows = new HashMap<>();
        for (InformationContainerYouTubeStatistics row : calculator.getHashStatistics().get(id)) {
            rows.put(row.getLabel(), row.getValue());
        }
        return rows;
    }

    private static ArrayList<String> names(ArrayList<InformationContainerYouTubeEvent> events) {
        ArrayList<String> names = new ArrayList<>();
        for (InformationContainerYouTubeEvent event : events) {
            names.add(event.getEvent());
        }
        return names;
    }

    @Test
    public void everyYtidStartsAnAttemptAndShortAttemptsAreDropped() {
        event(T - 5000, "linkclick");
        event(T - 4000, "volume:7");
        event(T, "ytid:aaa");
        parameters(T + 1, "LTE");
        event(T + 2, "title:First - YouTube");
        records(T + 1000, playing(0.5, 11.5));
        event(T + 20000, "ytid:bbb");
        parameters(T + 20001, "LTE");
        event(T + 20002, "title:Second - YouTube");
        records(T + 21000, playing(0.5, 10.5));
        event(T + 40000, "ytid:aaa");
        records(T + 41000, playing(0.5, 9.5));

        StatisticsCalculator calculator = compute();

        assertEquals(Arrays.asList("aaa#" + T, "bbb#" + (T + 20000)), calculator.getYtidList());
        String first = "aaa#" + T;
        String second = "bbb#" + (T + 20000);
        assertEquals(11, calculator.getHashInfos().get(first).size());
        assertEquals(10, calculator.getHashInfos().get(second).size());
        ArrayList<String> firstEvents = names(calculator.getHashEvents().get(first));
        assertTrue(firstEvents.contains("linkclick"));
        assertFalse(firstEvents.contains("volume:7"));
        assertFalse(firstEvents.contains("title:Second - YouTube"));
        assertEquals("aaa", rows(calculator, first).get("Video ID"));
        assertEquals("First ", rows(calculator, first).get("Video title"));
        assertEquals("5.50", rows(calculator, first).get("Initial delay"));
        assertEquals("Second ", rows(calculator, second).get("Video title"));
        assertEquals("0.50", rows(calculator, second).get("Initial delay"));
    }

    @Test
    public void cleaningCutsSeeksAndWhatFollowsTheVideoEnd() {
        event(T, "ytid:seek");
        parameters(T + 1, "LTE");
        long time = records(T + 1000, playing(0.5, 11.5));
        // The jump from 11.5 to 50 is a seek; the attempt is expected to keep 11 records ending at
        // 10.5.
        records(time, playing(50, 51));

        event(T + 20000, "ytid:abort");
        parameters(T + 20001, "LTE");
        // The second attempt adds an odd player size, a repeated playing state, and records after
        // videoend:aborted. Expected: only player:640x360 and one state:playing remain; volume:3
        // after the end is dropped but ratinglike:4 is kept; no record past 10.5 survives.
        event(T + 20002, "player:99x640");
        event(T + 20003, "player:640x360");
        event(T + 21000, "state:playing");
        event(T + 21001, "state:playing");
        time = records(T + 21000, playing(0.5, 10.5));
        event(time, "videoend:aborted");
        event(time + 1, "volume:3");
        event(time + 2, "ratinglike:4");
        records(time, playing(11.5, 15.5));

        StatisticsCalculator calculator = compute();

        ArrayList<InformationContainerYouTube> seek = calculator.getHashInfos().get("seek#" + T);
        assertEquals(11, seek.size());
        assertEquals(10.5, seek.get(10).getCurrentTime(), 0);
        ArrayList<InformationContainerYouTube> aborted = calculator.getHashInfos().get("abort#" + (T + 20000));
        assertEquals(11, aborted.size());
        assertEquals(10.5, aborted.get(10).getCurrentTime(), 0);
        ArrayList<String> abortedEvents = names(calculator.getHashEvents().get("abort#" + (T + 20000)));
        assertEquals(Arrays.asList("ytid:abort", "cellid:4711", "network:LTE", "screenorientation:portrait",
                "player:640x360", "state:playing", "videoend:aborted", "ratinglike:4"),
                abortedEvents);
        HashMap<String, String> rows = rows(calculator, "abort#" + (T + 20000));
        assertEquals("4", rows.get("Video content rating"));
        // With no quality rating event, the quality rating row is expected as "0".
        assertEquals("0", rows.get("Video quality rating"));
    }

    @Test
    public void advertisementBeforeTheVideoIsCutOffAndTimed() {
        event(T, "ytid:advert");
        parameters(T + 1, "LTE");
        // Seven records from 0.5 to 6.5, then the position restarts at 0.5: the first run is
        // treated as an advertisement. The 6.00 matches the 6 s from its first record at T+1000 to
        // its last at T+7000. The video's records are expected to start at the restart.
        long time = records(T + 1000, playing(0.5, 6.5));
        records(time, playing(0.5, 10.5));

        StatisticsCalculator calculator = compute();

        String id = "advert#" + T;
        ArrayList<InformationContainerYouTube> video = calculator.getHashInfos().get(id);
        assertEquals(10, video.size());
        assertEquals(0.5, video.get(0).getCurrentTime(), 0);
        ArrayList<String> names = names(calculator.getHashEvents().get(id));
        assertTrue(names.contains("advertisement:loading"));
        assertTrue(names.contains("advertisement:length:6.5"));
        assertEquals("6.00", rows(calculator, id).get("Advertisement"));

        infos.clear();
        events.clear();
        event(T, "ytid:skip");
        parameters(T + 1, "LTE");
        // A single record at 0 followed by a jump to 60 gives one attempt, expected to start at
        // 60.
        records(T + 1000, 0);
        records(T + 2000, playing(60, 70));

        calculator = compute();

        assertEquals(Arrays.asList("skip#" + T), calculator.getYtidList());
        assertEquals(60.0, calculator.getHashInfos().get("skip#" + T).get(0).getCurrentTime(), 0);
    }

    @Test
    public void attemptWithoutCellNetworkOrOrientationEventsHasNoTimesForThem() {
        // With no cellid, network or screenorientation events, no row label may contain "null".
        event(T, "ytid:bare");
        records(T + 1000, playing(0.5, 11.5));

        HashMap<String, String> rows = rows(compute(), "bare#" + T);

        assertEquals("bare", rows.get("Video ID"));
        for (String label : rows.keySet()) {
            assertFalse(label, label.contains("null"));
        }
    }

    @Test
    public void aLinkThatOpensNoVideoGivesNoAttempt() {
        // A link click and a loading time but no ytid event give no attempt at all.
        event(T, "linkclick");
        event(T + 2000, "youtubeloadingtime:2.0");

        assertTrue(compute().getYtidList().isEmpty());
    }

    @Test
    public void figuresOfAViewingAttempt() {
        event(T, "ytid:fig");
        parameters(T + 10, "LTE");
        event(T + 800, "userclick");
        long time = records(T + 1000, 0);
        time = records(time, playing(0.5, 4.5));
        event(time, "state:paused");
        time = records(time, still(5.5, 2));
        event(time, "state:playing");
        time = records(time, playing(5.5, 9.5));
        event(time, "network:WIFI");
        time = records(time, playing(10.5, 19.5));
        event(time, "state:paused");
        records(time, still(20.5, 2));

        HashMap<String, String> rows = rows(compute(), "fig#" + T);

        assertEquals("0.70", rows.get("Initial delay"));
        assertEquals("1", rows.get("Pause events"));
        assertEquals("1", rows.get("Network switches"));
        assertEquals("12.50", rows.get("Network:LTE"));
        assertEquals("10.00", rows.get("Network:WIFI"));
        assertEquals("10.00", rows.get("Average buffer level"));
    }

    @Test
    public void stallingIsCountedWhenTheBufferRunsEmptyButNotWhilePaused() {
        event(T, "ytid:stall");
        parameters(T + 1, "LTE");
        long time = records(T + 1000, playing(0.5, 4.5));
        for (int i = 0; i < 3; i++) {
            infos.add(new InformationContainerYouTube(time, 5.5, "0,5.5"));
            time += 1000;
        }
        time = records(time, playing(6.5, 10.5));
        event(time, "state:paused");
        time = records(time, still(11.5, 4));
        event(time, "state:playing");
        records(time, playing(11.5, 15.5));

        HashMap<String, String> rows = rows(compute(), "stall#" + T);

        assertEquals("1", rows.get("Stalling events"));
        assertEquals("2.00", rows.get("Total stalling length"));
        assertEquals("2.00", rows.get("Maximal stalling length"));
    }

    @Test
    public void timeInAQualityLevelAddsUpOverItsVisits() {
        event(T, "ytid:abr");
        parameters(T + 2, "LTE");
        event(T + 1, "quality:1280x720");
        long time = records(T + 1000, playing(0.5, 9.5));
        event(time, "quality:854x480");
        time = records(time, playing(10.5, 19.5));
        event(time, "quality:1280x720");
        time = records(time, playing(20.5, 29.5));
        event(time, "quality:854x480");
        time = records(time, playing(30.5, 39.5));
        event(time, "videoend:finished");

        HashMap<String, String> rows = rows(compute(), "abr#" + T);

        assertEquals("3", rows.get("Quality switches"));
        assertEquals("20.50", rows.get("720p (1280x720, 16:9)"));
        assertEquals("20.00", rows.get("480p (853x480, 16:9)"));
    }
}
