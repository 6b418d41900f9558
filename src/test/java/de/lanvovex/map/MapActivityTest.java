/*
 * Tests the map screen against a Parse backend. Sessions are saved as "smartQoE_MAP" rows, and the
 * map is opened either from the main screen or after loading sessions into the
 * InformationContainer directly. The tests wait for the cluster manager to draw markers, then
 * check info windows, rating lists, operator filtering, the clustering and heatmap toggles, and
 * the no-service dialog. In setUp each test picks a random spot and operator tag and stores a last
 * location half a degree south, so near() can pick its markers out from other tests' rows.
 * Reflection reaches MapActivity's clustering and GoogleMap's info window listener.
 */
package de.lanvovex.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.parse.ParseObject;

import de.lanvovex.InformationContainer;
import de.lanvovex.MainActivity;
import de.lanvovex.OfflineParse;
import de.lanvovex.R;
import de.lanvovex.TestSupport;
import de.lanvovex.dialog.NoServiceDialog;
import de.lanvovex.map.clustering.ClusterMarker;
import de.lanvovex.map.clustering.Clustering;
import de.lanvovex.map.tools.Utility;
import de.lanvovex.upload.UploadTest;
import de.lanvovex.youtube.YouTubeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /** A place of its own for each test's markers, far from other tests' markers. */
    private double lat;
    private double lng;
    private String tag;
    /**
     * A random device id unlike this device's, so sessions saved with it are not the device's own
     * ratings.
     */
    private final String other = UUID.randomUUID().toString();

    @Before
    public void setUp() {
        Random random = new Random();
        // Latitude falls in 20 to 50 and longitude in -120 to -30, and the hex form of a random
        // long makes operator names unique to this test.
        lat = 20 + random.nextDouble() * 30;
        lng = -120 + random.nextDouble() * 90;
        tag = Long.toHexString(random.nextLong());
        TestSupport.grantAll();
        // The stored last location is "lat,lng" text 0.5 degrees south of the test's spot, which
        // is where the own-marker test later looks for the device's marker.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("eula_1.0", true).putString("lastlocation", (lat - 0.5) + "," + lng).commit();
    }

    @After
    public void tearDown() throws Exception {
        OfflineParse.stop();
        TestSupport.reset();
    }

    /** A rated session as PrepareData.prepareMapObjects stores it. */
    public static ParseObject session(String device, double latitude, double longitude, String operator,
            String network, String timestamp, String... ratings) {
        // Ratings are stored as a list of strings and the timestamp as text of year, month, day,
        // underscore, then hours, minutes and seconds; the row is returned unsaved.
        ParseObject row = new ParseObject("smartQoE_MAP");
        row.put("latitude", latitude);
        row.put("longitude", longitude);
        row.put("operator", operator);
        row.put("networkstate", network);
        row.put("ratings", Arrays.asList(ratings));
        row.put("session_timestamp", timestamp);
        row.put("deviceid", device);
        return row;
    }

    /**
     * The localized wifi label, which sessions use as their network state and which the operator
     * dialog lists as an entry.
     */
    static String wifi() {
        return RuntimeEnvironment.getApplication().getString(R.string.wifi);
    }

    /** Loads the sessions as AsyncMapTask does and opens the map. */
    static MapActivity openMap() {
        InformationContainer ic = InformationContainer.getInstance(RuntimeEnvironment.getApplication());
        // Both the all-sessions list and this device's own sessions are loaded into the container
        // before the activity is built.
        ic.retrieveAndSetAllSessions(0);
        ic.retrieveAndSetMySessions(ic.getDeviceId(), 0);
        return Robolectric.buildActivity(MapActivity.class).setup().get();
    }

    static ClusterManager<ClusterMarker> clusters(MapActivity map) throws Exception {
        // Reads the private clustering field by reflection; renaming that field breaks every test
        // using this helper.
        Field clustering = MapActivity.class.getDeclaredField("clustering");
        clustering.setAccessible(true);
        return ((Clustering) clustering.get(map)).getClusterManager();
    }

    static GoogleMap.OnInfoWindowClickListener infoWindowClick(GoogleMap map) throws Exception {
        // Reads GoogleMap's infoWindowClickListener field, so the test can fire an info window
        // click itself.
        Field listener = GoogleMap.class.getDeclaredField("infoWindowClickListener");
        listener.setAccessible(true);
        return (GoogleMap.OnInfoWindowClickListener) listener.get(map);
    }

    /** The drawn markers within 0.1 degrees of the given latitude, on this test's longitude. */
    List<Marker> near(Collection<Marker> drawn, double latitude) {
        List<Marker> found = new ArrayList<>();
        // Copies the live marker collection first, so the loop reads a snapshot.
        for (Marker marker : new ArrayList<>(drawn)) {
            // Both coordinates must lie within 0.1 degrees; a marker 0.002 north of the spot
            // matches, while one 0.5 south at the last location does not.
            if (Math.abs(marker.getPosition().latitude - latitude) < 0.1
                    && Math.abs(marker.getPosition().longitude - lng) < 0.1) {
                found.add(marker);
            }
        }
        return found;
    }

    /**
     * Polls up to 30 seconds until exactly clustersAtB cluster markers and markersAtB single
     * markers are drawn near the test's spot; for example (1, 0) means all merged into one cluster
     * and (0, 3) means three separate markers.
     */
    void waitForDrawn(ClusterManager<ClusterMarker> manager, int clustersAtB, int markersAtB) throws Exception {
        TestSupport.waitFor(() -> near(manager.getClusterMarkerCollection().getMarkers(), lat).size() == clustersAtB
                && near(manager.getMarkerCollection().getMarkers(), lat).size() == markersAtB, 30);
    }

    static List<List<String>> rows(TableLayout table) {
        List<List<String>> rows = new ArrayList<>();
        // Each table row is a view group of text views; the result keeps the row order and each
        // cell's text.
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            List<String> cells = new ArrayList<>();
            for (int j = 0; j < row.getChildCount(); j++) {
                cells.add(((TextView) row.getChildAt(j)).getText().toString());
            }
            rows.add(cells);
        }
        return rows;
    }

    static List<List<String>> ratingRows(Dialog dialog) {
        List<List<String>> rows = rows((TableLayout) dialog.findViewById(R.id.infoDetailTable));
        // The first two rows of the detail table are dropped; the remaining rows are rating and
        // date pairs.
        return rows.subList(2, rows.size());
    }

    /**
     * Returns the second cell of the first row whose first cell equals the label, and fails
     * showing the whole table when none does.
     */
    static String cell(List<List<String>> rows, String label) {
        for (List<String> row : rows) {
            if (row.get(0).equals(label)) {
                return row.get(1);
            }
        }
        throw new AssertionError("no row " + label + " in " + rows);
    }

    static List<String> pair(String rating, String date) {
        return Arrays.asList(rating, date);
    }

    static Menu menu(MapActivity map) {
        // A fake menu filled by the activity's own onCreateOptionsMenu supplies real items for
        // onOptionsItemSelected.
        RoboMenu menu = new RoboMenu(map);
        map.onCreateOptionsMenu(menu);
        return menu;
    }

    public static Intent started(Activity activity, Class<?> screen, int seconds) throws Exception {
        // A one-element array lets the lambda hand its result out.
        Intent[] found = new Intent[1];
        TestSupport.waitFor(() -> {
            // Drains every started intent on each poll and keeps the last one aimed at the
            // requested class, so unrelated starts before it don't end the wait early.
            for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null;
                    next = shadowOf(activity).getNextStartedActivity()) {
                if (next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, seconds);
        return found[0];
    }

    @Test
    public void mapButtonShowsRatedSessionsClusteredWithInfoWindowAndRatingList() throws Exception {
        // Two sessions of another device just north of the spot, one rated 2 and 3, the other
        // rated 5.
        ParseObject.saveAll(Arrays.asList(
                session(other, lat + 0.001, lng, "Op-" + tag, "LTE", "20240102_120000", "2", "3"),
                session(other, lat + 0.002, lng, "Op-" + tag, "LTE", "20240103_120000", "5")));
        long start = System.currentTimeMillis();
        // Starts the watching screen directly with a start time, answers yes to the rate question
        // and pins the map position to the test's spot before the video is watched.
        YouTubeActivity youtube = Robolectric.buildActivity(YouTubeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YouTubeActivity.class)
                        .putExtra("url", "https://m.youtube.com/").putExtra("start", start)).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.shouldRateYesButton).performClick();
        InformationContainer.getInstance(youtube).getYoutubeMap().setLatitude(lat);
        InformationContainer.getInstance(youtube).getYoutubeMap().setLongitude(lng);
        TestSupport.watchVideo(youtube.getWebInterface(), "mapD1", start, 30);
        Intent rating = started(youtube, de.lanvovex.RatingActivity.class, 5);
        // Hands the watching screen the rating screen's result with four values, goBack false and
        // idle true; the upload then writes the local map row awaited below.
        shadowOf(youtube).receiveResult(rating, Activity.RESULT_OK, new Intent()
                .putExtra("result", new int[] {5, 5, 4, 1}).putExtra("goBack", false).putExtra("idle", true));
        // Waits up to 30 seconds until exactly one local "smartQoE_MAP" row exists.
        TestSupport.waitFor(() -> UploadTest.localRows("smartQoE_MAP") == 1, 30);

        MainActivity main = UploadTest.mainScreen();
        main.findViewById(R.id.map).performClick();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, started(main, MapActivity.class, 60)).setup().get();
        ClusterManager<ClusterMarker> manager = clusters(map);
        // All three sessions lie within 0.002 degrees of each other, so they are drawn as one
        // cluster and no single markers.
        waitForDrawn(manager, 1, 0);

        Marker cluster = near(manager.getClusterMarkerCollection().getMarkers(), lat).get(0);
        cluster.showInfoWindow();
        // Before the cluster is clicked, its info window shows "None" as operator and the
        // cluster's own latitude.
        List<List<String>> unclicked = rows((TableLayout) map.getInfoWindow().findViewById(R.id.infoTable));
        assertEquals("None", cell(unclicked, map.getString(R.string.operator)));
        assertEquals(cluster.getPosition().latitude, Double.parseDouble(cell(unclicked, map.getString(R.string.latitude))), 0.0001);
        // Clicking through the manager and then reopening the window fills it with the cluster's
        // statistics.
        manager.onMarkerClick(cluster);
        cluster.showInfoWindow();
        assertTrue(cluster.isInfoWindowShown());
        List<List<String>> info = rows((TableLayout) map.getInfoWindow().findViewById(R.id.infoTable));
        // The own session contributes a single rating of 4, so the cluster holds 2, 3, 5 and 4: 14
        // over 4 measurements gives "3.50".
        assertEquals("3.50", cell(info, map.getString(R.string.averageRating)));
        assertEquals("4", cell(info, map.getString(R.string.measurements)));
        // The tolerance is 0.0021 because the three points span lat to lat + 0.002.
        assertEquals(lat, Double.parseDouble(cell(info, map.getString(R.string.latitude))), 0.0021);
        assertEquals(lng, Double.parseDouble(cell(info, map.getString(R.string.longitude))), 0.0001);

        infoWindowClick(map.getMap()).onInfoWindowClick(cluster);
        Dialog list = ShadowDialog.getLatestDialog();
        assertEquals(map.getString(R.string.overviewRatings),
                ((TextView) list.findViewById(R.id.infoDetailText)).getText().toString());
        String today = Utility.convertCalendarToString(Calendar.getInstance());
        // The list runs newest first: today's own 4, then the later other session's 5, then the
        // earlier session's 2 and 3 in their stored order; dates show as day.month.year.
        assertEquals(Arrays.asList(pair("4", today), pair("5", "03.01.2024"), pair("2", "02.01.2024"),
                pair("3", "02.01.2024")), ratingRows(list));
    }

    @Test
    public void operatorDialogFiltersMarkersAndLegendByOperatorOrWifi() throws Exception {
        String vodafone = "Op-" + tag;
        // A random year keeps these dates, and so the legend rows, apart from other tests' rows.
        int year = 1900 + new Random().nextInt(100);
        // Three sessions of the tagged operator, one of them on wifi, and one of a second
        // operator, all within 0.003 degrees.
        ParseObject.saveAll(Arrays.asList(
                session(other, lat, lng, vodafone, "LTE", year + "0102_120000", "2"),
                session(other, lat + 0.001, lng, vodafone, "HSPA+", year + "0103_120000", "5"),
                session(other, lat + 0.002, lng, vodafone, wifi(), year + "0104_120000", "1"),
                session(other, lat + 0.003, lng, "Other-" + tag, "LTE", year + "0105_120000", "3")));
        MapActivity map = openMap();
        ClusterManager<ClusterMarker> manager = clusters(map);
        waitForDrawn(manager, 1, 0);

        // Choosing the operator leaves its two mobile sessions as single markers; its wifi session
        // and the other operator's session are filtered out.
        pickOperator(map, vodafone);
        waitForDrawn(manager, 0, 2);
        // The legend lists the filtered ratings newest first: 5, then 2.
        map.findViewById(R.id.legendImage).performClick();
        assertEquals(Arrays.asList(pair("5", "03.01." + year), pair("2", "02.01." + year)),
                ratingRows(ShadowDialog.getLatestDialog()));

        // Choosing wifi keeps only the wifi session, at lat + 0.002, whatever its operator.
        pickOperator(map, wifi());
        waitForDrawn(manager, 0, 1);
        assertEquals(lat + 0.002, near(manager.getMarkerCollection().getMarkers(), lat).get(0).getPosition().latitude, 1e-9);
        map.findViewById(R.id.legendImage).performClick();
        List<List<String>> legend = ratingRows(ShadowDialog.getLatestDialog());
        assertTrue(legend.contains(pair("1", "04.01." + year)));
        // None of the other three sessions' dates in that year may appear in the wifi legend.
        for (String day : new String[] {"02", "03", "05"}) {
            assertFalse(legend.toString(), legend.toString().contains(day + ".01." + year));
        }
    }

    /**
     * Opens the operator dialog through the options menu and clicks the entry whose text equals
     * the operator; the click must close the dialog, and a missing entry fails the test.
     */
    static void pickOperator(MapActivity map, String operator) {
        map.onOptionsItemSelected(menu(map).findItem(R.id.operatorSelection));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The entries are the children of the first child of the tab host's current view, so only
        // the open tab is searched.
        ViewGroup list = (ViewGroup) ((ViewGroup) ((TabHost) dialog.findViewById(R.id.tabhost)).getCurrentView()).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals(operator)) {
                list.getChildAt(i).performClick();
                assertFalse(dialog.isShowing());
                return;
            }
        }
        throw new AssertionError("no entry " + operator);
    }

    @Test
    public void heatmapAndClusteringSwitchOnAndOff() throws Exception {
        ParseObject.saveAll(Arrays.asList(
                session(other, lat, lng, "Op-" + tag, "LTE", "20240102_120000", "2"),
                session(other, lat + 0.001, lng, "Op-" + tag, "LTE", "20240103_120000", "5"),
                session(other, lat + 0.002, lng, "Op-" + tag, "LTE", "20240104_120000", "1")));
        MapActivity map = openMap();
        ClusterManager<ClusterMarker> manager = clusters(map);
        waitForDrawn(manager, 1, 0);
        Menu menu = menu(map);

        // Each selection toggles clustering: the first splits the cluster into three markers, the
        // second merges them again.
        map.onOptionsItemSelected(menu.findItem(R.id.clusteringOption));
        waitForDrawn(manager, 0, 3);
        map.onOptionsItemSelected(menu.findItem(R.id.clusteringOption));
        waitForDrawn(manager, 1, 0);

        map.onOptionsItemSelected(menu.findItem(R.id.heatmapOption));
        // The overlay may not exist right after selection, so the test polls up to 30 seconds;
        // then the overlay and legend must show, and a second selection hides both.
        TestSupport.waitFor(() -> map.getHeatmap().getOverlay() != null, 30);
        assertTrue(map.getHeatmap().getOverlay().isVisible());
        assertEquals(View.VISIBLE, map.findViewById(R.id.mapLegend).getVisibility());
        map.onOptionsItemSelected(menu.findItem(R.id.heatmapOption));
        assertFalse(map.getHeatmap().getOverlay().isVisible());
        assertEquals(View.GONE, map.findViewById(R.id.mapLegend).getVisibility());
    }

    @Test
    public void heatmapShowsTheRatingsOfTheWifiSelection() throws Exception {
        ParseObject.saveAll(Arrays.asList(
                session(other, lat, lng, "Op-" + tag, wifi(), "20240102_120000", "1"),
                session(other, lat + 0.001, lng, "Op-" + tag, "LTE", "20240103_120000", "5")));
        MapActivity map = openMap();
        pickOperator(map, wifi());
        waitForDrawn(clusters(map), 0, 1);

        // Toasts are reset so the count covers only the heatmap toggle; the wait ends when the
        // overlay exists or a second toast appears, and the latest toast must still be the loading
        // message.
        ShadowToast.reset();
        map.onOptionsItemSelected(menu(map).findItem(R.id.heatmapOption));
        TestSupport.waitFor(() -> map.getHeatmap().getOverlay() != null || ShadowToast.shownToastCount() > 1, 30);

        assertEquals(map.getString(R.string.loadingHeatmap), ShadowToast.getTextOfLatestToast());
        assertTrue(map.getHeatmap().getOverlay().isVisible());
    }

    @Test
    public void ownMarkerListsOwnRatingsAndAPlaceListsItsOwn() throws Exception {
        // Sessions saved with this device's id count as its own ratings.
        String device = InformationContainer.getInstance(RuntimeEnvironment.getApplication()).getDeviceId();
        session(device, lat, lng, "Op-" + tag, "LTE", "20240102_120000", "4").save();
        session(device, lat + 0.3, lng, "Op-" + tag, wifi(), "20240305_120000", "2").save();
        MapActivity map = openMap();
        ClusterManager<ClusterMarker> manager = clusters(map);
        // The two own sessions lie 0.3 degrees apart, so only one is drawn near the spot; the
        // device's own marker is then awaited near the stored last location, 0.5 south.
        waitForDrawn(manager, 0, 1);
        TestSupport.waitFor(() -> near(manager.getMarkerCollection().getMarkers(), lat - 0.5).size() == 1, 30);

        Marker own = near(manager.getMarkerCollection().getMarkers(), lat - 0.5).get(0);
        manager.onMarkerClick(own);
        own.showInfoWindow();
        List<List<String>> info = rows((TableLayout) map.getInfoWindow().findViewById(R.id.infoTable));
        // The own marker averages every own rating: (4 + 2) / 2 gives "3.00" over 2 measurements,
        // and its list runs oldest first.
        assertEquals("3.00", cell(info, map.getString(R.string.averageRating)));
        assertEquals("2", cell(info, map.getString(R.string.measurements)));
        infoWindowClick(map.getMap()).onInfoWindowClick(own);
        Dialog list = ShadowDialog.getLatestDialog();
        assertEquals(map.getString(R.string.myOwnRatings),
                ((TextView) list.findViewById(R.id.infoDetailText)).getText().toString());
        assertEquals(Arrays.asList(pair("4", "02.01.2024"), pair("2", "05.03.2024")), ratingRows(list));

        // The place marker at the spot holds only the session saved there, so its average is 4.00
        // and its list has one row.
        Marker place = near(manager.getMarkerCollection().getMarkers(), lat).get(0);
        manager.onMarkerClick(place);
        place.showInfoWindow();
        info = rows((TableLayout) map.getInfoWindow().findViewById(R.id.infoTable));
        assertEquals("4.00", cell(info, map.getString(R.string.averageRating)));
        infoWindowClick(map.getMap()).onInfoWindowClick(place);
        assertEquals(Arrays.asList(pair("4", "02.01.2024")), ratingRows(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void unreachableServerShowsNoServiceDialog() throws Exception {
        // With the offline server running, the map shows the no-service dialog, and its ok button
        // finishes the map.
        OfflineParse.start();
        MainActivity main = UploadTest.mainScreen();

        main.findViewById(R.id.map).performClick();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, started(main, MapActivity.class, 60)).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoServiceDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(map.isFinishing());
    }
}
