/*
 * Holds in memory the recorded statistics for all videos as one object shared across the process.
 * Data arrives through the add methods, either as flat lists or as maps keyed by video id, and is
 * read back through getters that return the live collections. StatisticsActivity reads the id
 * list, hashEvents and hashStats from it, and edits the stats objects it gets.
 */
package de.lanvovex.statistics;

import android.content.Context;

import de.lanvovex.youtube.tools.InformationContainerYouTube;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;
import de.lanvovex.youtube.tools.InformationContainerYouTubeStatistics;

import java.util.ArrayList;
import java.util.HashMap;

public class StatisticsInformationContainer {

    /**
     * Created on the first call to getInstance and then kept for the rest of the process.
     */
    private static StatisticsInformationContainer instance;

    private ArrayList<InformationContainerYouTube> infos;
    private ArrayList<InformationContainerYouTubeEvent> events;
    private ArrayList<InformationContainerYouTubeStatistics> stats;

    private HashMap<String, ArrayList<InformationContainerYouTube>> hashInfos;
    private HashMap<String, ArrayList<InformationContainerYouTubeEvent>> hashEvents;
    private HashMap<String, ArrayList<InformationContainerYouTubeStatistics>> hashStats;

    private ArrayList<String> ytids;

    private HashMap<String, AdditionalInformationContainer> additionalInformation;

    /**
     * Returns the single instance of the container
     *
     * @return
     */
    public static StatisticsInformationContainer getInstance(Context context) {

        // The context is used only when the instance is first created. Later calls return the same
        // object whatever context they pass.
        if (instance == null) {
            instance = new StatisticsInformationContainer(context);
        }

        return instance;
    }

    private StatisticsInformationContainer(Context context) {
        this.infos = new ArrayList<>();
        this.events = new ArrayList<>();
        this.stats = new ArrayList<>();
        this.hashInfos = new HashMap<>();
        this.hashEvents = new HashMap<>();
        this.hashStats = new HashMap<>();
        this.ytids = new ArrayList<>();
        this.additionalInformation = new HashMap<>();
    }

    public HashMap<String, ArrayList<InformationContainerYouTube>> getHashInfos() {
        return this.hashInfos;
    }

    public HashMap<String, ArrayList<InformationContainerYouTubeEvent>> getHashEvents() {
        return this.hashEvents;
    }

    public HashMap<String, ArrayList<InformationContainerYouTubeStatistics>> getHashStats() {
        return this.hashStats;
    }

    public void addHashInfos(HashMap<String, ArrayList<InformationContainerYouTube>> infos) {
        // putAll replaces the list for any id that is already present rather than merging with it.
        // The same holds for the two methods that follow.
        this.hashInfos.putAll(infos);
    }

    public void addHashEvents(HashMap<String, ArrayList<InformationContainerYouTubeEvent>> events) {
        this.hashEvents.putAll(events);
    }

    public void addHashStats(HashMap<String, ArrayList<InformationContainerYouTubeStatistics>> stats) {
        this.hashStats.putAll(stats);
    }

    public ArrayList<InformationContainerYouTube> getYoutubeInfos() {
        return this.infos;
    }

    public void addYoutubeInfos(ArrayList<InformationContainerYouTube> infos) {
        // Lists are appended to, so adding the same items twice keeps duplicates.
        this.infos.addAll(infos);
    }

    public ArrayList<InformationContainerYouTubeEvent> getYoutubeEvents() {
        return this.events;
    }

    public void addYoutubeEvents(ArrayList<InformationContainerYouTubeEvent> events) {
        this.events.addAll(events);
    }

    public ArrayList<InformationContainerYouTubeStatistics> getYoutubeStats() {
        return this.stats;
    }

    public void addYoutubeStats(ArrayList<InformationContainerYouTubeStatistics> stats) {
        this.stats.addAll(stats);
    }

    public ArrayList<String> getYoutubeIds() {
        // The returned list is live. StatisticsActivity closes when it is empty and builds its
        // spinner from it, and each id must contain '#' followed by an epoch-millisecond
        // timestamp.
        return this.ytids;
    }

    public void addYoutubeIds(ArrayList<String> ytids) {
        this.ytids.addAll(ytids);
    }

    public HashMap<String, AdditionalInformationContainer> getAdditionalInformation() {
        return this.additionalInformation;
    }

    public void addAdditionalInformation(HashMap<String, AdditionalInformationContainer> additionalInformation) {
        this.additionalInformation.putAll(additionalInformation);
    }

}
