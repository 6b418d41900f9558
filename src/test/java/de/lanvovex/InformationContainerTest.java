/*
 * Robolectric tests of InformationContainer. They cover the names of network technologies, paged
 * loading of map sessions through Parse, the null result after the OfflineParse.start call, and
 * splitting stored statistics files into sessions and rows.
 */
package de.lanvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.parse.ParseObject;

import de.lanvovex.map.clustering.ClusterMarker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class InformationContainerTest {

    /**
     * Runs after every test, passing or failing, so the offline test's start call is always paired
     * with a stop.
     */
    @After
    public void tearDown() throws Exception {
        OfflineParse.stop();
        TestSupport.reset();
    }

    static InformationContainer container() {
        return InformationContainer.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds an unsaved row with fixed operator "Op", network state "LTE" and timestamp 5 March
     * 2024, 10:15:00.
     */
    static ParseObject session(String device, double latitude, double longitude, String... ratings) {
        ParseObject row = new ParseObject("smartQoE_MAP");
        row.put("latitude", latitude);
        row.put("longitude", longitude);
        row.put("operator", "Op");
        row.put("networkstate", "LTE");
        row.put("ratings", Arrays.asList(ratings));
        row.put("session_timestamp", "20240305_101500");
        row.put("deviceid", device);
        return row;
    }

    @Test
    public void networkStateNamesTheAccessTechnology() {
        InformationContainer ic = container();
        String wifi = RuntimeEnvironment.getApplication().getString(R.string.wifi);
        // The Wi-Fi type wins even though an LTE subtype is passed.
        assertEquals(wifi, ic.getNetworkState(ConnectivityManager.TYPE_WIFI, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals("LTE", ic.getNetworkState(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals("HSPA+", ic.getNetworkState(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP));
        assertEquals("HSPA", ic.getNetworkState(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSDPA));
        assertEquals("EDGE", ic.getNetworkState(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals("CDMA", ic.getNetworkState(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EVDO_A));
        assertEquals("unknown", ic.getNetworkState(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN));
    }

    @Test
    public void mapRetrievalReadsEveryPageAndSkipsUnratedOrUnplacedSessions() throws Exception {
        String device = UUID.randomUUID().toString();
        List<ParseObject> rows = new ArrayList<>();
        // 1001 rows exceed the page size of 1000, so a second page with one row must be read.
        // Latitudes differ by 0.0001, so 1001 distinct values show that no row was repeated or
        // skipped across pages.
        for (int i = 0; i < 1001; i++) {
            rows.add(session(device, 48 + i / 10000.0, 11, "4", "3,5"));
        }
        // Has no ratings, so it is skipped.
        rows.add(session(device, 48, 11));
        // Placed at 0,0, so it is skipped despite its rating.
        rows.add(session(device, 0, 0, "2"));
        ParseObject.saveAll(rows);
        try {
            InformationContainer ic = container();
            ic.retrieveAndSetMySessions(device, 0);

            ArrayList<ClusterMarker> markers = ic.getMySessions();
            // 1001 of the 1003 saved rows become markers.
            assertEquals(1001, markers.size());
            HashSet<Double> places = new HashSet<>();
            for (ClusterMarker marker : markers) {
                places.add(marker.getPosition().latitude);
            }
            assertEquals(1001, places.size());
            ClusterMarker one = markers.get(1000);
            // 3.75 is the mean of 4 and 3.5, the second rating being written with a decimal comma.
            assertEquals(3.75, one.getRating(), 1e-9);
            // Two ratings give a measurement count of 2.
            assertEquals(2, one.getMeasurements());
            // Taken from session_timestamp, not from the server creation time.
            assertEquals("05.03.2024", one.getTimestamp());
            assertEquals("Op", one.getOperator());
        } finally {
            // The rows are deleted from the server even when an assertion fails.
            ParseObject.deleteAll(rows);
        }
    }

    @Test
    public void unreachableServerLeavesTheMapWithoutSessions() throws Exception {
        OfflineParse.start();
        InformationContainer ic = container();

        ic.retrieveAndSetAllSessions(0);
        ic.retrieveAndSetMySessions(ic.getDeviceId(), 0);

        assertNull(ic.getAllSessions());
        assertNull(ic.getMySessions());
    }

    @Test
    public void storedStatisticsAreSplitIntoSessionsAndRows() {
        InformationContainer ic = container();
        // The first file holds a line without '#' and ends with a newline; neither adds a row.
        ic.formatMyStatistics(new ArrayList<>(Arrays.asList(
                "dev-1 - 2024-03-05 - 10:15:00 - 2\nVideo ID#abc\nVideo title#A # B#C\nno separator\n",
                "dev-1 - 2024-03-06 - 09:00:00 - 3\nVideo length#30.00")));

        HashMap<String, ArrayList<HashMap<String, String>>> sessions = ic.getMyFormattedStatistics();
        assertEquals(2, sessions.size());
        // The key is the header without the leading device part.
        ArrayList<HashMap<String, String>> first = sessions.get("2024-03-05 - 10:15:00 - 2");
        assertEquals(2, first.size());
        assertEquals("Video ID", first.get(0).get("label"));
        assertEquals("abc", first.get(0).get("value"));
        assertEquals("Video title", first.get(1).get("label"));
        // Only the first '#' separates the label from the value.
        assertEquals("A # B#C", first.get(1).get("value"));
        assertEquals("30.00", sessions.get("2024-03-06 - 09:00:00 - 3").get(0).get("value"));
    }
}
