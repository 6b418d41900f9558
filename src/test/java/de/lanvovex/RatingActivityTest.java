/*
 * Robolectric tests of RatingActivity, once reached from a played video and once started on its
 * own. The first test plays a video in YouTubeActivity through TestSupport.watchVideo until the
 * player asks for a rating for a result. It fills the form with rate and feeds the result back. It
 * then checks the events, the map's ratings list, the per-video statistics rows and the session
 * pinned in Parse. The second test reads the result intent directly: the three bar values, the
 * acceptability answer as 1, -1 or 0, the echoed goBack and idle extras, and back being refused
 * before the rating is submitted.
 */
package de.lanvovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import de.lanvovex.youtube.YouTubeActivity;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;
import de.lanvovex.youtube.tools.InformationContainerYouTubeStatistics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RatingActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * acceptable is the index of the radio child to click, or negative to leave the group
     * unanswered. The submit button is clicked last, so the result holds all four inputs.
     */
    private static RatingActivity rate(Intent intent, int like, int quality, int streaming, int acceptable) {
        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, intent).setup().get();
        ((RatingBar) rating.findViewById(R.id.evaluation1)).setRating(like);
        ((RatingBar) rating.findViewById(R.id.evaluation2)).setRating(quality);
        ((RatingBar) rating.findViewById(R.id.evaluation3)).setRating(streaming);
        if (acceptable >= 0) {
            ((RadioButton) ((RadioGroup) rating.findViewById(R.id.evaluation4)).getChildAt(acceptable)).performClick();
        }
        rating.findViewById(R.id.btn).performClick();
        return rating;
    }

    @Test
    public void ratingAfterAFinishedVideoReachesTheSessionAndItsStatistics() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouTubeActivity.class)
                .putExtra("url", "https://m.youtube.com/").putExtra("start", System.currentTimeMillis());
        YouTubeActivity youtube = Robolectric.buildActivity(YouTubeActivity.class, intent).setup().get();
        // Answering yes on the should-rate dialog shown at creation is what makes the player ask
        // for a rating once the video ends.
        ShadowDialog.getLatestDialog().findViewById(R.id.shouldRateYesButton).performClick();
        // Thirty seconds of simulated playback of rate01 end with state:ended, which leads to the
        // rating request checked next.
        TestSupport.watchVideo(youtube.getWebInterface(), "rate01", System.currentTimeMillis(), 30);

        ShadowActivity.IntentForResult asked = shadowOf(youtube).getNextStartedActivityForResult();
        assertEquals(RatingActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Radio child 0 shows up below as acceptability 1 in both the events and the statistics
        // rows.
        RatingActivity rating = rate(asked.intent, 4, 3, 2, 0);
        assertTrue(rating.isFinishing());
        // receiveResult hands the rating's result code and intent back to the player, as
        // onActivityResult would receive them.
        shadowOf(youtube).receiveResult(asked.intent, shadowOf(rating).getResultCode(), shadowOf(rating).getResultIntent());

        InformationContainer ic = InformationContainer.getInstance(youtube);
        ArrayList<String> events = new ArrayList<>();
        for (InformationContainerYouTubeEvent event : ic.getYoutubeEvents()) {
            events.add(event.getEvent());
        }
        assertTrue(events.containsAll(Arrays.asList("ratinglike:4", "ratingquality:3", "ratingstreaming:2",
                "ratingacceptability:1")));
        // Only the streaming value 2 goes into the map's ratings list, and it is stored as a
        // string.
        assertEquals(Arrays.asList("2"), ic.getYoutubeMap().getRatings());
        HashMap<String, String> rows = new HashMap<>();
        // The rows of the single recorded video are looked up by its id and collected by label.
        for (InformationContainerYouTubeStatistics row : ic.getHashStats().get(ic.getYoutubeIds().get(0))) {
            rows.put(row.getLabel(), row.getValue());
        }
        assertEquals("4", rows.get("Video content rating"));
        assertEquals("3", rows.get("Video quality rating"));
        assertEquals("2", rows.get("Streaming rating"));
        assertEquals("1", rows.get("Acceptability"));

        ParseQuery<ParseObject> pinned = ParseQuery.getQuery("smartQoE_MAP");
        pinned.fromLocalDatastore();
        pinned.whereEqualTo("deviceid", ic.getDeviceId());
        // The session is pinned in the background, so waitFor runs the looper for up to 30 seconds
        // until the local query finds it.
        TestSupport.waitFor(() -> pinned.count() > 0, 30);
        List<Object> ratings = pinned.getFirst().getList("ratings");
        assertEquals(Arrays.asList("2"), ratings);
    }

    @Test
    public void resultCarriesBarsAndAcceptabilityAndBackIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RatingActivity.class)
                .putExtra("goBack", true).putExtra("idle", false);

        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, intent).setup().get();
        rating.onBackPressed();
        assertFalse(rating.isFinishing());
        assertEquals("Please submit your rating first.", ShadowToast.getTextOfLatestToast());

        // With the group unanswered the fourth value is 0. The same intent is reused, so goBack
        // true and idle false must come back unchanged.
        rating = rate(intent, 5, 1, 3, -1);
        assertEquals(Activity.RESULT_OK, shadowOf(rating).getResultCode());
        Intent result = shadowOf(rating).getResultIntent();
        assertArrayEquals(new int[] {5, 1, 3, 0}, result.getIntArrayExtra("result"));
        assertTrue(result.getBooleanExtra("goBack", false));
        assertFalse(result.getBooleanExtra("idle", true));

        // Radio child 1 gives -1, and bars left at zero give zeros.
        rating = rate(intent, 0, 0, 0, 1);
        assertArrayEquals(new int[] {0, 0, 0, -1}, shadowOf(rating).getResultIntent().getIntArrayExtra("result"));
    }
}
