/*
 * Follows one viewing from the main screen to the statistics screen. The EULA preference is stored
 * first, then MainActivity's YouTube button starts the YouTubeActivity that the test builds from
 * the recorded intent. TestSupport.watchVideo feeds it a video, and two back presses end it before
 * the main screen is paused and resumed. The statistics button then opens StatisticsActivity,
 * which is checked for one spinner entry, a 12-row list of label/value maps, a details dialog on
 * item click, and tutorial text. shows() searches a view tree for a TextView with an exact text.
 */
package de.lanvovex.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.lanvovex.InformationContainer;
import de.lanvovex.MainActivity;
import de.lanvovex.R;
import de.lanvovex.TestSupport;
import de.lanvovex.dialog.StatisticsOnClickDialog;
import de.lanvovex.youtube.YouTubeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Depth-first search that stops at the first match. contentEquals compares by characters, so
     * styled or non-String text still matches. A null view passes neither instanceof check and
     * yields false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void watchedVideoShowsInTheStatisticsWithDetailsAndTutorial() throws Exception {
        TestSupport.grantAll();
        // Written with commit, which is synchronous, so the value is stored before MainActivity is
        // built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("eula_1.0", true).commit();
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        main.findViewById(R.id.youtube).performClick();
        YouTubeActivity youtube = Robolectric.buildActivity(YouTubeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TestSupport.watchVideo(youtube.getWebInterface(), "stat01", System.currentTimeMillis(), 30);
        // Two back presses, then waitFor with a limit of 30 until isFinishing is true, so the
        // viewing is closed before the main screen is resumed.
        youtube.onBackPressed();
        youtube.onBackPressed();
        TestSupport.waitFor(youtube::isFinishing, 30);
        // Pause and resume give the main screen a resume after the viewing; the statistics button
        // is expected to be enabled then.
        mainScreen.pause().resume();

        View button = main.findViewById(R.id.statistics);
        assertTrue(button.isEnabled());
        button.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(StatisticsActivity.class.getName(), opened.getComponent().getClassName());
        StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class, opened).setup().get();
        // Lets main-looper work posted during setup run for 100 ms before the views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Spinner spinner = statistics.findViewById(R.id.spinner);
        assertEquals(1, spinner.getCount());
        assertTrue(((String) spinner.getItemAtPosition(0)).endsWith(" - Video st..."));
        ListView list = statistics.findViewById(R.id.listView);
        // Twelve rows are expected. Row 0 holds the device id, and row 5 puts video id and title
        // into one multi-line label and value.
        assertEquals(12, list.getCount());
        Map<String, String> device = (Map<String, String>) list.getItemAtPosition(0);
        String deviceId = InformationContainer.getInstance(main).getDeviceId();
        assertEquals("Device ID", device.get("label"));
        assertEquals(deviceId, device.get("value"));
        Map<String, String> video = (Map<String, String>) list.getItemAtPosition(5);
        assertTrue(video.get("label").startsWith("Video ID\nTitle\n"));
        assertTrue(video.get("value").startsWith("stat01\nVideo...\n"));

        // Position and id are both 2, and the view is null. The dialog for this row is expected to
        // show screen size and density in its detail table.
        list.performItemClick(null, 2, 2);
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof StatisticsOnClickDialog);
        assertTrue(details.isShowing());
        InformationContainer ic = InformationContainer.getInstance(main);
        assertTrue(shows(details.findViewById(R.id.detailTable),
                "Screen size: " + ic.getScreenSize() + "\nScreen density: " + ic.getScreenDensity()));

        // The tutorial text is searched for in the whole window's decor view, not just the
        // activity's content.
        assertTrue(shows(statistics.getWindow().getDecorView(), "Choose one of your watched videos here."));
    }
}
