/*
 * Robolectric tests of the YouTube screen. They cover video measuring from page-script reports,
 * back navigation through the visited URLs with the recorded end events, and the rating request
 * before leaving a long video, after which measuring resumes. They also cover leaving fullscreen
 * and the mapping from video size to quality. events() reads the event names kept by the shared
 * InformationContainer, so assertions see everything recorded on the screen.
 */
package de.lanvovex.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import de.lanvovex.InformationContainer;
import de.lanvovex.R;
import de.lanvovex.RatingActivity;
import de.lanvovex.TestSupport;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;
import de.lanvovex.youtube.tools.InformationContainerYouTubeStatistics;
import de.lanvovex.youtube.tools.YouTubeQuality;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class YouTubeActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private static final String MAIN = "https://m.youtube.com/";

    private static ActivityController<YouTubeActivity> openMainPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouTubeActivity.class)
                .putExtra("url", MAIN).putExtra("start", System.currentTimeMillis());
        ActivityController<YouTubeActivity> controller = Robolectric.buildActivity(YouTubeActivity.class, intent).setup();
        // Idling the main looper runs the work posted during start-up before a test acts.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static ArrayList<String> events(YouTubeActivity youtube) {
        ArrayList<String> names = new ArrayList<>();
        for (InformationContainerYouTubeEvent event : InformationContainer.getInstance(youtube).getYoutubeEvents()) {
            names.add(event.getEvent());
        }
        return names;
    }

    private static String loaded(YouTubeActivity youtube) {
        return shadowOf(youtube.getWebViewElement()).getLastLoadedUrl();
    }

    @Test
    public void watchedVideoIsMeasured() {
        YouTubeActivity youtube = openMainPage().get();
        TestSupport.watchVideo(youtube.getWebInterface(), "abc123", System.currentTimeMillis(), 30);

        InformationContainer ic = InformationContainer.getInstance(youtube);
        // A 30-second watched video yields 31 info samples, and the current URL becomes that
        // video's watch page.
        assertEquals(31, ic.getYoutubeInfos().size());
        assertEquals("https://m.youtube.com/watch?v=abc123", youtube.getUrlManager().getCurrentUrl());
        ic.calculateData(youtube);
        assertEquals(1, ic.getYoutubeIds().size());
        HashMap<String, String> rows = new HashMap<>();
        for (InformationContainerYouTubeStatistics row : ic.getHashStats().get(ic.getYoutubeIds().get(0))) {
            rows.put(row.getLabel(), row.getValue());
        }
        assertEquals("abc123", rows.get(youtube.getString(de.lanvovex.R.string.videoID)));
        // A 1280x720 video shows up as the "720p (1280x720, 16:9)" stats row.
        assertTrue(rows.containsKey("720p (1280x720, 16:9)"));
    }

    @Test
    public void backWalksTheVisitedPagesAndRecordsHowTheVideoEnded() {
        YouTubeActivity youtube = openMainPage().get();
        long now = System.currentTimeMillis();
        // Two video ids 5 seconds apart put two watch pages on top of the main page.
        youtube.getWebInterface().receiveEvent(now, "ytid:aaa");
        youtube.getWebInterface().receiveEvent(now + 5000, "ytid:bbb");

        // Going back from bbb loads aaa. At that point two "videoend:aborted" events exist and the
        // last one is "videoend:change".
        youtube.onBackPressed();
        assertEquals(MAIN + "watch?v=aaa", loaded(youtube));
        ArrayList<String> events = events(youtube);
        assertEquals(2, Collections.frequency(events, "videoend:aborted"));
        assertEquals("videoend:change", events.get(events.size() - 1));

        // The second back returns to the main page, ends with "videoend:mainpage" and keeps the
        // screen open.
        youtube.onBackPressed();
        assertEquals(MAIN, loaded(youtube));
        events = events(youtube);
        assertEquals(2, Collections.frequency(events, "videoend:aborted"));
        assertEquals("videoend:mainpage", events.get(events.size() - 1));
        assertFalse(youtube.isFinishing());

        // The third back empties the URL stack and closes the screen.
        youtube.onBackPressed();
        assertTrue(youtube.getUrlManager().isEmpty());
        assertTrue(youtube.isFinishing());
    }

    @Test
    public void backInALongVideoAsksForTheRatingBeforeLeaving() {
        // Fixing the received-bytes total at 1000 makes every traffic sample record
        // "trbytes:1000".
        ShadowTrafficStats.setTotalRxBytes(1000);
        ActivityController<YouTubeActivity> controller = openMainPage();
        YouTubeActivity youtube = controller.get();
        // Accepts the rating prompt shown at start-up.
        ShadowDialog.getLatestDialog().findViewById(R.id.shouldRateYesButton).performClick();
        WebAppInterface page = youtube.getWebInterface();
        long now = System.currentTimeMillis();
        page.receiveEvent(now, "ytid:long");
        page.receiveParameters();
        // 26 samples one second apart from now + 500 ms, positions 0 to 25, with buffered ranges
        // "0,10" up to "0,35".
        for (int i = 0; i <= 25; i++) {
            page.receiveInfos(now + 500 + i * 1000L, i, "0," + (i + 10));
        }

        // For this video, back opens RatingActivity for a result instead of leaving, and the URL
        // stays on the video.
        youtube.onBackPressed();
        ShadowActivity.IntentForResult asked = shadowOf(youtube).getNextStartedActivityForResult();
        assertEquals(RatingActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(MAIN + "watch?v=long", youtube.getUrlManager().getCurrentUrl());

        // The screen is paused and stopped while the rating screen runs, then gets its result and
        // is restarted and resumed, as after a real switch.
        controller.pause().stop();
        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, asked.intent).setup().get();
        rating.findViewById(R.id.btn).performClick();
        shadowOf(youtube).receiveResult(asked.intent, shadowOf(rating).getResultCode(), shadowOf(rating).getResultIntent());
        controller.restart().resume();

        // After the rating the main page is loaded and "ratingstreaming:0" is recorded, while the
        // restart adds no second "app:start".
        assertEquals(MAIN, loaded(youtube));
        assertTrue(events(youtube).contains("ratingstreaming:0"));
        assertEquals(1, Collections.frequency(events(youtube), "app:start"));
        // the measuring runs once again: one received-bytes sample a second
        int samples = Collections.frequency(events(youtube), "trbytes:1000");
        // One more simulated second adds exactly one traffic sample, which shows measuring runs
        // again after resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(samples + 1, Collections.frequency(events(youtube), "trbytes:1000"));
    }

    @Test
    public void leavingFullscreenPutsThePageBackAndTellsThePlayer() {
        YouTubeActivity youtube = openMainPage().get();
        WebViewElement page = youtube.getWebViewElement();
        ViewGroup fullscreen = page.getLayout().findViewById(R.id.fullScreenContent);
        boolean[] told = {false};

        // Showing a custom view moves it into the fullscreen container and makes the container
        // visible; the callback flips told when fullscreen is left.
        shadowOf(page).getWebChromeClient().onShowCustomView(new View(youtube), () -> told[0] = true);
        assertEquals(1, fullscreen.getChildCount());
        assertEquals(View.VISIBLE, fullscreen.getVisibility());

        // Hiding removes the view, hides the container, shows the page again, calls the player
        // callback and records "playermode:normal".
        page.hideCustomView();
        assertEquals(0, fullscreen.getChildCount());
        assertEquals(View.GONE, fullscreen.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertTrue(told[0]);
        assertEquals("playermode:normal", events(youtube).get(events(youtube).size() - 1));
    }

    @Test
    public void videoSizeNamesItsQuality() {
        // parseQuality names width and height as resolution plus aspect: 1280x720 is 16:9 and
        // 960x720 is 4:3. Sizes matching no entry, such as 100x100 or 8000x5000, give
        // QUALITY_UNKNOWN.
        assertEquals(YouTubeQuality.QUALITY_720p_ASPECT_169, WebAppInterface.parseQuality(1280, 720));
        assertEquals(YouTubeQuality.QUALITY_720p_ASPECT_43, WebAppInterface.parseQuality(960, 720));
        assertEquals(YouTubeQuality.QUALITY_1080p_ASPECT_43, WebAppInterface.parseQuality(1440, 1080));
        assertEquals(YouTubeQuality.QUALITY_1080p_ASPECT_169, WebAppInterface.parseQuality(1920, 1080));
        assertEquals(YouTubeQuality.QUALITY_480p_ASPECT_169, WebAppInterface.parseQuality(854, 480));
        assertEquals(YouTubeQuality.QUALITY_144p_ASPECT_169, WebAppInterface.parseQuality(256, 144));
        assertEquals(YouTubeQuality.QUALITY_UNKNOWN, WebAppInterface.parseQuality(100, 100));
        assertEquals(YouTubeQuality.QUALITY_UNKNOWN, WebAppInterface.parseQuality(8000, 5000));
        assertEquals(YouTubeQuality.QUALITY_240p_ASPECT_169, WebAppInterface.parseQuality(426, 240));
    }
}
