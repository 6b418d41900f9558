/*
 * Robolectric tests of MainActivity's buttons, options menu, back key, link handling and exit
 * path. setUp grants both permissions, sets eula_1.0 and takes the activity through setup, so each
 * test begins on a resumed screen. tearDown clears the InformationContainer and
 * StatisticsInformationContainer singletons and Parse, so recorded videos and stored sessions do
 * not carry over to the next test. pinSession stores one smartQoE_MAP object locally, which the
 * menu count and the exit upload then observe.
 */
package de.lanvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import de.lanvovex.dialog.ExitDialog;
import de.lanvovex.dialog.ToSDialog;
import de.lanvovex.youtube.YouTubeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The controller is kept so tests can drive pause and resume on the same activity instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.grantAll();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("eula_1.0", true).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Sends a back key-down straight to onKeyDown and returns the newly shown dialog, failing
     * unless it is a showing ExitDialog.
     */
    private Dialog pressBack() {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * The object carries this device's id so the exit test can find it by deviceid afterwards; pin
     * keeps it in the local datastore only.
     */
    private ParseObject pinSession() throws Exception {
        ParseObject session = new ParseObject("smartQoE_MAP");
        session.put("deviceid", InformationContainer.getInstance(main).getDeviceId());
        session.pin();
        return session;
    }

    @Test
    public void youTubeButtonOpensTheMobileSite() {
        main.findViewById(R.id.youtube).performClick();
        Intent youtube = shadowOf(main).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals("https://m.youtube.com/", youtube.getStringExtra("url"));
        // Only the start extra being above zero is checked, since its exact value depends on the
        // clock.
        assertTrue(youtube.getLongExtra("start", 0) > 0);
    }

    @Test
    public void statisticsButtonIsEnabledOnResumeOnceVideosAreRecorded() {
        assertFalse(main.findViewById(R.id.statistics).isEnabled());
        // With no recorded ids a pause and resume leaves the button disabled, so the enabled state
        // is recomputed on resume, not only at creation.
        controller.pause().resume();
        assertFalse(main.findViewById(R.id.statistics).isEnabled());

        // Adding one id straight to the shared list is enough to enable the button on the next
        // resume.
        InformationContainer.getInstance(main).getYoutubeIds().add("abc123");
        controller.pause().resume();
        assertTrue(main.findViewById(R.id.statistics).isEnabled());
    }

    @Test
    public void menuShowsTermsAboutAndTheCountOfStoredSessions() throws Exception {
        assertTrue(shadowOf(main).clickMenuItem(R.id.eulaOption));
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof ToSDialog);
        assertTrue(terms.isShowing());
        terms.findViewById(R.id.tosButton).performClick();
        assertFalse(terms.isShowing());

        assertTrue(shadowOf(main).clickMenuItem(R.id.aboutOption));
        assertEquals(main.getString(R.string.about), ShadowToast.getTextOfLatestToast());

        pinSession();
        Menu menu = shadowOf(main).getOptionsMenu();
        // onPrepareOptionsMenu is called by hand because the menu was prepared before the session
        // was pinned; the title then ends in ": 1".
        main.onPrepareOptionsMenu(menu);
        assertEquals(main.getString(R.string.availableStreamingStatistics) + ": 1",
                menu.findItem(R.id.availableStreamingStatistics).getTitle().toString());
    }

    @Test
    public void backAsksBeforeClosingAndNoKeepsTheScreen() {
        Dialog first = pressBack();
        first.findViewById(R.id.noButton).performClick();
        assertFalse(first.isShowing());
        assertFalse(main.isFinishing());

        Dialog second = pressBack();
        // Each back press builds a new dialog instead of showing the first one again.
        assertNotSame(first, second);
        second.findViewById(R.id.yesButton).performClick();
        assertFalse(second.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void linkWaitsForThePermissionAnswerInsteadOfCrashing() {
        String[] permissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE"};
        // Both permissions are denied, so the linked start cannot go ahead and the activity must
        // ask with request code 1 instead.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("url", "https://www.youtube.com/watch?v=abc123");
        MainActivity linked = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertEquals(1, shadowOf(linked).getLastRequestedPermission().requestCode);

        TestSupport.grantAll();
        // Permissions are granted in the shadow first so checks made inside the callback pass; 0
        // is PERMISSION_GRANTED for both. Idling two seconds of looper time lets the delayed start
        // run.
        linked.onRequestPermissionsResult(1, permissions, new int[] {0, 0});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent youtube = shadowOf(linked).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=abc123", youtube.getStringExtra("url"));
    }

    @Test
    public void exitUploadsStoredSessionsThenCloses() throws Exception {
        String deviceId = InformationContainer.getInstance(main).getDeviceId();
        pinSession();
        pressBack().findViewById(R.id.yesButton).performClick();
        // Yes does not finish at once: the stored session is uploaded first, and waitFor runs the
        // looper for up to 30 seconds until the activity finishes.
        assertFalse(main.isFinishing());

        TestSupport.waitFor(() -> main.isFinishing(), 30);
        // Afterwards the local datastore holds no smartQoE_MAP object, while a query without
        // fromLocalDatastore finds one with this device id.
        assertEquals(0, ParseQuery.getQuery("smartQoE_MAP").fromLocalDatastore().count());
        assertEquals(1, ParseQuery.getQuery("smartQoE_MAP").whereEqualTo("deviceid", deviceId).count());
    }
}
