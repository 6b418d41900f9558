/*
 * Checks how the measurement screen handles location. A fix is stored in the container's map data,
 * kept as "lastlocation" in the shared preferences and geocoded into a country name and code. When
 * GPS is off, a non-cancelable dialog either finishes the screen or sends the user to the location
 * settings. Every test starts with permissions granted and terms accepted. startWithGps sets the
 * GPS provider's state before the activity is built, fixes are fed through the shadow location
 * manager, and the main looper is idled so callbacks run before the checks.
 */
package de.lanvovex.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;

import de.lanvovex.InformationContainer;
import de.lanvovex.MeasurementActivity;
import de.lanvovex.R;
import de.lanvovex.TestSupport;
import de.lanvovex.dialog.GPSDialog;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;
import de.lanvovex.youtube.tools.InformationContainerYouTubeMap;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GPSReceiverTest.GermanGeocoder.class)
public class GPSReceiverTest {

    /**
     * The app makes a new Geocoder for each location, which Robolectric's ShadowGeocoder (an
     * answer per instance) can't reach: every Geocoder answers with one German address here.
     */
    @Implements(Geocoder.class)
    public static class GermanGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.GERMANY);
            address.setCountryName("Deutschland");
            address.setCountryCode("DE");
            return Collections.singletonList(address);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        TestSupport.grantAll();
        prefs.edit().putBoolean("eula_1.0", true).commit();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Builds a GPS fix at the given coordinates, with wall-clock time and elapsed realtime set to
     * their current values.
     */
    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /**
     * Keeps only recorded events whose text starts with "location:", in recorded order.
     */
    private static List<String> locationEvents(InformationContainer container) {
        List<String> events = new ArrayList<>();
        for (InformationContainerYouTubeEvent event : container.getYoutubeEvents()) {
            if (event.getEvent().startsWith("location:")) {
                events.add(event.getEvent());
            }
        }
        return events;
    }

    private static MeasurementActivity startWithGps(boolean enabled) {
        // The provider state is set on the application's location manager before the activity is
        // built, so the screen sees it during setup.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        return Robolectric.buildActivity(MeasurementActivity.class).setup().get();
    }

    @Test
    public void locationUpdateIsRecordedWithCountryAndKeptAsLastLocation() {
        MeasurementActivity activity = startWithGps(true);
        LocationManager lm = activity.getGPSMeasurement().getLocationManager();
        InformationContainer container = InformationContainer.getInstance(activity);

        shadowOf(lm).simulateLocation(location(52.52, 13.405));
        // Idling the main looper runs the queued location callbacks before the assertions read the
        // container and preferences.
        shadowOf(Looper.getMainLooper()).idle();
        InformationContainerYouTubeMap map = container.getYoutubeMap();
        assertEquals(52.52, map.getLatitude(), 0);
        assertEquals(13.405, map.getLongitude(), 0);
        // The last location is stored as "latitude,longitude" text.
        assertEquals("52.52,13.405", prefs.getString("lastlocation", null));
        assertEquals("Deutschland", container.getCountry());
        assertEquals("DE", container.getCountryCode());

        // Ten simulated seconds pass before a 0,0 fix, which is recorded as "location:N/A" and
        // leaves the stored last location unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        shadowOf(lm).simulateLocation(location(0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("location:52.52,13.405", "location:N/A"), locationEvents(container));
        assertEquals("52.52,13.405", prefs.getString("lastlocation", null));
    }

    @Test
    public void gpsOffAsksAndRefusingCloses() {
        MeasurementActivity activity = startWithGps(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GPSDialog);
        // The dialog can't be cancelled; the no button dismisses it, shows the noGPSFinish toast
        // and finishes the screen.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.findViewById(R.id.noButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.noGPSFinish), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gpsSettingsReturnClosesTheDialogOnlyWhenGpsIsOn() {
        MeasurementActivity switchedOn = startWithGps(false);
        Dialog dialog = switchedOn.getGPSMeasurement().getLocationDialog();
        // The yes button starts the location settings for a result.
        dialog.findViewById(R.id.yesButton).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(switchedOn).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // GPS is switched on before the result arrives; the result then dismisses the dialog and
        // the screen stays open.
        shadowOf(switchedOn.getGPSMeasurement().getLocationManager())
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(switchedOn).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertFalse(dialog.isShowing());
        assertFalse(switchedOn.isFinishing());

        // A second screen with GPS left off gets a cancelled settings result, which shows the
        // noGPSFinish toast and finishes it.
        MeasurementActivity leftOff = startWithGps(false);
        leftOff.getGPSMeasurement().getLocationDialog().findViewById(R.id.yesButton).performClick();
        shadowOf(leftOff).receiveResult(shadowOf(leftOff).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(leftOff.getString(R.string.noGPSFinish), ShadowToast.getTextOfLatestToast());
        assertTrue(leftOff.isFinishing());
    }
}
