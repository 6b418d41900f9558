package de.lanvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import de.lanvovex.youtube.YouTubeActivity;

import java.util.ArrayList;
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

    /**
     * Keeps a copy of each started intent: the app changes its intent after starting it, which a
     * device never sees, as it has copied the intent by then.
     */
    public static class LinkProbe extends MeasurementActivity {
        final List<Intent> started = new ArrayList<>();

        @Override
        public void startActivity(Intent intent) {
            started.add(new Intent(intent));
            super.startActivity(intent);
        }
    }

    @Test
    public void linkOpensInYouTubeOnceTheTermsAreAccepted() {
        TestSupport.grantAll();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("eula_1.0", true).commit();
        String link = "https://www.youtube.com/watch?v=abc123";
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Intent choice = shadowOf(launch).getNextStartedActivity();
        assertEquals(MeasurementActivity.class.getName(), choice.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        LinkProbe measurement = Robolectric.buildActivity(LinkProbe.class, choice).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent youtube = measurement.started.get(0);
        assertEquals(YouTubeActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals(link, youtube.getStringExtra("url"));
        assertTrue(youtube.getBooleanExtra("autostart", false));
        assertEquals("linkclick", InformationContainer.getInstance(measurement).getYoutubeEvents().get(0).getEvent());
    }
}
