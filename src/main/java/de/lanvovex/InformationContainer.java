/*
 * Keeps the app's session state in one lazily created instance bound to the application context.
 * The constructor reads a per-installation id from the default shared preferences, or makes and
 * stores one, and records the operator and network type once. Progress records and events come in
 * through the synchronized add methods. calculateData hands copies of them to
 * StatisticsCalculator, keeps the per-video maps it returns, and passes videos not seen before on
 * to the StatisticsInformationContainer singleton. The map and archive loaders run blocking Parse
 * queries page by page, and formatMyStatistics expects the strings that retrieveAndSetMyStatistics
 * loaded.
 */
package de.lanvovex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import de.lanvovex.map.clustering.ClusterMarker;
import de.lanvovex.map.tools.Utility;
import de.lanvovex.statistics.StatisticsCalculator;
import de.lanvovex.statistics.StatisticsInformationContainer;
import de.lanvovex.youtube.tools.InformationContainerYouTube;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;
import de.lanvovex.youtube.tools.InformationContainerYouTubeMap;
import de.lanvovex.youtube.tools.InformationContainerYouTubeStatistics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * Process-wide singleton that holds the running session: the page's progress records and events,
 * the statistics calculated from them, the device and network state, and what the map and the
 * archive load from the server.
 */
public class InformationContainer {

    /**
     * Parse answers at most this many rows a query; a full page asks for the next one.
     */
    private static final int QUERY_LIMIT = 1000;

    /**
     * Created by the first getInstance call and never replaced afterwards.
     */
    private static InformationContainer instance;

    /**
     * The application context, so the instance that lives for the whole process does not hold on
     * to an activity.
     */
    private Context context;
    /**
     * The moment of the first getInstance call in this process.
     */
    private Calendar initTime;
    private String deviceId;
    private String mobileOperator;
    /**
     * Stays "N/A" until setCountry is called; the constructor does not fill it.
     */
    private String country = "N/A";
    private String countryCode = "N/A";
    /**
     * Set once in the constructor; it only changes through setNetworkState, while
     * getNetworkStateAdditional reads the live state on every call.
     */
    private String networkState;

    /**
     * These three lists are only touched through synchronized methods, but the getters hand out
     * the live list, so iterating it is not covered by the lock.
     */
    private ArrayList<InformationContainerYouTube> youtubeInfos = new ArrayList<>();
    private ArrayList<InformationContainerYouTubeEvent> youtubeEvents = new ArrayList<>();
    private ArrayList<InformationContainerYouTubeStatistics> youtubeStats = new ArrayList<>();
    /**
     * These four are replaced as a whole by calculateData and read without a lock.
     */
    private ArrayList<String> youtubeIds = new ArrayList<>();
    private HashMap<String, ArrayList<InformationContainerYouTube>> hashInfos = new HashMap<>();
    private HashMap<String, ArrayList<InformationContainerYouTubeEvent>> hashEvents = new HashMap<>();
    private HashMap<String, ArrayList<InformationContainerYouTubeStatistics>> hashStats = new HashMap<>();
    /**
     * Built in the constructor with three zero values and the operator and network state known at
     * startup.
     */
    private InformationContainerYouTubeMap youtubeMap;

    /**
     * Null when the server could not be reached on the last retrieval.
     */
    private ArrayList<ClusterMarker> allSessions;
    /**
     * Like allSessions, this is null before the first retrieval and after a failed one.
     */
    private ArrayList<ClusterMarker> mySessions;
    private ArrayList<String> myStatistics = new ArrayList<>();
    private HashMap<String, ArrayList<HashMap<String, String>>> myFormattedStatistics = new HashMap<>();

    /**
     * Synchronized so that two first calls at once still create a single instance; only the
     * application context of the argument is kept.
     */
    public static synchronized InformationContainer getInstance(Context context) {
        if (instance == null) {
            instance = new InformationContainer(context.getApplicationContext());
        }
        return instance;
    }

    private InformationContainer(Context context) {
        this.context = context;
        this.initTime = Calendar.getInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An anonymous id, made once per installation.
        deviceId = prefs.getString("deviceid", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is on disk before anything reads it again.
            prefs.edit().putString("deviceid", deviceId).commit();
        }
        mobileOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkOperatorName();
        NetworkInfo active = getConnectivity(context).getActiveNetworkInfo();
        // With no active network, for example in airplane mode, the state is "N/A" instead of a
        // technology name.
        networkState = active == null ? "N/A" : getNetworkState(active.getType(), active.getSubtype());
        youtubeMap = new InformationContainerYouTubeMap(0, 0, 0, mobileOperator, networkState);
    }

    private static ConnectivityManager getConnectivity(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /*
     * ######################### SESSION RECORDS #########################
     */

    public synchronized void addYouTubeInformation(InformationContainerYouTube info) {
        youtubeInfos.add(info);
    }

    public synchronized void addYouTubeEvent(InformationContainerYouTubeEvent event) {
        youtubeEvents.add(event);
    }

    /**
     * The lock only covers handing out the reference; a caller that iterates while another thread
     * calls addYouTubeInformation can fail with ConcurrentModificationException.
     */
    public synchronized ArrayList<InformationContainerYouTube> getYoutubeInfos() {
        return youtubeInfos;
    }

    public synchronized void setYoutubeInfos(ArrayList<InformationContainerYouTube> youtubeInfos) {
        this.youtubeInfos = youtubeInfos;
    }

    public synchronized ArrayList<InformationContainerYouTubeEvent> getYoutubeEvents() {
        return youtubeEvents;
    }

    public synchronized void setYoutubeEvents(ArrayList<InformationContainerYouTubeEvent> youtubeEvents) {
        this.youtubeEvents = youtubeEvents;
    }

    public synchronized ArrayList<InformationContainerYouTubeStatistics> getYoutubeStatistics() {
        return youtubeStats;
    }

    public synchronized void setYoutubeStats(ArrayList<InformationContainerYouTubeStatistics> youtubeStats) {
        this.youtubeStats = youtubeStats;
    }

    public ArrayList<String> getYoutubeIds() {
        return youtubeIds;
    }

    public HashMap<String, ArrayList<InformationContainerYouTube>> getHashInfos() {
        return hashInfos;
    }

    public HashMap<String, ArrayList<InformationContainerYouTubeEvent>> getHashEvents() {
        return hashEvents;
    }

    public HashMap<String, ArrayList<InformationContainerYouTubeStatistics>> getHashStats() {
        return hashStats;
    }

    public InformationContainerYouTubeMap getYoutubeMap() {
        return youtubeMap;
    }

    /**
     * Separates the session's records into videos and calculates their statistics; the videos not
     * yet known to the statistics screens are handed on to them.
     */
    public void calculateData(Activity activity) {
        StatisticsCalculator calculator;
        // The copies are taken under the lock, so records added while the calculation runs neither
        // disturb its input nor take part until the next call.
        synchronized (this) {
            calculator = new StatisticsCalculator(activity, new ArrayList<>(youtubeInfos),
                    new ArrayList<>(youtubeEvents));
        }
        // Runs without the lock, so adding records stays possible while the statistics are being
        // computed.
        calculator.computeStatistics();
        youtubeIds = calculator.getYtidList();
        hashInfos = calculator.getHashInfos();
        hashEvents = calculator.getHashEvents();
        hashStats = calculator.getHashStatistics();

        StatisticsInformationContainer statistics = StatisticsInformationContainer.getInstance(activity);
        ArrayList<InformationContainerYouTubeStatistics> stats = new ArrayList<>();
        ArrayList<String> newIds = new ArrayList<>();
        // Relies on the calculator returning a statistics list for every id it lists; a missing
        // entry would make addAll throw NullPointerException.
        for (String id : youtubeIds) {
            stats.addAll(hashStats.get(id));
            // Videos already known to the statistics screens skip these per-video adds, but the
            // full maps are still passed on below.
            if (!statistics.getYoutubeIds().contains(id)) {
                newIds.add(id);
                statistics.addYoutubeInfos(hashInfos.get(id));
                statistics.addYoutubeEvents(hashEvents.get(id));
                statistics.addYoutubeStats(hashStats.get(id));
            }
        }
        // The rows of all videos, concatenated in the order of the calculator's id list.
        setYoutubeStats(stats);
        statistics.addYoutubeIds(newIds);
        statistics.addHashInfos(hashInfos);
        statistics.addHashEvents(hashEvents);
        statistics.addHashStats(hashStats);
        statistics.addAdditionalInformation(calculator.getAdditionalInformation());
    }

    /*
     * ######################### SESSION AND DEVICE #########################
     */

    public Calendar getInitTime() {
        return initTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Kept in the preferences, so the next session numbers its videos after these ones.
     */
    public int getVideoCounter() {
        // Gives 0 when no counter has been stored yet, so numbering starts from zero after
        // installation.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("videocounter", 0);
    }

    public void setVideoCounter(int videoCounter) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("videocounter", videoCounter).commit();
    }

    public String getMobileOperator() {
        return mobileOperator;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixel width and height from the resources' display metrics, for example "1080x1920".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public String getScreenDensity() {
        // For example "480 dpi".
        return context.getResources().getDisplayMetrics().densityDpi + " dpi";
    }

    /*
     * ######################### NETWORK #########################
     */

    /**
     * Names the access technology of ConnectivityManager's type and subtype, e.g. "LTE".
     */
    public String getNetworkState(int type, int subtype) {
        // Wi-Fi takes priority whatever the subtype, so Wi-Fi with an LTE subtype still gives the
        // Wi-Fi label.
        if (type == ConnectivityManager.TYPE_WIFI) {
            return context.getString(R.string.wifi);
        }
        // For mobile connections the subtype is a TelephonyManager network type; the several 3G
        // HSPA variants and all CDMA-family types share one name each.
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return "NR";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPA+";
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "CDMA";
            // Covers NETWORK_TYPE_UNKNOWN, types not listed above, and non-Wi-Fi connections whose
            // subtype matches none of the cases.
            default:
                return "unknown";
        }
    }

    public String getNetworkState() {
        return networkState;
    }

    public void setNetworkState(String networkState) {
        this.networkState = networkState;
    }

    /**
     * The access point: the Wi-Fi network's name, or the mobile network's APN.
     */
    public String getNetworkStateAdditional() {
        NetworkInfo active = getConnectivity(context).getActiveNetworkInfo();
        // Reads the connection as it is now, not the state stored at startup.
        if (active != null && active.getType() == ConnectivityManager.TYPE_WIFI) {
            return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                    .getConnectionInfo().getSSID();
        }
        // "N/A" when no network is active or the connection reports no extra info.
        return active == null || active.getExtraInfo() == null ? "N/A" : active.getExtraInfo();
    }

    public boolean isInternetAvailable(Activity activity) {
        NetworkInfo active = getConnectivity(activity).getActiveNetworkInfo();
        // False both with no active network and with one that is not yet connected.
        return active != null && active.isConnected();
    }

    /*
     * ######################### MAP #########################
     */

    /**
     * Loads every rated session from the server, page after page.
     */
    public void retrieveAndSetAllSessions(int page) {
        // Page 0 starts a new list; any later page appends to the list left by the earlier call.
        allSessions = retrieveSessions(null, page, allSessions);
    }

    /**
     * Loads the rated sessions of the given device from the server, page after page.
     */
    public void retrieveAndSetMySessions(String deviceId, int page) {
        mySessions = retrieveSessions(deviceId, page, mySessions);
    }

    /**
     * The sessions of one device, or of all (null), from the given page on, after those of the
     * earlier pages; null when the server cannot be reached.
     */
    private ArrayList<ClusterMarker> retrieveSessions(String deviceId, int page, ArrayList<ClusterMarker> markers) {
        // Only the first page starts a new list; a recursive call for a later page receives the
        // list filled so far.
        if (page == 0) {
            markers = new ArrayList<>();
        }
        try {
            ParseQuery<ParseObject> query = pageOf("smartQoE_MAP", page);
            if (deviceId != null) {
                query.whereEqualTo("deviceid", deviceId);
            }
            // find blocks the calling thread until the server answers.
            List<ParseObject> rows = query.find();
            addMarkers(markers, rows);
            // A full page means more rows may follow. For example, 1001 rows give 1000 on page 0,
            // which triggers page 1 with 1 row, which ends the recursion. Exactly 1000 rows cost
            // one extra empty query.
            return rows.size() == QUERY_LIMIT ? retrieveSessions(deviceId, page + 1, markers) : markers;
        } catch (ParseException e) {
            // A failure on any page throws away the pages read so far; the null result is what
            // MapActivity treats as "no service".
            e.printStackTrace();
            return null;
        }
    }

    public ArrayList<ClusterMarker> getAllSessions() {
        return allSessions;
    }

    public ArrayList<ClusterMarker> getMySessions() {
        return mySessions;
    }

    private ParseQuery<ParseObject> pageOf(String className, int page) {
        // Rows are ordered by creation time so that skip-based paging walks a stable order.
        ParseQuery<ParseObject> query = ParseQuery.getQuery(className);
        // objectId breaks ties of rows created at once, so that pages neither repeat nor skip rows
        query.orderByAscending("createdAt").addAscendingOrder("objectId");
        query.setLimit(QUERY_LIMIT);
        // For example, page 2 skips the first 2000 rows.
        query.setSkip(page * QUERY_LIMIT);
        return query;
    }

    /**
     * A session becomes a marker when it holds ratings and a location; 0,0 stands for an unknown
     * location.
     */
    private void addMarkers(ArrayList<ClusterMarker> markers, List<ParseObject> rows) {
        for (ParseObject row : rows) {
            ArrayList<String> ratings = new ArrayList<>();
            // Ratings may be stored as any type; String.valueOf turns, for example, the number 4
            // into "4".
            List<Object> stored = row.getList("ratings");
            if (stored != null) {
                for (Object rating : stored) {
                    ratings.add(String.valueOf(rating));
                }
            }
            double latitude = row.getDouble("latitude");
            double longitude = row.getDouble("longitude");
            // Only an exact 0,0 counts as unplaced; a point with just one zero coordinate is kept.
            if (ratings.isEmpty() || (latitude == 0 && longitude == 0)) {
                continue;
            }
            Calendar date = Calendar.getInstance();
            try {
                // For example, "20240305_101500" becomes 5 March 2024, 10:15:00.
                date.setTime(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.GERMAN)
                        .parse(row.getString("session_timestamp")));
            } catch (java.text.ParseException | NullPointerException e) {
                date.setTime(row.getCreatedAt());
            }
            // The number of ratings is passed as the marker's measurement count.
            markers.add(new ClusterMarker(new LatLng(latitude, longitude), row.getString("operator"),
                    ratings, row.getString("networkstate"), ratings.size(),
                    Utility.convertCalendarToString(date)));
        }
    }

    /*
     * ######################### ARCHIVE #########################
     */

    /**
     * Loads this device's stored statistics files from the server, page after page.
     */
    public void retrieveAndSetMyStatistics(int page) {
        // Page 0 empties the list; each later page appends to it.
        if (page == 0) {
            myStatistics = new ArrayList<>();
        }
        ParseQuery<ParseObject> query = pageOf("smartQoE_DATA_stats", page);
        // Always uses this container's own device id, unlike the map loader, which takes one as a
        // parameter.
        query.whereEqualTo("device_id", deviceId);
        try {
            List<ParseObject> rows = query.find();
            for (ParseObject row : rows) {
                // getData downloads each row's file synchronously before it is decompressed.
                myStatistics.add(unzip(row.getParseFile("gzData").getData()));
            }
            if (rows.size() == QUERY_LIMIT) {
                retrieveAndSetMyStatistics(page + 1);
            }
        } catch (ParseException | IOException e) {
            e.printStackTrace();
        }
    }

    private static String unzip(byte[] data) throws IOException {
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read gives -1 at the end of the stream; with a non-empty buffer it never returns 0, so n
        // > 0 stops exactly at the end.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The bytes are decoded with the platform's default charset.
        return out.toString();
    }

    public ArrayList<String> getMyStatistics() {
        return myStatistics;
    }

    /**
     * Each file is a header line "device - date - time - video number" and "label#value" lines;
     * the header without the device names the session.
     */
    public void formatMyStatistics(ArrayList<String> statistics) {
        HashMap<String, ArrayList<HashMap<String, String>>> formatted = new HashMap<>();
        for (String file : statistics) {
            // String.split drops trailing empty strings, so a final newline does not add a row.
            String[] lines = file.split("\n");
            ArrayList<HashMap<String, String>> rows = new ArrayList<>();
            // Starts at 1 because the first line is the header, which is used as the key.
            for (int i = 1; i < lines.length; i++) {
                // The limit of 2 splits only at the first '#', so "Video title#A # B#C" gives the
                // label "Video title" and the value "A # B#C".
                String[] parts = lines[i].split("#", 2);
                // Lines without a '#' are skipped.
                if (parts.length == 2) {
                    HashMap<String, String> row = new HashMap<>();
                    row.put("label", parts[0]);
                    row.put("value", parts[1]);
                    rows.add(row);
                }
            }
            // The key is everything after the first " - ", so "dev-1 - 2024-03-05 - 10:15:00 - 2"
            // becomes "2024-03-05 - 10:15:00 - 2". Two files with the same key keep only the later
            // one.
            formatted.put(lines[0].substring(lines[0].indexOf(" - ") + 3), rows);
        }
        // The map is built separately and assigned as a whole, so the old result stays readable
        // until the new one is finished.
        myFormattedStatistics = formatted;
    }

    public HashMap<String, ArrayList<HashMap<String, String>>> getMyFormattedStatistics() {
        return myFormattedStatistics;
    }
}
