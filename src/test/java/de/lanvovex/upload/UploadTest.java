/*
 * End-to-end tests for a watched YouTube session: it is pinned to the Parse local datastore by the
 * screen's menu or by Upload.pinData, and later pushed to the server from the main screen. The
 * static helpers build a screen with a watched video, pin it through the menu, query or count
 * local rows, and unpack gzipped payloads. The other upload tests in the package reuse them.
 * rateAndUpload chains a pin and a push for one rated video, so several videos can be uploaded in
 * turn on one screen.
 */
package de.lanvovex.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import de.lanvovex.InformationContainer;
import de.lanvovex.MainActivity;
import de.lanvovex.R;
import de.lanvovex.TestSupport;
import de.lanvovex.youtube.YouTubeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * These three classes each hold a "gzData" file keyed by "device_id"; the map class is checked
     * separately because its key is "deviceid".
     */
    static final String[] CLASSES = {"smartQoE_DATA", "smartQoE_DATA_events", "smartQoE_DATA_stats"};

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /** A YouTube screen on which the page script reported a watched video of the given length. */
    public static YouTubeActivity watched(String id, int seconds) {
        // The same start time goes into the intent's "start" extra and into watchVideo, so the
        // video begins at the session start.
        long start = System.currentTimeMillis();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouTubeActivity.class)
                .putExtra("url", "https://m.youtube.com/").putExtra("start", start);
        // setup drives the screen through create, start and resume before the video is reported.
        YouTubeActivity youtube = Robolectric.buildActivity(YouTubeActivity.class, intent).setup().get();
        TestSupport.watchVideo(youtube.getWebInterface(), id, start, seconds);
        return youtube;
    }

    /** Pins the session as the YouTube screen's "main page" menu item does, until the screen closes. */
    public static void pinByMenu(YouTubeActivity youtube) throws Exception {
        // The screen finishes once the menu-triggered pinning is done, so this waits up to 60
        // seconds for that.
        shadowOf(youtube).clickMenuItem(R.id.main_page);
        TestSupport.waitFor(youtube::isFinishing, 60);
    }

    public static ParseQuery<ParseObject> local(String className) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(className);
        // Restricts the query to pinned objects, so counts reflect what is stored locally and not
        // what is on the server.
        query.fromLocalDatastore();
        return query;
    }

    public static int localRows(String className) throws ParseException {
        return local(className).count();
    }

    public static String unzip(ParseFile file) throws Exception {
        // The payload is gunzipped in 4096-byte chunks until read returns -1, then decoded as
        // UTF-8.
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(file.getData()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static MainActivity mainScreen() {
        // Grants all permissions and stores "eula_1.0" as true before the main screen is built.
        TestSupport.grantAll();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("eula_1.0", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void menuPinsTheWatchedSessionLocally() throws Exception {
        YouTubeActivity youtube = watched("pinA1", 30);
        InformationContainer ic = InformationContainer.getInstance(youtube);
        String device = ic.getDeviceId();

        pinByMenu(youtube);

        // Each data class gets exactly one row for this device, and its unpacked file begins with
        // the device id followed by " - ".
        for (String className : CLASSES) {
            List<ParseObject> rows = local(className).whereEqualTo("device_id", device).find();
            assertEquals(className, 1, rows.size());
            String file = unzip(rows.get(0).getParseFile("gzData"));
            assertTrue(className + ": " + file, file.startsWith(device + " - "));
        }
        String stats = unzip(local("smartQoE_DATA_stats").getFirst().getParseFile("gzData"));
        // The stats file holds a line made of the localized video-ID label, "#" and the video id.
        assertTrue(stats, stats.contains(youtube.getString(R.string.videoID) + "#pinA1\n"));
        assertEquals(1, local("smartQoE_MAP").whereEqualTo("deviceid", device).count());
        // After pinning, the session lists are emptied and the video counter is 1.
        assertTrue(ic.getYoutubeInfos().isEmpty());
        assertTrue(ic.getYoutubeEvents().isEmpty());
        assertTrue(ic.getYoutubeStatistics().isEmpty());
        assertEquals(1, ic.getVideoCounter());
        assertEquals(youtube.getString(R.string.successfullPin), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pinningRunsWhileTheMainThreadIsBusy() throws Exception {
        YouTubeActivity youtube = watched("pinA3", 30);
        InformationContainer ic = InformationContainer.getInstance(youtube);

        Upload.pinData(youtube, false, ic);
        // Not TestSupport.waitFor: that runs the main looper, which this wait must leave idle.
        long end = System.currentTimeMillis() + 60000;
        // Polls the stats class from the test thread with 50 ms sleeps; the row appears even
        // though the main looper is never run, which shows the pinning does not wait on the main
        // thread.
        while (localRows("smartQoE_DATA_stats") == 0) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(50);
        }

        // Only now is the main looper run, so the session reset posted by the pinning can finish.
        TestSupport.waitFor(() -> ic.getYoutubeInfos().isEmpty(), 60);
    }

    @Test
    public void uploadNowPushesThePinnedSessionToTheServer() throws Exception {
        pinByMenu(watched("pushA1", 30));
        MainActivity main = mainScreen();
        String device = InformationContainer.getInstance(main).getDeviceId();

        shadowOf(main).clickMenuItem(R.id.pushData);
        // The upload is complete once no local map row is left and the success toast has appeared.
        TestSupport.waitFor(() -> localRows("smartQoE_MAP") == 0, 60);
        TestSupport.waitFor(() -> main.getString(R.string.successfullUpload).equals(ShadowToast.getTextOfLatestToast()), 10);

        for (String className : CLASSES) {
            assertEquals(className, 0, localRows(className));
            List<ParseObject> rows = ParseQuery.getQuery(className).whereEqualTo("device_id", device).find();
            assertEquals(className, 1, rows.size());
        }
        assertTrue(unzip(ParseQuery.getQuery("smartQoE_DATA_stats").whereEqualTo("device_id", device)
                .getFirst().getParseFile("gzData")).contains("#pushA1\n"));
        assertEquals(1, ParseQuery.getQuery("smartQoE_MAP").whereEqualTo("deviceid", device).count());
        // Unlike the YouTube screen, the main screen stays open after the upload.
        assertFalse(main.isFinishing());
    }

    /** A rating pins the session (YouTubeActivity.onActivityResult); the upload runs before the next video. */
    static void rateAndUpload(YouTubeActivity youtube, String rating) throws Exception {
        InformationContainer ic = InformationContainer.getInstance(youtube);
        // The rating is added to the map data before pinning, so it travels in that session's MAP
        // row.
        ic.getYoutubeMap().addRating(rating);
        Upload.pinData(youtube, false, ic);
        TestSupport.waitFor(() -> ic.getYoutubeInfos().isEmpty(), 60);
        Upload.pushData(youtube, ic, false);
        // Both conditions are needed: the local map rows gone and the success toast shown.
        TestSupport.waitFor(() -> localRows("smartQoE_MAP") == 0
                && youtube.getString(R.string.successfullUpload).equals(ShadowToast.getTextOfLatestToast()), 60);
    }

    @Test
    public void eachRatingReachesTheServerOnceOverTwoUploadedVideos() throws Exception {
        YouTubeActivity youtube = watched("dupF1", 30);
        String device = InformationContainer.getInstance(youtube).getDeviceId();
        rateAndUpload(youtube, "4");
        // A second video on the same screen starts a new session after the first upload.
        TestSupport.watchVideo(youtube.getWebInterface(), "dupF2", System.currentTimeMillis(), 30);
        rateAndUpload(youtube, "2");

        List<Object> ratings = new ArrayList<>();
        for (ParseObject row : ParseQuery.getQuery("smartQoE_MAP").whereEqualTo("deviceid", device).find()) {
            ratings.addAll(row.getList("ratings"));
        }
        // Ratings from every MAP row of the device are sorted as strings; getting exactly ["2",
        // "4"] means neither rating was uploaded twice.
        Collections.sort(ratings, (a, b) -> a.toString().compareTo(b.toString()));
        assertEquals(Arrays.asList("2", "4"), ratings);
    }

    @Test
    public void withoutConnectionTheUploadWaitsAndTheRowsStay() throws Exception {
        pinByMenu(watched("pushA2", 30));
        MainActivity main = mainScreen();
        // With no active network the push is refused at once: the no-internet toast appears and
        // the local rows stay.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        shadowOf(main).clickMenuItem(R.id.pushData);

        assertEquals(main.getString(R.string.noInternetForUpload), ShadowToast.getTextOfLatestToast());
        assertEquals(1, localRows("smartQoE_MAP"));
        assertEquals(1, localRows("smartQoE_DATA"));
    }
}
