/*
 * These tests exercise the receivers and pollers started with a YouTubeActivity. Each test changes
 * a Robolectric shadow: cell location, Wi-Fi RSSI, volume broadcasts, signal strength,
 * connectivity or traffic counters. It then reads the event strings collected in
 * InformationContainer, filtered by prefix with events(). Where the shadow delivers work through
 * the main looper, idle() or idleFor runs it first. Several tests sleep just over one second
 * between changes, because their expectations assume a changed value is recorded only once a
 * second has passed since the last record. TestSupport.reset runs after every test.
 */
package de.lanvovex.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import de.lanvovex.InformationContainer;
import de.lanvovex.TestSupport;
import de.lanvovex.youtube.YouTubeActivity;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthWcdmaBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * Robolectric's application: context for building the activity intent, sending broadcasts and
     * looking up InformationContainer.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Returns an unstarted controller, so each test picks setup() or only create(). The intent
     * carries a url and the current wall-clock time as "start".
     */
    private ActivityController<YouTubeActivity> youtube() {
        Intent intent = new Intent(app, YouTubeActivity.class)
                .putExtra("url", "https://m.youtube.com/").putExtra("start", System.currentTimeMillis());
        return Robolectric.buildActivity(YouTubeActivity.class, intent);
    }

    /**
     * Keeps the container's events in recorded order whose text starts with prefix. An empty
     * prefix matches every event, which the network test uses to check which events follow one
     * another.
     */
    private List<String> events(String prefix) {
        List<String> events = new ArrayList<>();
        for (InformationContainerYouTubeEvent event : InformationContainer.getInstance(app).getYoutubeEvents()) {
            if (event.getEvent().startsWith(prefix)) {
                events.add(event.getEvent());
            }
        }
        return events;
    }

    /**
     * Runs the tasks queued on the main looper, so a broadcast sent with sendBroadcast has reached
     * its receiver before the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The LAC is fixed at 1, so two locations built here differ only in the cell id.
     */
    private static GsmCellLocation gsm(int cid) {
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(1, cid);
        return location;
    }

    @Test
    public void cellChangeIsRecordedOnlyWhenNewAndAfterASecond() throws Exception {
        YouTubeActivity activity = youtube().setup().get();
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        Thread.sleep(1100);

        telephony.setCellLocation(gsm(11));
        telephony.setCellLocation(gsm(11));
        telephony.setCellLocation(gsm(12));
        Thread.sleep(1100);
        telephony.setCellLocation(gsm(11));
        Thread.sleep(1100);
        telephony.setCellLocation(gsm(12));
        Thread.sleep(1100);
        CdmaCellLocation cdma = new CdmaCellLocation();
        // The first argument is the base station id, which the test expects as the recorded cell
        // id 7.
        cdma.setCellLocationData(7, 0, 0);
        telephony.setCellLocation(cdma);
        Thread.sleep(1100);
        // No location at all is expected to show up as cell id 0.
        telephony.setCellLocation(null);

        assertEquals(Arrays.asList("cellid:0", "cellid:11", "cellid:12", "cellid:7", "cellid:0"), events("cellid:"));
    }

    @Test
    public void closedScreenNoLongerHearsThePhone() throws Exception {
        ActivityController<YouTubeActivity> controller = youtube().setup();
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE));
        controller.pause().stop().destroy();
        Thread.sleep(1100);

        telephony.setCellLocation(gsm(11));

        assertEquals(Arrays.asList("cellid:0"), events("cellid:"));
    }

    @Test
    public void wifiSignalIsRecordedOnlyWhenChangedAfterASecond() throws Exception {
        // Only create() runs here, and the test builds its own RSSIReceiver and polls it through
        // getRSSI. Trace: -50 is recorded; -60 in the same second is not; -50 again matches the
        // last record. After a second, an unchanged -50 adds nothing. Then -60, polled a second
        // later, is recorded.
        YouTubeActivity activity = youtube().create().get();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        RSSIReceiver rssi = new RSSIReceiver(activity);

        for (int strength : new int[] {-50, -60, -50}) {
            shadowOf(info).setRssi(strength);
            rssi.getRSSI();
        }
        Thread.sleep(1100);
        rssi.getRSSI();
        shadowOf(info).setRssi(-60);
        Thread.sleep(1100);
        rssi.getRSSI();
        assertEquals(Arrays.asList("rssi:-50", "rssi:-60"), events("rssi:"));
    }

    @Test
    public void volumeBroadcastIsRecordedOnlyOnChange() {
        youtube().setup();
        for (int volume : new int[] {5, 5, 3}) {
            app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                    .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", volume));
            idle();
        }
        assertEquals(Arrays.asList("volume:5", "volume:3"), events("volume:"));
    }

    @Test
    public void signalStrengthIsRecordedPerCellTypeWhenItChanges() {
        TestSupport.grantAll();
        YouTubeActivity activity = youtube().setup().get();
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        // This CellSignalStrengthCdma constructor is not public API, so it is called by
        // reflection. The five ints are CDMA dBm and Ec/Io, EVDO dBm and Ec/Io, and EVDO SNR. The
        // test expects the first, -75.
        CellSignalStrengthCdma cdmaStrength = ReflectionHelpers.callConstructor(CellSignalStrengthCdma.class,
                ClassParameter.from(int.class, -75), ClassParameter.from(int.class, -20),
                ClassParameter.from(int.class, -75), ClassParameter.from(int.class, -20),
                ClassParameter.from(int.class, 5));
        CellInfoCdma cdma = ReflectionHelpers.callConstructor(CellInfoCdma.class);
        ReflectionHelpers.callInstanceMethod(cdma, "setCellSignalStrength",
                ClassParameter.from(CellSignalStrengthCdma.class, cdmaStrength));
        List<CellInfo> cells = Arrays.asList(
                CellInfoGsmBuilder.newBuilder().setCellSignalStrength(
                        CellSignalStrengthGsmBuilder.newBuilder().setRssi(-80).build()).build(),
                CellInfoGsmBuilder.newBuilder().setCellSignalStrength(
                        CellSignalStrengthGsmBuilder.newBuilder().setRssi(-80).build()).build(),
                CellInfoLteBuilder.newBuilder().setCellSignalStrength(
                        CellSignalStrengthLteBuilder.newBuilder().setRsrp(-100).build()).build(),
                CellInfoWcdmaBuilder.newBuilder().setCellSignalStrength(
                        CellSignalStrengthWcdmaBuilder.newBuilder().setRscp(-90).build()).build(),
                cdma);
        // An empty SignalStrength, also built by reflection. The expected values all come from the
        // cell info set just before each update, not from this object.
        SignalStrength strength = ReflectionHelpers.callConstructor(SignalStrength.class);
        for (CellInfo cell : cells) {
            telephony.setAllCellInfo(Collections.singletonList(cell));
            telephony.setSignalStrength(strength);
        }
        assertEquals(Arrays.asList("signal:-80 (gsm)", "signal:-100 (lte)", "signal:-90 (wcdma)", "signal:-75 (cdma)"),
                events("signal:"));

        // An NR cell is expected to add no signal event. Instead, a log entry under tag "Signal"
        // should carry a throwable with the shown message.
        telephony.setAllCellInfo(Collections.singletonList(CellInfoNrBuilder.newBuilder().build()));
        telephony.setSignalStrength(strength);
        assertEquals(4, events("signal:").size());
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("Signal");
        assertEquals("Unknown type of cell signal!", logged.get(logged.size() - 1).throwable.getMessage());
    }

    @Test
    public void networkChangeIsRecordedWithWifiDetailsAndAlwaysAnnounced() {
        YouTubeActivity activity = youtube().setup().get();
        InformationContainer container = InformationContainer.getInstance(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("lab");
        shadowOf(wifi).setBSSID("00:11:22:33:44:55");
        shadowOf(wifi).setRssi(-42);
        // Wi-Fi details are set before the loop, so the Wi-Fi switch can record SSID, BSSID and
        // RSSI. The SSID is expected back wrapped in quotes, as WifiInfo.getSSID returns it.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf(app).clearBroadcastIntents();

        // The arguments are detailed state, network type, subtype, availability and state. Only
        // the mobile network has a subtype, LTE, which becomes the recorded name.
        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        NetworkInfo wlan = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The Wi-Fi label is a string resource, so the expectation is built from it rather than
        // written out.
        String wifiName = activity.getString(de.lanvovex.R.string.wifi);
        for (NetworkInfo network : new NetworkInfo[] {lte, lte, wlan, null}) {
            shadowOf(cm).setActiveNetworkInfo(network);
            app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            idle();
        }

        assertEquals(Arrays.asList("network:LTE", "network:" + wifiName, "network:N/A"), events("network:"));
        // With no active network, both the container and its YouTube map are expected to hold
        // "N/A" at the end.
        assertEquals("N/A", container.getNetworkState());
        assertEquals("N/A", container.getYoutubeMap().getNetworkState());
        List<String> all = events("");
        // The three Wi-Fi detail events must directly follow the Wi-Fi network event, with nothing
        // recorded between them.
        int joined = all.indexOf("network:" + wifiName);
        assertEquals(Arrays.asList("ssid:\"lab\"", "bssid:00:11:22:33:44:55", "rssi:-42"),
                all.subList(joined + 1, joined + 4));
        int announced = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("INTERNET".equals(sent.getAction())) {
                announced++;
            }
        }
        assertEquals(4, announced);
    }

    @Test
    public void trafficCountersAreRecordedEverySecondUntilStopped() {
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setTotalTxBytes(200);
        ShadowTrafficStats.setMobileRxBytes(300);
        ShadowTrafficStats.setMobileTxBytes(40);
        ActivityController<YouTubeActivity> controller = youtube().setup();
        assertEquals(0, events("trbytes:").size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> counters = new ArrayList<>();
        for (String event : events("")) {
            // The pattern matches the t, m and a prefixes combined with r or t, i.e. total, mobile
            // and the "a" counters. Only the values of the first four are fixed by this test.
            if (event.matches("[tma][rt]bytes:.*")) {
                counters.add(event);
            }
        }
        assertEquals(6, counters.size());
        assertEquals(Arrays.asList("trbytes:1000", "ttbytes:200", "mrbytes:300", "mtbytes:40"), counters.subList(0, 4));
        assertTrue(counters.get(4).startsWith("arbytes:"));
        assertTrue(counters.get(5).startsWith("atbytes:"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second tick adds one more total-received event. After pause and stop, three more
        // seconds add none, so polling is expected to end with the pause.
        assertEquals(2, events("trbytes:").size());
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, events("trbytes:").size());
        assertEquals(0, events("tbytes:unsupported").size());
    }

    @Test
    public void unsupportedTrafficStatsAreRecordedOnceWithoutPolling() {
        youtube().setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("tbytes:unsupported"), events("tbytes:"));
        assertEquals(Arrays.asList("rbytes:unsupported"), events("rbytes:"));
        assertEquals(0, events("trbytes:").size());
    }
}
