/*
 * Robolectric test that follows a view intent for a YouTube watch link from LaunchActivity through
 * MeasurementActivity to YouTubeActivity. It checks that the link and the autostart flag reach the
 * player and that a linkclick event is recorded. tearDown clears the shared singletons and Parse
 * so the recorded event does not leak into other tests.
 */
package de.lanvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import de.lanvovex.youtube.YouTubeActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void linkOpensInYouTubeOnceTheTermsAreAccepted() {
        TestSupport.grantAll();
        // Setting eula_1.0 to true stands for terms already accepted, as the test name has it, so
        // the launch goes straight on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("eula_1.0", true).commit();
        String link = "https://www.youtube.com/watch?v=abc123";
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Intent choice = shadowOf(launch).getNextStartedActivity();
        assertEquals(MeasurementActivity.class.getName(), choice.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        // Recording is switched on before MeasurementActivity is built, so copies of the intents
        // it starts are caught.
        List<Intent> started = TestSupport.recordStarts();
        MeasurementActivity measurement = Robolectric.buildActivity(MeasurementActivity.class, choice).setup().get();
        // Idling the main looper runs the posted work, so the YouTube start has happened before
        // started is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent youtube = started.get(0);
        assertEquals(YouTubeActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals(link, youtube.getStringExtra("url"));
        assertTrue(youtube.getBooleanExtra("autostart", false));
        assertEquals("linkclick", InformationContainer.getInstance(measurement).getYoutubeEvents().get(0).getEvent());
    }
}
