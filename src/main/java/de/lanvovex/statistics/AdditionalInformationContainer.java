package de.lanvovex.statistics;

import android.content.Context;

import de.lanvovex.youtube.tools.YouTubeQuality;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the per-video extras as lists of semicolon-joined strings, so readers must split on ';' in
 * the same field order used when adding.
 */
public class AdditionalInformationContainer {

    private ArrayList<String> qualities;
    private ArrayList<String> cellids;
    private ArrayList<String> networks;
    private ArrayList<String> stalling;
    private ArrayList<String> players;
    private ArrayList<String> orientations;
    private HashMap<String, Long> video;
    private HashMap<String, Object> buffer;
    private ArrayList<String> pause;

    private String delay;

    private long init;

    private String title;
    private String duration;

    private String[] userEngagement;

    /**
     * Constructor of the Container
     *
     * @param context
     */
    public AdditionalInformationContainer(Context context) {

        // Every collection starts empty rather than null, so getters can be iterated before
        // anything was added.
        this.qualities = new ArrayList<>();
        this.cellids = new ArrayList<>();
        this.networks = new ArrayList<>();
        this.stalling = new ArrayList<>();
        this.players = new ArrayList<>();
        this.orientations = new ArrayList<>();
        this.video = new HashMap<>();
        this.buffer = new HashMap<>();
        this.pause = new ArrayList<>();
        this.delay = "";

        // -1 marks that no init value has been set yet.
        this.init = -1;
        this.title = "";
        this.duration = "";

        // Stays null until setUserEngagement is called, so callers of getUserEngagement must check
        // for null.
        this.userEngagement = null;

    }

    /**
     * This method adds a new Quality to the list
     *
     * @param quality
     * @param delta
     * @param timestamp
     */
    public void addQuality(YouTubeQuality quality, long delta, long timestamp) {
        // Record format is quality;delta;timestamp, using the quality's toString form. Duplicates
        // are kept, one record per call.
        this.qualities.add(quality + ";" + delta + ";" + timestamp);
    }

    /**
     * Returns the list of quality switches
     *
     * @return
     */
    public ArrayList<String> getQuality() {
        return this.qualities;
    }

    /**
     * This method adds a new Cellid to the list
     *
     * @param cellid
     * @param delta
     * @param timestamp
     */
    public void addCellID(String cellid, long delta, long timestamp) {
        this.cellids.add(cellid + ";" + delta + ";" + timestamp);
    }

    /**
     * Returns the list of cell id changes
     *
     * @return
     */
    public ArrayList<String> getCellids() {
        return this.cellids;
    }

    /**
     * This method adds a new Player to the list
     *
     * @param percent
     * @param player_state
     * @param progress
     * @param delta
     * @param timestamp
     */
    public void addPlayerSwitches(String percent, String player_state, String progress, long delta, long timestamp) {
        // Five fields per record: percent;player_state;progress;delta;timestamp.
        this.players.add(percent + ";" + player_state + ";" + progress + ";" + delta + ";" + timestamp);
    }

    /**
     * Returns the list of all player views
     *
     * @return
     */
    public ArrayList<String> getPlayers() {
        return this.players;
    }

    /**
     * This method adds a new orientation to the list
     *
     * @param orientation
     * @param delta
     * @param timestamp
     */
    public void addOrientation(String orientation, long delta, long timestamp) {
        this.orientations.add(orientation + ";" + delta + ";" + timestamp);
    }

    /**
     * Returns the list of orientations
     *
     * @return
     */
    public ArrayList<String> getOrientations() {
        return this.orientations;
    }

    /**
     * This method adds a new network to the list
     *
     * @param network
     * @param delta
     * @param timestamp
     */
    public void addNetwork(String network, long delta, long timestamp) {
        this.networks.add(network + ";" + delta + ";" + timestamp);
    }

    /**
     * Returns the list of networks
     *
     * @return
     */
    public ArrayList<String> getNetworks() {
        return this.networks;
    }

    /**
     * This method adds a new stalling event to the list
     *
     * @param position
     * @param delta
     * @param timestamp
     * @param duration
     */
    public void addStalling(double position, long delta, long timestamp, double duration) {
        // The order here differs from the other lists: position;delta;timestamp;duration. A double
        // position prints with a decimal, such as 12.5;300;1000;0.8.
        this.stalling.add(position + ";" + delta + ";" + timestamp + ";" + duration);
    }

    /**
     * Returns the list of stallings
     *
     * @return
     */
    public ArrayList<String> getStalling() {
        return this.stalling;
    }

    /**
     * Adding the timestamps of the first and last timestamps in the log file
     *
     * @param firstTime
     * @param lastTime
     */
    public void addLog(long firstTime, long lastTime) {
        // Calling this again overwrites the earlier pair, because the map holds one value per key.
        video.put("logstart", firstTime);
        video.put("logend", lastTime);
    }

    /**
     * Adding the timestamps of the start of the video
     *
     * @param startTime
     */
    public void addVideoStart(long startTime) {
        video.put("start", startTime);
    }

    /**
     * Adding the timestamps of the end of the video
     *
     * @param endTime
     */
    public void addVideoEnd(long endTime) {
        video.put("end", endTime);
    }

    /**
     * Returns the start and end timestamps of the log and the video
     *
     * @return
     */
    public HashMap<String, Long> getVideo() {
        return this.video;
    }

    /**
     * Adding the buffer information
     *
     * @param bufferMax
     * @param bufferMaxTime
     * @param bufferAvg
     */
    public void addBufferInfo(double bufferMax, long bufferMaxTime, double bufferAvg) {
        // Values are boxed as Double or Long, so readers must cast by key.
        this.buffer.put("max", bufferMax);
        this.buffer.put("avg", bufferAvg);
        this.buffer.put("max_stamp", bufferMaxTime);
    }

    /**
     * Returns the buffer information
     *
     * @return
     */
    public HashMap<String, Object> getBufferInfo() {
        return this.buffer;
    }

    /**
     * Adding a pause event
     *
     * @param start
     * @param end
     * @param duration
     */
    public void addPause(long start, long end, double duration) {
        // Record format is start;end;duration.
        this.pause.add(start + ";" + end + ";" + duration);
    }

    /**
     * Returns all pauses
     *
     * @return
     */
    public ArrayList<String> getPauses() {
        return this.pause;
    }

    /**
     * Stores the initial delay together with the position
     *
     * @param delay
     * @param timestamp
     * @param position
     */
    public void addDelay(double delay, long timestamp, long position) {
        // The timestamp argument is not stored. Only delay;position is kept, such as 1.5;0, and
        // each call replaces the previous value.
        this.delay = delay + ";" + position;
    }

    /**
     * Returns the initial delay and the position
     *
     * @return
     */
    public String getDelay() {
        return this.delay;
    }

    /**
     * This method sets the init value
     *
     * @param init
     */
    public void setInit(long init) {
        this.init = init;
    }

    /**
     * This method returns the init value
     */
    public long getInit() {
        return this.init;
    }

    /**
     * This method writes the video title into a class variable
     *
     * @param videoTitle
     */
    public void setTitle(String videoTitle) {
        this.title = videoTitle;
    }

    /**
     * This method gives back the video title
     *
     * @return
     */
    public String getTitle() {
        // An empty title is reported as "Unknown". A null title would throw here.
        if (this.title.length() == 0) {
            return "Unknown";
        }
        return this.title;
    }

    /**
     * This method writes the video duration into a class variable
     *
     * @param videoDuration
     */
    public void setDuration(String videoDuration) {
        this.duration = videoDuration;
    }

    /**
     * This method gives back the video duration
     *
     * @return
     */
    public String getDuration() {
        return this.duration;
    }

    /**
     * This method sets the user engagement array
     *
     * @param userEngagement
     */
    public void setUserEngagement(String[] userEngagement) {
        this.userEngagement = userEngagement;
    }

    /**
     * This method returns the user engagement
     *
     * @return
     */
    public String[] getUserEngagement() {
        return this.userEngagement;
    }


}
