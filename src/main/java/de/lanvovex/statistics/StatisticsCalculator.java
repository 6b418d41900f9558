package de.lanvovex.statistics;

import android.content.Context;
import android.util.Log;

import de.lanvovex.InformationContainer;
import de.lanvovex.R;
import de.lanvovex.youtube.WebAppInterface;
import de.lanvovex.youtube.tools.InformationContainerYouTube;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;
import de.lanvovex.youtube.tools.InformationContainerYouTubeStatistics;
import de.lanvovex.youtube.tools.YouTubeQuality;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * This class is responsible for processing the log and calculating all statistics. (Separating videos, cleaning log from useless information, hidden advertisements, cleaning information, calculating)
 *
 */
public class StatisticsCalculator {

    private Context context;

    private ArrayList<InformationContainerYouTube> infos;
    private HashMap<String, ArrayList<InformationContainerYouTube>> hashInfos;
    private ArrayList<InformationContainerYouTubeEvent> events;
    private HashMap<String, ArrayList<InformationContainerYouTubeEvent>> hashEvents;
    private HashMap<String, ArrayList<InformationContainerYouTubeStatistics>> hashStats;
    private HashMap<String, AdditionalInformationContainer> additionalInformation;
    private ArrayList<String> ytidList;
    private AdditionalInformationContainer additionalContainer;

    /**
     * Constructor only needed to access some string resources.
     * @param context
     */
    public StatisticsCalculator(Context context){
        this.context = context;
    }

    /**
     * This class responsible for processing the log and calculating all statistics.
     * @param context Context, only needed to access some string resources.
     * @param infoHigh the log file to process (InformationContainerYouTube objects) (YouTube statistics tool data) (high frequency logging)
     * @param infoLow the log file to process (InformationContainerYouTubeEvent objects) (YouTube statistics tool data) (low frequency logging)
     */
    public StatisticsCalculator(Context context, ArrayList<InformationContainerYouTube> infoHigh, ArrayList<InformationContainerYouTubeEvent> infoLow){
        this.context = context;
        this.infos = infoHigh;
        this.events = infoLow;
        this.hashInfos = new HashMap<>();
        this.hashEvents = new HashMap<>();
        this.hashStats = new HashMap<>();
        this.additionalInformation = new HashMap<>();
    }

    /**
     * This method processes the log file and calculates the statistics.
     */
    public void computeStatistics(){
        //STEP 1: Separate videos
        this.separateVideos();
        //STEP 2: Delete videos with less than 10 datasets (could not be real youtube videos)
        this.deleteUselessVideos();
        //STEP 3: Clean log
        this.cleanLog();
        //STEP 4: Delete videos with less than 10 datasets (could not be real youtube videos)
        this.deleteUselessVideos();
        //STEP 5: Sort events for each video by time
        Iterator iter = ytidList.iterator();
        while(iter.hasNext()){
            String ytid = (String) iter.next();
            ArrayList<InformationContainerYouTubeEvent> video = hashEvents.get(ytid);
            Collections.sort(video, new Comparator<InformationContainerYouTubeEvent>() {
                @Override
                public int compare(final InformationContainerYouTubeEvent object1, final InformationContainerYouTubeEvent object2) {
                    return Long.compare(object1.getTimestamp(), object2.getTimestamp());
                }
            });
        }

        //STEP 6: Start computing
        InformationContainer info = InformationContainer.getInstance(this.context);
        //Set up decimal formatter
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
        //set formatting (2 decimals) and set separator (dot instead of comma)
        dfs.setDecimalSeparator('.');
        dfs.setGroupingSeparator('.');
        DecimalFormat newFormat = new DecimalFormat("#0.00", dfs);
        //iterate over all YouTube ids
        iter = ytidList.iterator();
        while(iter.hasNext()){
            String ytid = (String) iter.next();
            //create new information container
            this.additionalContainer = new AdditionalInformationContainer(context);

            //get sorted array of single events and infos
            ArrayList<InformationContainerYouTubeStatistics> stats = new ArrayList<>();
            ArrayList<InformationContainerYouTube> currentInfo = hashInfos.get(ytid);
            ArrayList<InformationContainerYouTubeEvent> currentEvents = hashEvents.get(ytid);
            //YouTube id
            String currentYTID = ytid.split("#")[0];

            //get date and time of the first log entry
            Calendar cal1 = Calendar.getInstance();
            // The first info timestamp of the cleaned log gives the date and time shown for the
            // attempt. This needs a non-empty info list.
            cal1.setTimeInMillis(currentInfo.get(0).getTimestamp());
            Date date = cal1.getTime();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String dateText = simpleDateFormat.format(date);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
            String timeText = timeFormat.format(date);
            //add date to statistics (-1)
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.date), dateText, -1));
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.statistictime), timeText, -1));
            //add device id statistic (0)
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.deviceID), info.getDeviceId(), 0));
            //add mobile operator (1)
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.mobileOperator), info.getMobileOperator(), 1));
            //add country (1)
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.country), info.getCountryCode(), 1));
            //add number of network switches (1)
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.networkSwitches), String.valueOf(getNetworkSwitches(currentEvents)), 1));
            //add time per network (1)
            HashMap<String, Double> nets = getNetworks(currentInfo, currentEvents);
            for(String key : nets.keySet()){
                // Map keys have the form "Network:<value>", so index 1 after splitting on ':' is
                // the value; a value that itself holds ':' is cut short here.
                stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.network)+":"+key.split(":")[1], newFormat.format(nets.get(key)), 1));
            }
            //add screen size statistic (2)
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.screenSize), info.getScreenSize(), 2));
            //add screen density statistic (2)
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.screenDensity), info.getScreenDensity(), 2));
            //add number of screen orientation changes (2)
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.orientationChanges), String.valueOf(getScreenOrientationSwitches(currentEvents)), 2));
            //add time per screen orientation (2)
            HashMap<String, Double> orientations = getScreenOrientations(currentInfo, currentEvents);
            for(String key : orientations.keySet()){
                stats.add(new InformationContainerYouTubeStatistics(context.getString(R.string.orientation)+":"+key.split(":")[1], newFormat.format(orientations.get(key)), 2));
            }
            //add number of player size and mode changes (3)
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.playerResizes), String.valueOf(getPlayerSizeAndModeSwitches(currentEvents)), 3));
            //add time per player mode and player size (3)
            HashMap<String, Double> sizesModes = getPlayerSizesAndModes(currentInfo, currentEvents);
            for(String key : sizesModes.keySet()){
                stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.size)+":"+key.split(":")[1], newFormat.format(sizesModes.get(key)), 3));
            }
            //add number of Cell ID changes (4)
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.handovers), String.valueOf(getCellIDSwitches(currentEvents)), 4));
            //add time per cell id (4)
            HashMap<String, Double> cids = getCellIDs(currentInfo, currentEvents);
            for(String key : cids.keySet()){
                stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.cellID)+":"+key.split(":")[1], newFormat.format(cids.get(key)), 4));
            }
            //add YouTube id statistic (5)
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.videoID), currentYTID, 5));
            //add title statistic (5)
            String title = getTitle(currentEvents);
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.titleOfVideo), title, 5));
            //add logtime statistic (5)
            String logtime = newFormat.format(getLogtime(currentInfo, currentEvents)/1000.0);
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.videoLogTime), logtime, 5));
            //add length statistic (5)
            String duration = newFormat.format(getDuration(currentEvents));
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.lengthOfVideo), duration, 5));
            //add user engagement (5)
            String[] userEngagementArray = getUserEngagement(currentInfo, currentEvents);
            // Element 0 is the watch time in seconds and element 1 is the whole percentage, for
            // example "90.00 / 75%".
            String userEngagement = newFormat.format(Double.valueOf(userEngagementArray[0])) + " / " + userEngagementArray[1] + "%";
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.userEngagement), userEngagement, 5));

            //add advertisement statistic (6)
            if(getAdvertisement(currentEvents) != -1.0){
                stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.advertisement), newFormat.format(getAdvertisement(currentEvents)), 6));
            }
            //add time to first frame statistic (6)
            String delay = newFormat.format(getInitialDelay(currentInfo, currentEvents)/1000.0);
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.initialDelay), delay, 6));

            //add time per quality (7)
            HashMap<String, Double> qualities = getQualityInformation(currentInfo, currentEvents);
            ArrayList<String> qstring = new ArrayList<>();
            for(String key : qualities.keySet()){
                // The quality times are in milliseconds. Qualities with no time, or negative time,
                // are left out.
                double number = qualities.get(key) / 1000.0;
                if(number > 0) {
                    qstring.add(key + ";" + newFormat.format(number));
                }
            }
            //add number of quality switches (7)
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.qualitySwitches), String.valueOf(getNumberOfQualitySwitches(currentEvents)), 7));
            for(String q : qstring){
                stats.add(new InformationContainerYouTubeStatistics(q.split(";")[0], q.split(";")[1], 7));
            }

            //add stalling information (8)
            HashMap<String, String> stallingInformation = getStallingInformation(currentInfo, currentEvents);

            //add number of stalling events (8)
            String stallingNumber = stallingInformation.get("number");
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.stallingEvents),stallingNumber, 8));

            //add stalling length statistic (8)
            String stalling = newFormat.format(Double.valueOf(stallingInformation.get("length"))/1000.0);
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.totalStallingLength), stalling, 8));

            //add stalling length (avg) statistic (8)
            String avgStalling = newFormat.format(Double.valueOf(stallingInformation.get("avg"))/1000.0);
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.averageStallingLength), avgStalling, 8));

            //add stalling length (max) statistic (8)
            String maxStalling = newFormat.format(Double.valueOf(stallingInformation.get("max"))/1000.0);
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.maximalStallingLength), maxStalling, 8));

            //add buffer level statistic (9)
            HashMap<String, Double> bufferInformation = getBufferInformation(currentInfo);
            //add avg buffer level (9)
            String bufferAvg = newFormat.format(bufferInformation.get("bufferAvg"));
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.averageBufferLevel), bufferAvg, 9));
            //add max buffer level (9)
            String bufferMax = newFormat.format(bufferInformation.get("bufferMax"));
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.maximalBufferLevel), bufferMax, 9));

            //add pause events statistic (10)
            int pausers = getPauseEvents(currentInfo, currentEvents);
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.pauseEvents), String.valueOf(pausers), 10));

            //add rating statistics (11)
            String likingRating = getLikeRating(currentEvents);
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.likingRating), likingRating, 11));
            String qualityRating = getQualityRating(currentEvents);
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.qualityRating), qualityRating, 11));
            String streamingRating = getStreamingRating(currentEvents);
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.streamingRating), streamingRating, 11));
            String acceptabilityRating = getAcceptabilityRating(currentEvents);
            stats.add(new InformationContainerYouTubeStatistics(this.context.getString(R.string.acceptabilityRating), acceptabilityRating, 11));

            //save statistics
            this.additionalInformation.put(ytid, this.additionalContainer);
            this.hashStats.put(ytid, stats);
        }

    }

    /**
     * This method separates the video viewing process to single viewing attempts.
     * Every 'ytid' event starts a new attempt.
     */
    public void separateVideos(){
        //sort all events by timestamp
        Collections.sort(events, new Comparator<InformationContainerYouTubeEvent>() {
            @Override
            public int compare(final InformationContainerYouTubeEvent object1, final InformationContainerYouTubeEvent object2) {
                return Long.compare(object1.getTimestamp(), object2.getTimestamp());
            }
        });
        //Initialize some variables for processing
        ArrayList<InformationContainerYouTubeEvent>  currentEvents = null;
        InformationContainerYouTubeEvent clickEvent = null;
        InformationContainerYouTubeEvent ytloadingtime = null;
        long start = 0;
        long end = 0;
        String ytid = null;
        String lastytid = null;
        ytidList = new ArrayList<>();
        //IterateOver all events
        Iterator iter = events.iterator();
        while(iter.hasNext()){
            InformationContainerYouTubeEvent current = (InformationContainerYouTubeEvent) iter.next();
            //check if current event is 'linkclick' event and set clickEvent
            if(current.getEvent().startsWith("linkclick")){
                Log.i("[LanvoVex]", "separate videos linkclick: "+current);
                clickEvent = current;
            }
            //check if current event is 'youtubeloadingtime' event and set ytloadingtime
            if(current.getEvent().startsWith("youtubeloadingtime")){
                Log.i("[LanvoVex]", "separate videos youtubeloadingtime: "+current);
                ytloadingtime = current;
            }
            //check if current event is 'ytid' event
            if(current.getEvent().startsWith("ytid")){
                Log.i("[LanvoVex]", "separate videos ytid: "+current);
                //if yes, end previous video
                if(currentEvents != null && ytid != null){
                    //add 'linkclick' statistic
                    if(clickEvent != null){
                        currentEvents.add(clickEvent);
                        clickEvent = null;
                    }
                    //add 'youtubeloadingtime' statistic
                    if(ytloadingtime != null){
                        currentEvents.add(ytloadingtime);
                        ytloadingtime = null;
                    }
                    //save statistics
                    hashEvents.put(ytid, currentEvents);
                    end = current.getTimestamp();
                    //add corresponding information containers
                    ArrayList<InformationContainerYouTube> finalInfos = new ArrayList<>();
                    Iterator iter2 = infos.iterator();
                    while(iter2.hasNext()){
                        InformationContainerYouTube temp = (InformationContainerYouTube) iter2.next();
                        // An attempt owns the high-frequency infos from its own 'ytid' event up
                        // to, but not including, the next 'ytid' event.
                        if(temp.getTimestamp() >= start && temp.getTimestamp() < end){
                            finalInfos.add(temp);
                        }
                    }
                    if(lastytid != null) {
                        hashInfos.put(ytid, finalInfos);
                    }
                }
                //save old YouTube Id for end datum
                start = current.getTimestamp();
                // The part after the first ':' of a "ytid:<id>" event is the id; an event without
                // ':' would throw here.
                lastytid = current.getEvent().split(":")[1];
                currentEvents = new ArrayList<>();
                //set up new YouTube Id
                Calendar cal1 = Calendar.getInstance();
                cal1.setTimeInMillis(start);
                // The start timestamp is added to the id so that watching the same video twice
                // gives two separate keys in hashEvents, hashInfos and hashStats.
                ytid = lastytid+"#"+cal1.getTimeInMillis();
                //save YouTube Id
                ytidList.add(ytid);
            }
            //add current event to arrayList
            //(only after the first 'ytid' event)
            if(currentEvents != null){
                // Events logged before the first 'ytid' are never added to any attempt, apart from
                // a pending 'linkclick' or 'youtubeloadingtime' handed over when the next attempt
                // is closed.
                currentEvents.add(current);
            }
        }
        //check if there where 'linkclick' event
        if(clickEvent != null && currentEvents != null){
            currentEvents.add(clickEvent);
        }
        //check if there where 'youtubeloadingtime' event
        if(ytloadingtime != null && currentEvents != null){
            currentEvents.add(ytloadingtime);
        }
        //save statistics
        hashEvents.put(ytid, currentEvents);
        // The last attempt has no following 'ytid' event, so it runs to the last info timestamp,
        // and this time the end is inclusive (<=).
        if(infos.size() >0)
            end = infos.get(infos.size()-1).getTimestamp();
        //same for infos
        ArrayList<InformationContainerYouTube> finalInfos = new ArrayList<>();
        Iterator iter2 = infos.iterator();
        while(iter2.hasNext()){
            InformationContainerYouTube temp = (InformationContainerYouTube) iter2.next();
            // With an empty info list, end stays at the last closing timestamp or 0, so this last
            // attempt may get no infos at all.
            if(temp.getTimestamp() >= start && temp.getTimestamp() <= end){
                finalInfos.add(temp);
            }
        }
        if(ytid != null){
            hashInfos.put(ytid, finalInfos);
        }
    }

    /**
     * This method deletes the (not real youtube) videos list from the overview, that do not have 10 video progress logs.
     */
    public void deleteUselessVideos(){
        //Iterate over all videos
        Iterator iter = ytidList.iterator();
        while(iter.hasNext()){
            String id = (String) iter.next();
            // The list is changed through the iterator, so ytidList stays the same as the keys
            // still present in hashInfos and hashEvents. Fewer than 10 progress logs marks an
            // attempt as not a real video.
            if(hashInfos.get(id).size() < 10){
                //remove videos from hash maps and array list.
                hashInfos.remove(id);
                hashEvents.remove(id);
                iter.remove();
            }
        }
    }

    /**
     * This method cleans the video log from useless information:
     *      1. last progress log without playing time
     *      2. more than one iteration of video per video (hidden advertisement)
     *      3. jumps in the playing time
     *      4. information after finished or aborted video
     *      5. player size events with too few digits
     *      6. duplicate statistics
     *      7. dialog events carried over to the following video
     */
    public void cleanLog(){

        //CHECK IF VIDEO PLAYED

        //STEP 1: remove last info of every video if it has no 'playing' time
        Iterator iter = ytidList.iterator();
        //iterate over all videos
        while(iter.hasNext()){
            String ytid = (String) iter.next();
            ArrayList<InformationContainerYouTube> currentInfos = hashInfos.get(ytid);
            // Attempts with fewer than 10 infos are already gone, so the list is not empty here. A
            // last sample still at 0 seconds of play time is treated as a sample taken after
            // playing stopped.
            if(currentInfos.get(currentInfos.size()-1).getCurrentTime() == 0){
                currentInfos.remove(currentInfos.get(currentInfos.size()-1));
            }
        }

        //CHECK FOR MORE THAN ONE ITERATION PER VIDEO

        //STEP 2: check every video for a jump of more than 2 seconds in currentTime after the video start.
        //1. If more than 10 measurements follow the jump, everything before it is treated
        //      as advertisement and advertisement events are added.
        //2. Otherwise the log is cut after the jump.

        iter = ytidList.iterator();
        ArrayList<InformationContainerYouTube> currentInfos = null;
        while(iter.hasNext()){
            String ytid = (String) iter.next();
            currentInfos = hashInfos.get(ytid);
            double maxCurrentTime = 0;
            //get start and high time
            long start = getVideoStart(currentInfos);
            // maxCurrentTime follows the play position as long as each sample stays within 2
            // seconds of the one before. The first larger jump ends the search.
            maxCurrentTime = currentInfos.get(0).getCurrentTime();
            int startAd = 0;
            int startVideo = 0;
            for(int i=0; i < currentInfos.size(); i++){
                //check for currentTime difference > 2sec
                if(!(Math.abs(currentInfos.get(i).getCurrentTime() - maxCurrentTime) > 2)){
                    maxCurrentTime = currentInfos.get(i).getCurrentTime();
                }else{
                    //possible start of second iteration
                    //ignore jumps not after the video start
                    if(!(currentInfos.get(i).getTimestamp() > start)){
                        continue;
                    }

                    //double check by checking the next 10 mesurements
                    if((currentInfos.size()-currentInfos.indexOf(currentInfos.get(i)))>10){
                        startAd = i;
                        startVideo = currentInfos.size();
                    }else{
                        startVideo = i+1;
                    }
                    break;
                }
            }

            if(startAd > 0 || startVideo > 0){
                if(startAd != 0){
                    //save first iteration (advertisement)
                    ArrayList<InformationContainerYouTube> firstIteration = new ArrayList<>(currentInfos.subList(0, startAd));
                    long advertisementStart = -1;
                    //get the start time of the hidden commercials
                    Iterator<InformationContainerYouTubeEvent> iteratorEvent = hashEvents.get(ytid).iterator();
                    while(iteratorEvent.hasNext()) {
                        InformationContainerYouTubeEvent current = iteratorEvent.next();
                        if(current.getEvent().startsWith("ytid")){
                            advertisementStart = current.getTimestamp();
                            break;
                        }
                    }
                    // The four synthetic events go in at positions 0..3. They are sorted by time
                    // again in computeStatistics step 5.
                    InformationContainerYouTubeEvent advertisementLoading = new InformationContainerYouTubeEvent(advertisementStart, "advertisement:loading");
                    hashEvents.get(ytid).add(0, advertisementLoading);
                    // This is worked out on the full list, before the advertisement part is cut
                    // off, so it is the start of the advertisement playback.
                    long videoStart = getVideoStart(currentInfos);
                    InformationContainerYouTubeEvent advertisementStarting = new InformationContainerYouTubeEvent(videoStart, "advertisement:starting");
                    hashEvents.get(ytid).add(1, advertisementStarting);

                    InformationContainerYouTubeEvent advertisementLength = new InformationContainerYouTubeEvent(videoStart, "advertisement:length:"+firstIteration.get(firstIteration.size()-1).getCurrentTime());
                    hashEvents.get(ytid).add(2, advertisementLength);
                    // The length is stored in seconds. getAdvertisement reads it back as the third
                    // ':' field, and getLogtime multiplies it by 1000.
                    double advertisementLogTime = Double.valueOf(firstIteration.get(firstIteration.size()-1).getTimestamp() - firstIteration.get(0).getTimestamp())/1000.0;
                    InformationContainerYouTubeEvent advertisementLog = new InformationContainerYouTubeEvent(videoStart, "advertisement:logtime:"+advertisementLogTime);
                    hashEvents.get(ytid).add(3, advertisementLog);

                    // Here startVideo equals the list size, so everything from the jump to the end
                    // is kept as the real video.
                    currentInfos = new ArrayList<>(currentInfos.subList(startAd, startVideo));
                    hashInfos.put(ytid, currentInfos);
                    continue;
                }
                //save second iteration
                currentInfos = new ArrayList<>(currentInfos.subList(startAd, startVideo));
                hashInfos.put(ytid, currentInfos);
            }
        }

        //STEP 3: cut the log before the first jump of more than 2 seconds in currentTime
        //        between two consecutive datasets.

        iter = ytidList.iterator();
        //iterate over all videos
        while(iter.hasNext()){
            String ytid = (String) iter.next();
            currentInfos = hashInfos.get(ytid);
            //interate over all measurements
            for(int i=0; i < currentInfos.size(); i++){
                //if currentTime of the next measurement differs by more than two seconds
                //cut array before that element
                if((i+1) < currentInfos.size()){
                    if(Math.abs(currentInfos.get(i+1).getCurrentTime() - currentInfos.get(i).getCurrentTime()) > 2){
                        // This keeps samples 0..i and drops everything from the first jump over 2
                        // seconds. indexOf returns the first equal element, so the cut uses the
                        // first matching position.
                        currentInfos = new ArrayList<>(currentInfos.subList(currentInfos.indexOf(currentInfos.get(0)), currentInfos.indexOf(currentInfos.get(i+1))));
                        //save to hashmap
                        hashInfos.put(ytid, currentInfos);
                        break;
                    }
                }
            }
        }

        //CHECK FOR CORRECT DATA BETWEEN VIDEO START AND END

        //STEP 4: look for video end at the latest 'videoend:finished' or 'videoend:aborted' event and check items in infos & events
        //1. Infos from the video end on are useless
        //2. Events outside of the video are only kept for some types
        //3. Quality events must be set to first info timestamp
        //4. Signal events must be set to first info timestamp
        HashMap<String, Long> infoEnd = new HashMap<>();

        iter = ytidList.iterator();
        //iterate over all videos
        while(iter.hasNext()){
            String ytid = (String) iter.next();
            currentInfos = hashInfos.get(ytid);
            // With no 'videoend:finished' or 'videoend:aborted' event, the end is the last info
            // timestamp. Otherwise the latest such event wins.
            long end = currentInfos.get(currentInfos.size()-1).getTimestamp();
            Iterator eventIterator = hashEvents.get(ytid).iterator();
            //iterate over all statistics
            while(eventIterator.hasNext()) {
                InformationContainerYouTubeEvent current = (InformationContainerYouTubeEvent) eventIterator.next();
                //get finished events end the correspoing to the viewing attempt
                if(current.getEvent().startsWith("videoend:finished") || current.getEvent().startsWith("videoend:aborted")){
                    end = current.getTimestamp();
                }
            }

            //save into hashmap for indication of useful statistics
            infoEnd.put(ytid, end);

            //interate over all information containers
            ArrayList<InformationContainerYouTube> keptInfos = new ArrayList<>();
            currentInfos = hashInfos.get(ytid);
            Iterator infoIterator = currentInfos.iterator();
            while(infoIterator.hasNext()) {
                InformationContainerYouTube current = (InformationContainerYouTube) infoIterator.next();
                //get only infos from before viewing attempt has ended
                if(current.getTimestamp() < end) {
                    keptInfos.add(current);
                }
            }
            hashInfos.put(ytid, keptInfos);
        }

        //iterate over all Events
        iter = ytidList.iterator();
        //iterate over all videos
        while(iter.hasNext()){
            String ytid = (String) iter.next();
            ArrayList<InformationContainerYouTubeEvent> keptEvents = hashEvents.get(ytid);
            ArrayList<InformationContainerYouTubeEvent> nowKeptEvents = new ArrayList<>();
            // An attempt left with no infos also loses all its events, because nowKeptEvents stays
            // empty.
            if(hashInfos.get(ytid).size() > 0){
                long videoStart = hashInfos.get(ytid).get(0).getTimestamp();
                //only keep information between videoStart and videoEnd
                long videoEnd = infoEnd.get(ytid);
                boolean advert = false;
                //iterate over all information packages
                Iterator eventIterator = keptEvents.iterator();
                while(eventIterator.hasNext()) {
                    InformationContainerYouTubeEvent current = (InformationContainerYouTubeEvent) eventIterator.next();
                    // The "ad" prefix also matches the synthetic "advertisement:*" events. They
                    // are kept with their own timestamps whatever the window, and they set the
                    // flag used for 'ytid' below.
                    if(current.getEvent().startsWith("ad")){
                        advert = true;
                        nowKeptEvents.add(current);
                    }
                    //get only events from times between the start and end of video
                    else if(current.getTimestamp() >= videoStart && current.getTimestamp() <= videoEnd) {
                        nowKeptEvents.add(current);
                    }
                    //get ytid and quality events from before viewing attempt has started
                    else if(current.getEvent().startsWith("ytid")) {
                        if(advert){
                            // When an advertisement came first, an early 'ytid' event is moved to
                            // the video start so it sorts with the real video.
                            current.setTimestamp(videoStart);
                        }
                        nowKeptEvents.add(current);
                    }
                    else if(current.getEvent().startsWith("quality")) {
                        // Quality events outside the window are moved to the video start whether
                        // they came before or after it, so the time per quality is counted from
                        // the start.
                        current.setTimestamp(videoStart);
                        nowKeptEvents.add(current);
                    }
                    else if(current.getEvent().startsWith("userclick")) {
                        nowKeptEvents.add(current);
                    }
                    else if(current.getEvent().startsWith("linkclick")) {
                        nowKeptEvents.add(current);
                    }
                    else if(current.getEvent().startsWith("youtube")) {
                        nowKeptEvents.add(current);
                    }
                    else if(current.getEvent().startsWith("dialog")) {
                        nowKeptEvents.add(current);
                    }
                    else if(current.getEvent().startsWith("videoend")) {
                        nowKeptEvents.add(current);
                    }
                    else if(current.getEvent().startsWith("rating")) {
                        nowKeptEvents.add(current);
                    }
                    else if(current.getEvent().startsWith("title")) {
                        nowKeptEvents.add(current);
                    }
                    //EVENTS FROM BEFORE VIEWING ATTEMPT
                    else if(current.getEvent().startsWith("signal") && current.getTimestamp() <= videoEnd) {
                        current.setTimestamp(videoStart);
                        nowKeptEvents.add(current);
                    }
                    else if(current.getEvent().startsWith("screen") && current.getTimestamp() <= videoEnd) {
                        current.setTimestamp(videoStart);
                        nowKeptEvents.add(current);
                    }
                    else if(current.getEvent().startsWith("network") && current.getTimestamp() <= videoEnd) {
                        current.setTimestamp(videoStart);
                        nowKeptEvents.add(current);
                    }
                    else if(current.getEvent().startsWith("ssid") && current.getTimestamp() <= videoEnd) {
                        current.setTimestamp(videoStart);
                        nowKeptEvents.add(current);
                    }
                    else if(current.getEvent().startsWith("bssid") && current.getTimestamp() <= videoEnd) {
                        current.setTimestamp(videoStart);
                        nowKeptEvents.add(current);
                    }
                    else if(current.getEvent().startsWith("rssi") && current.getTimestamp() <= videoEnd) {
                        current.setTimestamp(videoStart);
                        nowKeptEvents.add(current);
                    }
                    else if(current.getEvent().startsWith("cellid") && current.getTimestamp() <= videoEnd) {
                        current.setTimestamp(videoStart);
                        nowKeptEvents.add(current);
                    }
                    else if(current.getEvent().startsWith("location") && current.getTimestamp() <= videoEnd) {
                        current.setTimestamp(videoStart);
                        nowKeptEvents.add(current);
                    }
                    else if(current.getEvent().startsWith("volume") && current.getTimestamp() <= videoEnd) {
                        current.setTimestamp(videoStart);
                        nowKeptEvents.add(current);
                    }
                    else if(current.getEvent().startsWith("playermode") && current.getTimestamp() <= videoEnd) {
                        current.setTimestamp(videoStart);
                        nowKeptEvents.add(current);
                    }
                    else if(current.getEvent().startsWith("player") && current.getTimestamp() <= videoEnd) {
                        current.setTimestamp(videoStart);
                        nowKeptEvents.add(current);
                    }
                }
            }
            //save into hashmap
            hashEvents.put(ytid, nowKeptEvents);
        }

        //CHECK FOR ADDITIONAL CLEANING

        //STEP 5: if player width or height has less than 3 digits it is useless
        iter = ytidList.iterator();
        //iterate over all videos
        while(iter.hasNext()){
            String ytid = (String) iter.next();
            Iterator<InformationContainerYouTubeEvent> iterator = hashEvents.get(ytid).iterator();
            while(iterator.hasNext()) {
                InformationContainerYouTubeEvent current = iterator.next();
                if(current.getEvent().startsWith("player:")){
                    // The expected form is "player:<width>x<height>"; an event without 'x' would
                    // throw on index 1. A width or height with fewer than 3 digits, for example
                    // "player:99x640", is removed.
                    String width = current.getEvent().split(":")[1].split("x")[0];
                    System.out.println("[LanvoVex] WIDTH: " + width);
                    String height = current.getEvent().split(":")[1].split("x")[1];
                    System.out.println("[LanvoVex] HEIGHT: " + height);
                    if(width.length() < 3 || height.length() < 3) {
                        //remove
                        iterator.remove();
                    }
                }
            }
        }

        //STEP 6: remove duplicate events
        iter = ytidList.iterator();
        //iterate over all videos
        while(iter.hasNext()){
            String ytid = (String) iter.next();
            Iterator<InformationContainerYouTubeEvent> iterator = hashEvents.get(ytid).iterator();
            // Only identical events that directly follow each other are removed. The empty start
            // value matches no non-empty event.
            String lastEvent = "";
            while(iterator.hasNext()) {
                InformationContainerYouTubeEvent current = iterator.next();
                if(current.getEvent().equals(lastEvent)){
                    //remove
                    iterator.remove();
                }else{
                    lastEvent = current.getEvent();
                }
            }
        }

        //STEP 7: after a 'videoend:change' event, add the last dialog events to the start of the next video
        iter = ytidList.iterator();
        //initalize some variables
        InformationContainerYouTubeEvent clickEvent = null;
        // These variables stay set across videos, so the latest dialog pair seen so far is the one
        // copied in.
        InformationContainerYouTubeEvent finishEvent = null;
        boolean finished = false;
        //iterate over all videos
        while(iter.hasNext()){
            String ytid = (String) iter.next();
            ArrayList<InformationContainerYouTubeEvent> currentEvents = hashEvents.get(ytid);
            // After a 'videoend:change', the dialog events go in at the front of the next video in
            // ytidList order. They are the same objects, so one event can end up in two lists.
            if(finished && clickEvent != null && finishEvent != null){
                currentEvents.add(0, clickEvent);
                currentEvents.add(1, finishEvent);
                finished = false;
            }
            for(InformationContainerYouTubeEvent current : currentEvents){
                //check if current event is 'dialog:show' event and set clickEvent
                if(current.getEvent().equals("dialog:show")){
                    clickEvent = current;
                }
                //check if current event is 'dialog:finished' event and set finishEvent
                else if(current.getEvent().equals("dialog:finished")){
                    finishEvent = current;
                }
                //check if current event is 'videoend:change' event
                else if(current.getEvent().equals("videoend:change")){
                    finished = true;
                }
            }
        }
    }

    /**
     * This method analyzes the value of the rating statistic 'like' and returns the value.
     * @param events
     * @return rating, "0" if there is none
     */
    private String getLikeRating(ArrayList<InformationContainerYouTubeEvent> events){
        Iterator iter = events.iterator();
        String rating = "0";
        while(iter.hasNext()){
            InformationContainerYouTubeEvent current = (InformationContainerYouTubeEvent) iter.next();
            // If several rating events appear, the last one wins.
            if(current.getEvent().startsWith("ratinglike")){
                rating = current.getEvent().split(":")[1];
            }
        }
        return rating;
    }

    /**
     * This method analyzes the value of the rating statistic 'quality' and returns the value.
     * @param events
     * @return rating, "0" if there is none
     */
    private String getQualityRating(ArrayList<InformationContainerYouTubeEvent> events){
        Iterator iter = events.iterator();
        String rating = "0";
        while(iter.hasNext()){
            InformationContainerYouTubeEvent current = (InformationContainerYouTubeEvent) iter.next();
            if(current.getEvent().startsWith("ratingquality")){
                rating = current.getEvent().split(":")[1];
            }
        }
        return rating;
    }

    /**
     * This method analyzes the value of the rating statistic 'streaming' and returns the value.
     * @param events
     * @return rating, "0" if there is none
     */
    private String getStreamingRating(ArrayList<InformationContainerYouTubeEvent> events){
        Iterator iter = events.iterator();
        String rating = "0";
        while(iter.hasNext()){
            InformationContainerYouTubeEvent current = (InformationContainerYouTubeEvent) iter.next();
            if(current.getEvent().startsWith("ratingstreaming")){
                rating = current.getEvent().split(":")[1];
            }
        }
        return rating;
    }

    /**
     * This method analyzes the value of the rating statistic 'acceptability' and returns the value.
     * @param events
     * @return rating, "0" if there is none
     */
    private String getAcceptabilityRating(ArrayList<InformationContainerYouTubeEvent> events){
        Iterator iter = events.iterator();
        String rating = "0";
        while(iter.hasNext()){
            InformationContainerYouTubeEvent current = (InformationContainerYouTubeEvent) iter.next();
            if(current.getEvent().startsWith("ratingacceptability")){
                rating = current.getEvent().split(":")[1];
            }
        }
        return rating;
    }

    /**
     * This method analyzes the log and returns the stallning information (stalling number, stalling length (sum, avg, max))
     * @param videoIs
     * @param events packages
     * @return stalling information
     */
    public HashMap<String, String> getStallingInformation(ArrayList<InformationContainerYouTube> videoIs, ArrayList<InformationContainerYouTubeEvent> events){
        //check for stalling time as difference between logged time and real time
        HashMap<String, String> returner = new HashMap<>();
        // The timestamp of the first info is the reference point for stallingStart.
        double start = videoIs.get(0).getTimestamp();
        //first get all pause events
        HashMap<Long, Long> pauseEvents = new HashMap<Long, Long>();
        // The map is keyed by pause start and holds the pause end. A pause without a following
        // 'state:playing' runs to the last info timestamp.
        long startPause = -1;
        Iterator auxIter = events.iterator();
        while(auxIter.hasNext()) {
            InformationContainerYouTubeEvent current = (InformationContainerYouTubeEvent) auxIter.next();
            //if at least one time paused. get the time and fill hashmap
            if(current.getEvent().startsWith("state:paused")){
                startPause = current.getTimestamp();
            }
            //if at least one time continued. get the time and fill hashmap
            else if(startPause != -1 && current.getEvent().startsWith("state:playing")){
                long stopPause = current.getTimestamp();
                pauseEvents.put(startPause, stopPause);
                startPause = -1;
            }
        }
        //check if video ended without play event
        if(startPause != -1){
            long stopPause = videoIs.get(videoIs.size()-1).getTimestamp();
            pauseEvents.put(startPause, stopPause);
        }

        //initial timestamp and currentTime
        ArrayList<Double> realTimes = new ArrayList<Double>();
        ArrayList<Double> currentTimes = new ArrayList<Double>();
        ArrayList<InformationContainerYouTube> kept = new ArrayList<InformationContainerYouTube>();
        //now go over all datasets
        for(int i = 0; i < videoIs.size();) {
            long entry = 0;
            long exit = 0;
            // A pair of neighbouring samples counts only when the first one has play time, and
            // only when neither sample falls inside a pause.
            if(((i+1) < videoIs.size()) && videoIs.get(i).getCurrentTime() > 0){
                //get entry time
                entry = videoIs.get(i).getTimestamp();
                //get exist (entry+1) time
                exit = videoIs.get(i+1).getTimestamp();

                //check if pause was in between the log
                boolean pause = false;
                for(Long pauseStart : pauseEvents.keySet()) {
                    if(pauseStart <= videoIs.get(i).getTimestamp() && videoIs.get(i).getTimestamp() <= pauseEvents.get(pauseStart)){
                        pause = true;
                    }
                    if(pauseStart <= videoIs.get(i+1).getTimestamp() && videoIs.get(i+1).getTimestamp() <= pauseEvents.get(pauseStart)){
                        pause = true;
                    }
                }
                if(!pause) {
                    //get the difference of times
                    double real = Double.valueOf(exit-entry);
                    realTimes.add(real);
                    //check every second
                    double current = (videoIs.get(i+1).getCurrentTime()-videoIs.get(i).getCurrentTime())*1000.0;
                    currentTimes.add(current);
                    kept.add(videoIs.get(i));
                }
            }
            i = i+1;
        }

        int stallingEventCounter = 0;
        double stallingSum = 0;
        double stallingMax = 0;
        //start of the running stalling relative to the first log entry, -1 if no stalling is running
        double stallingStart = -1;
        //length of the running stalling
        double currentStalling = 0;
        long lastStart = -1;
        double lastCurrent = -1;
        //Now check for difference
        for(int i=0; i < realTimes.size(); i++){
            // A difference of exactly 500 ms neither starts nor ends a stalling.
            double difference = realTimes.get(i)-currentTimes.get(i);
            //stalling if difference is bigger than 500 ms to shrink measurement error
            if(difference > 500 && stallingStart == -1){
                //start new stalling
                stallingEventCounter = stallingEventCounter + 1;
                // Values are kept in milliseconds and relative to the first info.
                stallingStart = kept.get(i).getTimestamp() - start;
                lastStart = kept.get(i).getTimestamp();
                lastCurrent = kept.get(i).getCurrentTime();
                currentStalling = currentStalling + difference;
            } else if(difference > 500 && stallingStart != -1) {
                //now stalling, summarize
                currentStalling = currentStalling + difference;
            } else if(difference < 500 && stallingStart != -1) {
                //stalling stopped
                stallingSum = stallingSum + currentStalling;
                //add to infoContainer
                if(kept.get(i-1) != null && this.getAdditionalContainer() != null){
                    this.getAdditionalContainer().addStalling(currentStalling, lastStart, kept.get(i).getTimestamp(), lastCurrent);
                }
                if(currentStalling > stallingMax)
                    stallingMax = currentStalling;
                stallingStart = -1;
                currentStalling = 0;
            }
        }

        //if stalling was not finished set difference to end
        if(stallingStart != -1) {
            stallingSum = stallingSum + currentStalling;
            //get stalling time
            if(getAdditionalContainer() != null)
                this.getAdditionalContainer().addStalling(currentStalling, lastStart, videoIs.get(videoIs.size()-1).getTimestamp(), lastCurrent);
            if(currentStalling > stallingMax)
                stallingMax = currentStalling;
        }

        //add to return values
        double avg = 0;
        // With no stalling the average stays 0 instead of dividing by zero.
        if(stallingEventCounter > 0) {
            avg = stallingSum / stallingEventCounter;
        }
        returner.put("number", String.valueOf(stallingEventCounter));
        returner.put("length", String.valueOf(stallingSum));
        returner.put("max", String.valueOf(stallingMax));
        returner.put("avg", String.valueOf(avg));

        //return hashMap
        return returner;
    }

    /**
     * This method analyzesd the log and returns the number of quality switches
     * @param events packages
     * @return number of quality switches
     */
    public int getNumberOfQualitySwitches(ArrayList<InformationContainerYouTubeEvent> events){
        //count the quality events
        int counter = -1;
        Iterator iter = events.iterator();
        while(iter.hasNext()) {
            InformationContainerYouTubeEvent current = (InformationContainerYouTubeEvent) iter.next();
            if(current.getEvent().startsWith("quality")){
                counter++;
            }
        }
        return counter;
    }

    /**
     * This method calculates the time in different quality levels.
     * @param videoIs
     * @param events packages
     * @return HashMap of quality times
     */
    public HashMap<String, Double> getQualityInformation(ArrayList<InformationContainerYouTube> videoIs, ArrayList<InformationContainerYouTubeEvent> events){
        //Calculatethe times of different quality levels
        HashMap<String, Double> qualityTimes = new HashMap<String, Double>();
        long lastTime = 0;
        YouTubeQuality quality = null;
        long start = getVideoStart(videoIs);
        long end = getVideoEnd(videoIs, events);
        Iterator iter = events.iterator();
        while(iter.hasNext()) {
            InformationContainerYouTubeEvent current = (InformationContainerYouTubeEvent) iter.next();
            if(current.getEvent().startsWith("quality")){
                //1. get the quality according to current quality level string
                String qualityString = current.getEvent().split(":")[1];
                YouTubeQuality currentQuality = WebAppInterface.parseQuality(Double.valueOf(qualityString.split("x")[0]), Double.valueOf(qualityString.split("x")[1]));
                //2. fill up previous quality level
                //save previous quality level as time difference
                if(quality != null){
                    if(current.getTimestamp() - lastTime > 0){
                        if(getAdditionalContainer() != null){
                            this.getAdditionalContainer().addQuality(quality, lastTime, current.getTimestamp());
                        }
                        Double before = qualityTimes.get(quality.toString());
                        qualityTimes.put(quality.toString(), (before == null ? 0 : before) + (current.getTimestamp()-lastTime));
                    }
                    //update last time
                    lastTime = current.getTimestamp();
                }
                //3. start new quality switch time difference calculation
                //increment previous quality level
                //check whether the qualitylevel exists
                if(qualityTimes.get(currentQuality) != null){
                    //check for time (add to previous)
                    double time = Double.valueOf(current.getTimestamp() - lastTime);
                    //save last Time
                    if(getAdditionalContainer() != null){
                        this.getAdditionalContainer().addQuality(quality, lastTime, current.getTimestamp());
                    }
                    lastTime = current.getTimestamp();
                    //save into hashmap
                    qualityTimes.put(currentQuality.toString(), qualityTimes.get(currentQuality) + time);
                    quality = currentQuality;
                }
                //4. start computation for first level
                //it was the first level of quality -> set level to start time of current
                else{
                    //everything until first quality event was previous quality level
                    if(start != -1){
                        lastTime = start;
                        quality = currentQuality;
                        start = -1;
                    }else{
                        lastTime = current.getTimestamp();
                        quality = currentQuality;
                    }
                }
            }
        }
        //complete the last time difference
        double time = Double.valueOf(end - lastTime);
        if(quality != null){
            if(getAdditionalContainer() != null){
                this.getAdditionalContainer().addQuality(quality, lastTime, end);
            }
            if(qualityTimes.get(quality.toString()) == null){
                qualityTimes.put(quality.toString(), time);
            }else{
                qualityTimes.put(quality.toString(), qualityTimes.get(quality.toString())+time);
            }
        }
        return qualityTimes;
    }

    /**
     * This method analyzesd the log and returns the number of screen orientation changes.
     * @param events
     * @return Number of Screen orientation changes
     */
    public int getScreenOrientationSwitches(ArrayList<InformationContainerYouTubeEvent> events){
        // Starts at -1, so the first orientation is not a change. With none the result is -1.
        int counter = -1;
        Iterator iter = events.iterator();
        while(iter.hasNext()) {
            InformationContainerYouTubeEvent current = (InformationContainerYouTubeEvent) iter.next();
            if(current.getEvent().startsWith("screenorientation")){
                counter++;
            }
        }
        return counter;
    }

    /**
     * This method analyzesd the log and returns the time in either portrait or landscape mode.
     * @param videoIs
     * @param events
     * @return HashMap of screen orientations
     */
    public HashMap<String, Double> getScreenOrientations(ArrayList<InformationContainerYouTube> videoIs, ArrayList<InformationContainerYouTubeEvent> events){
        long start = getVideoStart(videoIs);
        long end = getVideoEnd(videoIs, events);
        HashMap<String, Double> orientations = new HashMap<>();
        long last = -1;
        String orientation = null;
        Iterator iter = events.iterator();
        while(iter.hasNext()) {
            InformationContainerYouTubeEvent current = (InformationContainerYouTubeEvent) iter.next();
            if(current.getEvent().startsWith("screenorientation")){
                if(orientation != null) {
                    // Times in this map are in seconds. The first orientation counts from the
                    // computed video start.
                    double time = Double.valueOf(current.getTimestamp() - last) / 1000.0;
                    if (orientations.get(orientation) != null && time > 0) {
                        //add time to current orientation
                        orientations.put(orientation, orientations.get(orientation) + time);
                    } else if (time > 0) {
                        //make orientation counter
                        orientations.put(orientation, time);
                    }
                    //save into infoContainer
                    if ((Double.valueOf(current.getTimestamp() - last) / 1000.0) > 1 && time > 0) {
                        this.getAdditionalContainer().addOrientation(orientation, last, current.getTimestamp());
                    }
                    orientation = current.getEvent().replace("screenorientation", "Orientation");
                    last = current.getTimestamp();
                }else{
                    orientation = current.getEvent().replace("screenorientation", "Orientation");
                    last = start;
                }
            }
        }
        double time = Double.valueOf(end-last)/1000.0;
        if(orientation != null && orientations.get(orientation) != null && time > 0){
            //add time to current orientation
            orientations.put(orientation, orientations.get(orientation)+time);
        }else if(orientation != null && time > 0){
            //make orientation counter
            orientations.put(orientation, time);
        }
        //save into infoContainer
        if(orientation != null && (Double.valueOf(end-last)/1000.0) > 1 && time > 0){ this.getAdditionalContainer().addOrientation(orientation, last, end);
        }
        return orientations;
    }

    /**
     * This method analyzesd the log and returns the number of player sizes and modes.
     * @param events
     * @return number of player size and mode changes
     */
    public int getPlayerSizeAndModeSwitches(ArrayList<InformationContainerYouTubeEvent> events){
        // Only "player:" size events are counted, not 'playermode' events. The count starts at -1
        // for the first size.
        int counter = -1;
        Iterator iter = events.iterator();
        while(iter.hasNext()) {
            InformationContainerYouTubeEvent current = (InformationContainerYouTubeEvent) iter.next();
            if(current.getEvent().startsWith("player:")){
                counter++;
            }
        }
        return counter;
    }

    /**
     * This method analyzesd the log and returns the times in different player sizes and modes (normal and fullscreen)
     * @param videoIs
     * @param events
     * @return HashMap of player sizes and modes
     */
    public HashMap<String, Double> getPlayerSizesAndModes(ArrayList<InformationContainerYouTube> videoIs, ArrayList<InformationContainerYouTubeEvent> events){
        long start = getVideoStart(videoIs);
        long end = getVideoEnd(videoIs, events);
        HashMap<String, Double> playerTimes = new HashMap<String, Double>();
        long last = -1;
        //orientation at the start of the current player segment
        String orientation = "portrait";
        //latest reported screen orientation
        String currentOrientation = null;
        String size = null;
        String mode = null;
        Iterator iter = events.iterator();
        while(iter.hasNext()) {
            InformationContainerYouTubeEvent current = (InformationContainerYouTubeEvent) iter.next();
            if(current.getEvent().startsWith("screenorientation")){
                currentOrientation = current.getEvent().split(":")[1];
            }
            if(current.getEvent().startsWith("player")){
                // Time is booked only once both a size and a mode are known. Before that, 'last'
                // is kept at the video start.
                if(size != null && mode != null) {
                    double time = Double.valueOf(current.getTimestamp() - last) / 1000.0;
                    if (playerTimes.get(size) != null && time > 0) {
                        //add time to current player size
                        playerTimes.put(size, playerTimes.get(size) + time);
                    } else if (time > 0) {
                        //make player size counter
                        playerTimes.put(size, time);
                    }
                    //save into infoContainer
                    this.getAdditionalContainer().addPlayerSwitches(size, mode, orientation, last, current.getTimestamp());
                    //save current as new size
                    if(current.getEvent().contains("mode")) {
                        String temporaryMode = current.getEvent().split(":")[1];
                        // The first letter of the mode is upper-cased, for example "fullscreen"
                        // becomes "Fullscreen".
                        mode = temporaryMode.substring(0, 1).toUpperCase() + temporaryMode.substring(1);
                    }else{
                        size = current.getEvent().replace("player", "Size");
                    }
                    last = current.getTimestamp();
                    // The next segment takes the latest orientation reported before this player
                    // event.
                    orientation = currentOrientation;
                }else{
                    if(!current.getEvent().contains("mode")) {
                        size = current.getEvent().replace("player", "Size");
                    }else{
                        String temporaryMode = current.getEvent().split(":")[1];
                        mode = temporaryMode.substring(0, 1).toUpperCase() + temporaryMode.substring(1);
                    }
                    last = start;
                }
            }
        }
        double time = Double.valueOf(end-last)/1000.0;
        if(size != null && playerTimes.get(size) != null && time > 0){
            //add time to current player size
            playerTimes.put(size, playerTimes.get(size)+time);
        }else if(size != null && time > 0){
            //make player size counter
            playerTimes.put(size, time);
        }
        if(time > 0) {
            this.getAdditionalContainer().addPlayerSwitches(size, mode, orientation, last, end);
        }
        return playerTimes;
    }

    /**
     * This method analyzesd the log and returns the number of cell id changes
     * @param events
     * @return number of Cell ID changes
     */
    public int getCellIDSwitches(ArrayList<InformationContainerYouTubeEvent> events){
        // Starts at -1, so the first cell id is not a handover. With none the result is -1.
        int counter = -1;
        Iterator iter = events.iterator();
        while(iter.hasNext()) {
            InformationContainerYouTubeEvent current = (InformationContainerYouTubeEvent) iter.next();
            if(current.getEvent().startsWith("cellid")){
                counter++;
            }
        }
        return counter;
    }

    /**
     * This method analyzesd the log and returns the times in the different cell ids while viewing the video.
     * @param videoIs
     * @param events
     * @return HashMap of Cell ID times
     */
    public HashMap<String, Double> getCellIDs(ArrayList<InformationContainerYouTube> videoIs, ArrayList<InformationContainerYouTubeEvent> events){
        long start = getVideoStart(videoIs);
        long end = getVideoEnd(videoIs, events);
        HashMap<String, Double> cids = new HashMap<String, Double>();
        long last = -1;
        String cid = null;
        Iterator iter = events.iterator();
        while(iter.hasNext()) {
            InformationContainerYouTubeEvent current = (InformationContainerYouTubeEvent) iter.next();
            if(current.getEvent().startsWith("cellid")){
                if(cid != null){
                    double time = Double.valueOf(current.getTimestamp() - last)/1000.0;
                    if(cids.get(cid) != null && time > 0){
                        //add time to current cell id
                        cids.put(cid, cids.get(cid)+time);
                    }else if(time > 0){
                        //make cell id counter
                        cids.put(cid, time);
                    }
                    //save into infoContainer
                    if((Double.valueOf(current.getTimestamp() - last)/1000.0) > 1 && time > 0){
                        // Only segments longer than one second are written into the container.
                        this.getAdditionalContainer().addCellID(cid, last, current.getTimestamp());
                    }
                    cid = current.getEvent().replace("cellid:", "Cell-ID:");
                    last = current.getTimestamp();
                }else{
                    cid = current.getEvent().replace("cellid:", "Cell-ID:");
                    last = start;
                }
            }
        }
        double time = Double.valueOf(end-last)/1000.0;
        if(cid != null && cids.get(cid) != null && time > 0){
            //add time to current cell id
            cids.put(cid, cids.get(cid)+time);
        }else if(cid != null && time > 0){
            //make cell id counter
            cids.put(cid, time);
        }
        //save into infoContainer
        if(cid != null && (Double.valueOf(end-last)/1000.0) > 1 && time > 0){
            this.getAdditionalContainer().addCellID(cid, last, end);
        }
        return cids;
    }

    /**
     * This method analyzesd the log and returns the amount of network changes.
     * @param events
     * @return number of network changes
     */
    public int getNetworkSwitches(ArrayList<InformationContainerYouTubeEvent> events){
        // Any event starting with "network" counts, and the count starts at -1 for the first
        // network.
        int counter = -1;
        Iterator iter = events.iterator();
        while(iter.hasNext()) {
            InformationContainerYouTubeEvent current = (InformationContainerYouTubeEvent) iter.next();
            if(current.getEvent().startsWith("network")){
                counter++;
            }
        }
        return counter;
    }

    /**
     * This method analyzesd the log and returns the times in the different used networks while viewing the video.
     * @param videoIs
     * @param events
     * @return HashMap of networks
     */
    public HashMap<String, Double> getNetworks(ArrayList<InformationContainerYouTube> videoIs, ArrayList<InformationContainerYouTubeEvent> events){
        long start = getVideoStart(videoIs);
        long end = getVideoEnd(videoIs, events);
        HashMap<String, Double> networks = new HashMap<String, Double>();
        long last = -1;

        String network = null;
        Iterator iter = events.iterator();
        while(iter.hasNext()) {
            InformationContainerYouTubeEvent current = (InformationContainerYouTubeEvent) iter.next();
            if(current.getEvent().startsWith("network")){
                if(network != null) {
                    double time = Double.valueOf(current.getTimestamp() - last) / 1000.0;
                    if (networks.get(network) != null && time > 0) {
                        //add time to current network
                        networks.put(network, networks.get(network) + time);
                    } else if (time > 0) {
                        //make network counter
                        networks.put(network, time);
                    }
                    //save into infoContainer
                    this.getAdditionalContainer().addNetwork(network, last, current.getTimestamp());
                    network = current.getEvent().replace("network:", "Network:");
                    last = current.getTimestamp();
                }else{
                    network = current.getEvent().replace("network:", "Network:");
                    // The first network counts from the computed video start. Times are in
                    // seconds.
                    last = start;
                }
            }
        }
        double time = Double.valueOf(end-last)/1000.0;
        if(network != null && networks.get(network) != null && time > 0){
            //add time to current network
            networks.put(network, networks.get(network)+time);
        }else if(network != null && time > 0){
            //make network counter
            networks.put(network, time);
        }
        //save into infoContainer
        if(network != null)
            this.getAdditionalContainer().addNetwork(network, last, end);
        return networks;
    }

    /**
     * This method calculates the logtime of a viewing session in the log.
     * @param videoIs
     * @param events
     * @return time of log in milliseconds
     */
    public double getLogtime(ArrayList<InformationContainerYouTube> videoIs, ArrayList<InformationContainerYouTubeEvent> events){
        // This needs both lists to be non-empty. The span covers the earliest and latest entry of
        // either list, in milliseconds.
        long start = Math.min(videoIs.get(0).getTimestamp(), events.get(0).getTimestamp());
        long end = Math.max(videoIs.get(videoIs.size()-1).getTimestamp(), events.get(events.size()-1).getTimestamp());
        //check view duration and add
        double logtime = 0;
        if(videoIs.size() > 0){
            logtime = Double.valueOf(end-start);
        }
        //check for commercial duration and add
        double advertisementTime = getAdvertisement(events)*1000.0;
        if(advertisementTime > 0){
            logtime = logtime + advertisementTime;
        }
        if(getAdditionalContainer() != null)
            this.getAdditionalContainer().addLog(start, end);
        return logtime;
    }

    /**
     * This method calculates the start of the video.
     * @param videoIs
     * @return video start time
     */
    public long getVideoStart(ArrayList<InformationContainerYouTube> videoIs){
        //initialize some variables
        double currentTime = 0;
        long calculatedStart = 0;
        //iterate to get the first information array with currentTime > 0
        for(int i=0; i < videoIs.size(); i++){
            currentTime = videoIs.get(i).getCurrentTime();
            //calculate the start moment
            if(currentTime > 0){
                // Start = sample time minus play position. For example, a timestamp of 10000 ms
                // with currentTime 2.5 s gives 7500. If no sample has play time, the result is 0.
                calculatedStart = videoIs.get(i).getTimestamp() - Math.round(videoIs.get(i).getCurrentTime()*1000);
                break;
            }
        }
        if(getAdditionalContainer() != null)
            this.getAdditionalContainer().addVideoStart(calculatedStart);
        return calculatedStart;
    }

    /**
     * Returns the latest 'videoend:finished' or 'videoend:aborted' timestamp, or the last info
     * timestamp if there is none. The info list must not be empty.
     */
    public long getVideoEnd(ArrayList<InformationContainerYouTube> videoIs, ArrayList<InformationContainerYouTubeEvent> events){

       //check for video ended
        long videoEnd = videoIs.get(videoIs.size()-1).getTimestamp();
        Iterator eventIterator = events.iterator();
        //iterate over all statistics
        while(eventIterator.hasNext()) {
            InformationContainerYouTubeEvent current = (InformationContainerYouTubeEvent) eventIterator.next();
            //get finished events end the correspoing to the viewing attempt
            if(current.getEvent().startsWith("videoend:finished") || current.getEvent().startsWith("videoend:aborted")){
                videoEnd = current.getTimestamp();
            }
        }

        if(getAdditionalContainer() != null)
            this.getAdditionalContainer().addVideoEnd(videoEnd);
        return videoEnd;
    }

    public long getTrigger(ArrayList<InformationContainerYouTubeEvent> events){
        //check trigger time
        InformationContainerYouTubeEvent userClick = null;
        InformationContainerYouTubeEvent linkClick = null;
        InformationContainerYouTubeEvent ytStart = null;
        Iterator iteratorEvents = events.iterator();
        while(iteratorEvents.hasNext()){
            InformationContainerYouTubeEvent current = (InformationContainerYouTubeEvent) iteratorEvents.next();
            if(current.getEvent().startsWith("userclick")){
                userClick = current;
            }
            if(current.getEvent().startsWith("linkclick")){
                linkClick = current;
            }
            if(current.getEvent().startsWith("ytid")){
                ytStart = current;
            }
        }
        long videotime = 0;
        //prefer the user click, then the link click, then the 'ytid' event
        if(userClick != null){
            videotime = userClick.getTimestamp();
        }else if(linkClick != null){
            videotime = linkClick.getTimestamp();
        }else{
            videotime = ytStart.getTimestamp();
        }
        return videotime;
    }

    public double getInitialDelay(ArrayList<InformationContainerYouTube> videoIs, ArrayList<InformationContainerYouTubeEvent> events){
        long videoStart = getVideoStart(videoIs);
        long triggerTime = getTrigger(events);
        // Trigger 1000 ms with video start 3500 ms gives 2500 ms. A start before the trigger is
        // clamped to 0.
        double initDuration = Double.valueOf(videoStart-triggerTime);
        //delay cannot be below 0
        initDuration = Math.max(0.0, initDuration);
        if(getAdditionalContainer() != null)
            this.getAdditionalContainer().addDelay((initDuration/1000.0), Math.min(triggerTime, videoStart), videoStart);
        //set to tool
        if(getAdditionalContainer() != null)
            this.getAdditionalContainer().setInit(triggerTime);
        return initDuration;
    }

    /**
     * This method analyzes the buffer level and returns the average and maximum buffer level.
     * @param videoIs
     * @return HashMap of buffer information
     */
    public HashMap<String, Double> getBufferInformation(ArrayList<InformationContainerYouTube> videoIs){
        //check buffer level max and average
        double bufferMax = Double.MIN_VALUE;
        double bufferAvg = 0.0;
        long bufferMaxTime = 0;
        int counter = 0;
        HashMap<String, Double> returner = new HashMap<String, Double>();
        Iterator infoIterator = videoIs.iterator();
        while(infoIterator.hasNext()){
            InformationContainerYouTube current = (InformationContainerYouTube) infoIterator.next();
            if(current.getCurrentTime() > 0){
                counter++;
                bufferAvg = bufferAvg + current.getBuffer();
                if(bufferMax < current.getBuffer()){
                    bufferMax = current.getBuffer();
                    bufferMaxTime = current.getTimestamp();
                }
            }
        }
        if(counter > 0) {
            bufferAvg = bufferAvg / counter;
        }
        if(getAdditionalContainer() != null)
            this.getAdditionalContainer().addBufferInfo(bufferMax, bufferMaxTime, bufferAvg);
        returner.put("bufferMax", bufferMax);
        returner.put("bufferAvg", bufferAvg);
        return returner;
    }

    /**
     * This method analyzes the log and returns the number of pauses. Additionally, the method saves the pause events.
     * @param videoIs
     * @param events
     * @return Number of pause events
     */
    public int getPauseEvents(ArrayList<InformationContainerYouTube> videoIs, ArrayList<InformationContainerYouTubeEvent> events){
        //check for pauses
        int pausing = 0;
        long lastPause = -1;
        double lastCurrentTime = 0;
        Iterator eventIterator = events.iterator();
        while(eventIterator.hasNext()) {
            InformationContainerYouTubeEvent current = (InformationContainerYouTubeEvent) eventIterator.next();
            if(current.getEvent().startsWith("state:paused") || current.getEvent().startsWith("pause")){
                Iterator infoIterator = videoIs.iterator();
                while(infoIterator.hasNext()){
                    InformationContainerYouTube curInfo = (InformationContainerYouTube) infoIterator.next();
                    // A pause counts only if an info with play time has exactly the same
                    // timestamp.
                    if(curInfo.getTimestamp() == current.getTimestamp() && curInfo.getCurrentTime() > 0){
                        pausing = pausing +1;
                        lastPause = current.getTimestamp();
                        lastCurrentTime = curInfo.getCurrentTime();
                    }
                }
            }else if(current.getEvent().startsWith("state:playing") || (current.getEvent().startsWith("play") && !current.getEvent().startsWith("player"))){
                if(lastPause != -1){
                    long timestamp = current.getTimestamp();
                    if(getAdditionalContainer() != null){
                        this.getAdditionalContainer().addPause(lastPause, timestamp, lastCurrentTime);
                    }
                    lastPause = -1;
                }
            }
        }
        // A pause that is never followed by play, for example at the end of the video, is not
        // counted.
        if(lastPause != -1){
            pausing = pausing-1;
        }
        return pausing;
    }

    /**
     * This method analyzes the duration of the advertisement at the beginning of the video.
     * @param events
     * @return duration of advertisement
     */
    public double getAdvertisement(ArrayList<InformationContainerYouTubeEvent> events){
        double advert = -1.0;
        //check advertisement duration
        Iterator eventIterator = events.iterator();
        while(eventIterator.hasNext()){
            InformationContainerYouTubeEvent current = (InformationContainerYouTubeEvent) eventIterator.next();
            if(current.getEvent().startsWith("advertisement:logtime")){
                // The value is in seconds, from the third ':' field of
                // "advertisement:logtime:<s>".
                advert = Double.valueOf(current.getEvent().split(":")[2]);
            }
        }
        return advert;
    }

    /**
     * This method analyzes the title of the video.
     * @param events
     * @return title of the video
     */
    public String getTitle(ArrayList<InformationContainerYouTubeEvent> events){
        //Videotitle
        String vtitle = "";
        Iterator eventIterator = events.iterator();
        while(eventIterator.hasNext()){
            InformationContainerYouTubeEvent current = (InformationContainerYouTubeEvent) eventIterator.next();
            // The first event holding "title" is used. substring(6) skips the six-character
            // "title:" prefix, and the text from "- YouTube" on is cut off.
            if(current.getEvent().contains("title")){
                String temp = current.getEvent();
                vtitle = temp.substring(6, temp.length()).split("- YouTube")[0];
                break;
            }
        }
        if(getAdditionalContainer() != null)
            this.getAdditionalContainer().setTitle(vtitle);
        return vtitle;
    }

    /**
     * This method analyzes the duration of the video.
     * @param events
     * @return duration of video
     */
    public Double getDuration(ArrayList<InformationContainerYouTubeEvent> events){
        //Duration
        double duration = 0.0;
        Iterator eventIterator = events.iterator();
        while(eventIterator.hasNext()){
            InformationContainerYouTubeEvent current = (InformationContainerYouTubeEvent) eventIterator.next();
            // The last event holding "duration" wins. Its value after ':' is taken as seconds.
            if(current.getEvent().contains("duration")){
                duration = Double.valueOf(current.getEvent().split(":")[1]);
            }
        }
        if(getAdditionalContainer() != null)
            this.getAdditionalContainer().setDuration(String.valueOf(duration));
        return duration;
    }

    /**
     * This method calculates several statistics needed for the user engagement metric and returns them.
     * @param videoIs
     * @param events
     * @return watch time in seconds and watched percentage
     */
    public String[] getUserEngagement(ArrayList<InformationContainerYouTube> videoIs, ArrayList<InformationContainerYouTubeEvent> events){
        //Duration
        double duration = getDuration(events);
        //get start
        long videoStart = getVideoStart(videoIs);
        //get end
        long videoEnd = getVideoEnd(videoIs, events);
        //get watch time
        double seconds = Double.valueOf(videoEnd-videoStart)/1000.0;
        //get watch percentage
        int percentage = Double.valueOf(Math.floor((seconds/duration)*100)).intValue();
        //reevaluate if overflow in duration
        if(percentage > 100){
            percentage = 100;
        }
        //combine to results
        String[] results = { String.valueOf(seconds), String.valueOf(percentage) };
        if(getAdditionalContainer() != null)
            this.getAdditionalContainer().setUserEngagement(results);
        return results;
    }

    public HashMap<String, ArrayList<InformationContainerYouTube>> getHashInfos() {
        return hashInfos;
    }

    public HashMap<String, ArrayList<InformationContainerYouTubeEvent>> getHashEvents() {
        return hashEvents;
    }

    /**
     * This method returns the information container statistics for every separated video.
     * @return HashMap of information container statistics
     */
    public HashMap<String, ArrayList<InformationContainerYouTubeStatistics>> getHashStatistics() {
        return hashStats;
    }

    public ArrayList<String> getYtidList() {
        return ytidList;
    }

    private AdditionalInformationContainer getAdditionalContainer(){
        return this.additionalContainer; //returns current used information container
    }

    public HashMap<String, AdditionalInformationContainer> getAdditionalInformation(){
        return additionalInformation;
    }

}
