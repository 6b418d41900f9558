/*
 * Robolectric tests of MeasurementActivity: its two mode buttons, the permission request it makes
 * on creation, what follows a grant or a denial, and a link passed in the url extra that has to
 * wait for the permission answer. setUp sets only the eula_1.0 preference. Tests that need
 * permissions grant them themselves, so in the other tests the permissions are missing. tearDown
 * also resets the static LaunchActivity.measurementmode flag, because a static field keeps its
 * value across tests in the same process.
 */
package de.lanvovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import de.lanvovex.youtube.YouTubeActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeasurementActivityTest {

    /**
     * The order matters: assertArrayEquals compares the request with this array element by
     * element.
     */
    private static final String[] PERMISSIONS = {"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.READ_EXTERNAL_STORAGE"};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("eula_1.0", true).commit();
    }

    @After
    public void tearDown() throws Exception {
        LaunchActivity.measurementmode = false;
        TestSupport.reset();
    }

    @Test
    public void modeButtonsOpenThePlaylistOrTheMainScreen() {
        TestSupport.grantAll();
        MeasurementActivity activity = Robolectric.buildActivity(MeasurementActivity.class).setup().get();

        activity.findViewById(R.id.measurementmode).performClick();
        // The measurement button sets the static flag before the player starts; the standard
        // button below clears it again.
        assertTrue(LaunchActivity.measurementmode);
        Intent youtube = shadowOf(activity).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=VDZYuJj9RkE&list=PLc8LGhAIDSWZe3pXkkX3U59nIOySbHfl8",
                youtube.getStringExtra("url"));
        // Only the start extra being above zero is checked, since its exact value depends on the
        // clock.
        assertTrue(youtube.getLongExtra("start", 0) > 0);

        activity.findViewById(R.id.standardmode).performClick();
        assertFalse(LaunchActivity.measurementmode);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingPermissionsAreRequestedAndGrantingStartsLocation() {
        // No grantAll here, so setup finds both permissions missing and makes the request checked
        // below.
        MeasurementActivity activity = Robolectric.buildActivity(MeasurementActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // While the permissions are missing no GPS measurement exists yet; it is created only once
        // the grant arrives.
        assertNull(activity.getGPSMeasurement());

        TestSupport.grantAll();
        // Result codes 0 and 0 are PERMISSION_GRANTED for both permissions.
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[] {0, 0});
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The measurement's listener must be registered for the GPS provider on the shadowed
        // LocationManager.
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER)
                .contains(activity.getGPSMeasurement().getLocationListener()));
    }

    @Test
    public void deniedPermissionExplainsAndClosesAfterTwoSeconds() {
        MeasurementActivity activity = Robolectric.buildActivity(MeasurementActivity.class).setup().get();
        // -1 is PERMISSION_DENIED for the first permission; one denial is enough for the toast,
        // and no GPS measurement is made.
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[] {-1, 0});
        assertEquals(activity.getString(R.string.permissions), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getGPSMeasurement());

        // Idling 1900 ms and then 100 ms more pins the close to two seconds after the denial:
        // still open at 1.9 s, finishing at 2.0 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkWaitsForThePermissionAnswerInsteadOfCrashing() {
        Intent link = new Intent(app, MeasurementActivity.class)
                .putExtra("url", "https://www.youtube.com/watch?v=abc123");
        MeasurementActivity activity = Robolectric.buildActivity(MeasurementActivity.class, link).setup().get();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        TestSupport.grantAll();
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[] {0, 0});
        // The two-second idle lets the start that is posted after the grant run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(YouTubeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
