/*
 * Checks the blocking dialog that the measurement screen shows when it starts without an active
 * network, and how the detected network type reaches the InformationContainer. setUp grants
 * permissions, stores the terms flag, clears the active network and keeps the shadow connectivity
 * manager, so each test can plug in a network later. A retry while still offline replaces the
 * dialog with a new one, and a retry with a network closes it and stores the type's label. The
 * finish button closes the screen.
 */
package de.lanvovex.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import de.lanvovex.InformationContainer;
import de.lanvovex.MeasurementActivity;
import de.lanvovex.R;
import de.lanvovex.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowConnectivityManager connectivity;
    private InformationContainer container;

    @Before
    public void setUp() {
        TestSupport.grantAll();
        // With the terms flag stored, the latest dialog after setup is the network dialog rather
        // than the terms dialog.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("eula_1.0", true).commit();
        connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A null active network is the offline state every test starts from; tests that need a
        // network set one afterwards.
        connectivity.setActiveNetworkInfo(null);
        // The test reads the stored network state from the instance returned for the application
        // context.
        container = InformationContainer.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Builds a connected network info of the given type and subtype; the true argument marks it
     * available.
     */
    private static NetworkInfo network(int type, int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void withoutNetworkBlocksUntilRetryFindsOneAndStoresItsType() {
        MeasurementActivity activity = Robolectric.buildActivity(MeasurementActivity.class).setup().get();
        Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(offline instanceof NetworkDialog);
        assertTrue(offline.isShowing());
        assertFalse(shadowOf(offline).isCancelable());

        // Retrying while still offline dismisses the first dialog and shows a fresh one, so later
        // steps must follow the latest dialog instead of keeping the first.
        offline.findViewById(R.id.retryButton).performClick();
        Dialog stillOffline = ShadowDialog.getLatestDialog();
        assertNotSame(offline, stillOffline);
        assertFalse(offline.isShowing());
        assertTrue(stillOffline.isShowing());

        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
        // With a Wi-Fi network active, this retry closes the current dialog without opening
        // another, so the latest dialog stays the same object.
        stillOffline.findViewById(R.id.retryButton).performClick();
        assertFalse(stillOffline.isShowing());
        assertSame(stillOffline, ShadowDialog.getLatestDialog());
        // A Wi-Fi network is stored as the app's localized wifi string, not as a subtype name.
        assertEquals(activity.getString(R.string.wifi), container.getNetworkState());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void finishButtonClosesTheScreen() {
        MeasurementActivity activity = Robolectric.buildActivity(MeasurementActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.finishButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void networkAtStartIsStoredWithoutDialog() {
        // A mobile network with the LTE subtype at start is stored as "LTE", and no network dialog
        // appears among all dialogs shown.
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        Robolectric.buildActivity(MeasurementActivity.class).setup();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof NetworkDialog);
        }
        assertEquals("LTE", container.getNetworkState());
    }
}
