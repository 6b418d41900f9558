/*
 * Checks the terms dialog that the measurement and main screens show at start. It can't be
 * cancelled, and accepting dismisses it and stores true under "eula_1.0" in the default shared
 * preferences, after which later starts of either screen don't show it again. Declining dismisses
 * it, finishes the screen and leaves the flag unset. The helper counts the terms dialogs among all
 * dialogs Robolectric recorded during the test.
 */
package de.lanvovex.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.lanvovex.MainActivity;
import de.lanvovex.MeasurementActivity;
import de.lanvovex.R;
import de.lanvovex.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EulaDialogTest {

    /**
     * Read after the clicks to see whether the dialog stored its acceptance flag.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Counts across every dialog shown during the test, dismissed ones included, so a second
     * appearance would make the count 2.
     */
    private static int eulaDialogsShown() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof EulaDialog) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void firstStartAsksForTermsOnceAcceptedForThisVersion() {
        // Permissions are granted before the screen is built; the latest dialog right after setup
        // is expected to be the terms dialog.
        TestSupport.grantAll();
        Robolectric.buildActivity(MeasurementActivity.class).setup();
        Dialog eula = ShadowDialog.getLatestDialog();
        assertTrue(eula instanceof EulaDialog);
        assertTrue(eula.isShowing());
        assertFalse(shadowOf(eula).isCancelable());

        eula.findViewById(R.id.acceptButton).performClick();
        assertFalse(eula.isShowing());
        assertTrue(prefs.getBoolean("eula_1.0", false));

        // Two more starts, one of each screen, after acceptance; with the flag set neither shows
        // the dialog, so the total stays at one.
        Robolectric.buildActivity(MeasurementActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, eulaDialogsShown());
    }

    @Test
    public void mainScreenAsksTooAndDecliningClosesIt() {
        TestSupport.grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog eula = ShadowDialog.getLatestDialog();
        assertTrue(eula instanceof EulaDialog);

        // Declining dismisses the dialog and finishes the main activity without writing the flag.
        eula.findViewById(R.id.declineButton).performClick();
        assertFalse(eula.isShowing());
        assertTrue(main.isFinishing());
        assertFalse(prefs.getBoolean("eula_1.0", false));
    }
}
