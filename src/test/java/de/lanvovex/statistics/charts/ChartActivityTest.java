/*
 * Checks the chart screen reached from a live viewing. A YouTubeActivity gets a watched video
 * through TestSupport.watchVideo, the network switches to LTE while the app's received bytes rise,
 * and the statistics menu item and chart button then open ChartActivity for the first video id.
 * Its buffer tab and network tab are read as achartengine series. CountingTrafficStats replaces
 * TrafficStats for this test, so the counters are fixed except the app's received bytes, which the
 * test sets.
 */
package de.lanvovex.statistics.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TabHost;

import de.lanvovex.InformationContainer;
import de.lanvovex.R;
import de.lanvovex.TestSupport;
import de.lanvovex.statistics.StatisticsActivity;
import de.lanvovex.youtube.YouTubeActivity;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {

    /** Byte counters of a device that has traffic statistics; the app's received bytes are set by the test. */
    @Implements(TrafficStats.class)
    public static class CountingTrafficStats {
        /**
         * Static and read on every call, so a change takes effect at the next poll. It is never
         * reset, so each test using this shadow sets it before opening the page.
         */
        static long appReceived;

        @Implementation
        protected static long getTotalRxBytes() { return 50_000_000; }
        @Implementation
        protected static long getTotalTxBytes() { return 1_000_000; }
        @Implementation
        protected static long getMobileRxBytes() { return 50_000_000; }
        @Implementation
        protected static long getMobileTxBytes() { return 1_000_000; }
        /**
         * The uid argument is ignored; any uid reports the test's value.
         */
        @Implementation
        protected static long getUidRxBytes(int uid) { return appReceived; }
        @Implementation
        protected static long getUidTxBytes(int uid) { return 100_000; }
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private static YouTubeActivity openMainPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouTubeActivity.class)
                .putExtra("url", "https://m.youtube.com/").putExtra("start", System.currentTimeMillis());
        return Robolectric.buildActivity(YouTubeActivity.class, intent).setup().get();
    }

    /**
     * Finds a series by comparing titles with the localized string for the resource id. On
     * failure, the message shows the numeric id.
     */
    private static XYSeries series(GraphicalView view, int title) {
        XYMultipleSeriesDataset dataset = view.getDataset();
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            if (dataset.getSeriesAt(i).getTitle().equals(RuntimeEnvironment.getApplication().getString(title))) {
                return dataset.getSeriesAt(i);
            }
        }
        throw new AssertionError("no series " + title);
    }

    /**
     * Scans from the last point backwards with exact double equality, so if two points share an x,
     * the later one's y is returned.
     */
    private static double yAt(XYSeries series, double x) {
        for (int i = series.getItemCount() - 1; i >= 0; i--) {
            if (series.getX(i) == x) {
                return series.getY(i);
            }
        }
        throw new AssertionError("no point at " + x);
    }

    @Test
    @Config(shadows = CountingTrafficStats.class)
    public void chartButtonShowsBufferAndNetworkOfTheVideo() {
        CountingTrafficStats.appReceived = 1_000_000;
        YouTubeActivity youtube = openMainPage();
        // The viewing is backdated 10 s. The LTE point's x, expected between 5 and 30, therefore
        // falls inside the video rather than at its start.
        long start = System.currentTimeMillis() - 10_000;
        TestSupport.watchVideo(youtube.getWebInterface(), "chart1", start, 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ConnectivityManager connectivity = (ConnectivityManager) youtube.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        youtube.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        CountingTrafficStats.appReceived = 3_000_000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        shadowOf(youtube).clickMenuItem(R.id.statistics);
        StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class,
                shadowOf(youtube).getNextStartedActivity()).setup().get();
        statistics.findViewById(R.id.chartButton).performClick();
        Intent chart = shadowOf(statistics).getNextStartedActivity();
        assertEquals(ChartActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals(InformationContainer.getInstance(youtube).getYoutubeIds().get(0), chart.getStringExtra("ytid"));

        ChartActivity charts = Robolectric.buildActivity(ChartActivity.class, chart).setup().get();
        TabHost tabs = charts.findViewById(R.id.charttabhost);
        assertTrue(shadowOf(tabs).getSpecByTag(charts.getString(R.string.bufferView)) != null);
        assertTrue(shadowOf(tabs).getSpecByTag(charts.getString(R.string.networkView)) != null);
        GraphicalView buffer = (GraphicalView) tabs.getCurrentView();
        // At x 10.5, play time is expected at 10.0 and available play time at 20.0, with 30.0 the
        // highest available value.
        assertEquals(10.0, yAt(series(buffer, R.string.currentPlaytime), 10.5), 1e-9);
        assertEquals(20.0, yAt(series(buffer, R.string.availablePlaytime), 10.5), 1e-9);
        assertEquals(30.0, series(buffer, R.string.availablePlaytime).getMaxY(), 1e-9);

        tabs.setCurrentTab(1);
        GraphicalView network = (GraphicalView) tabs.getCurrentView();
        XYSeries volume = series(network, R.string.cumdlvol);
        assertEquals(2.0, volume.getY(volume.getItemCount() - 1), 1e-9);
        XYSeries access = series(network, R.string.rat);
        // Four access-type points are expected. The first is annotated EDGE at y 0.4, the second
        // LTE, and the fourth sits at y 1.2.
        assertEquals(4, access.getItemCount());
        assertEquals("EDGE", access.getAnnotationAt(0));
        assertEquals(0.4, access.getY(0), 1e-9);
        assertEquals("LTE", access.getAnnotationAt(1));
        assertEquals(1.2, access.getY(3), 1e-9);
        assertTrue(access.getX(1) > 5 && access.getX(1) < 30);
    }
}
