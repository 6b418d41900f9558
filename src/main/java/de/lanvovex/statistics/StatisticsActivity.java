/*
 * Lets the user browse recorded video statistics. It reads the shared
 * StatisticsInformationContainer, labels each recorded id with a start time and a shortened title,
 * and lists them in a sorted spinner. When an entry is selected, that id's statistics rows are
 * merged into one list row per index and shown with localized labels. Tapping a row opens a
 * dialog, and the chart button passes the selected id to ChartActivity. The idToTitle map built in
 * onCreate is shared by the spinner listener and the button, and both turn a displayed label back
 * into its id.
 */
package de.lanvovex.statistics;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import de.lanvovex.R;
import de.lanvovex.dialog.StatisticsOnClickDialog;
import de.lanvovex.statistics.charts.ChartActivity;
import de.lanvovex.tutorials.StatisticsTutorial;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;
import de.lanvovex.youtube.tools.InformationContainerYouTubeStatistics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

public class StatisticsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.statisticsactivity);
        setTitle(getString(R.string.statistics));

        /*
         * Close the activity if there are no statistics
         */
        if(StatisticsInformationContainer.getInstance(this).getYoutubeIds().size() == 0) {
            // finish() does not end onCreate by itself, so the return is needed to avoid building
            // a spinner over an empty id list.
            finish();
            return;
        }

        /*
         * The spinner is initialized here and the methods creates all
         * entries for the spinner.
         */
        final Spinner spinner = findViewById(R.id.spinner);
        // The map goes from id to display label. Only its values reach the spinner, so any lookup
        // back to the id must go through getIDFromTitle.
        final HashMap<String, String> idToTitle = createSpinnerEntries();

        ArrayList<String> keys = new ArrayList<>(idToTitle.values());
        // Labels start with HH:mm:ss.SSS, so sorting them as text orders entries by time of day.
        Collections.sort(keys);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinneritem, keys);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        /*
         * When entry of the spinner is clicked all information are loaded saved
         * in a list an are passed to the ListView.
         */
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String key = (String) parent.getItemAtPosition(position);
                // The selected item is one of the map's own value objects, so the lookup in
                // getIDFromTitle finds the key that produced it.
                final String identifier = getIDFromTitle(key, idToTitle);

                HashMap<String, ArrayList<InformationContainerYouTubeStatistics>> hashStats = StatisticsInformationContainer.getInstance(StatisticsActivity.this).getHashStats();
                // The rows for this id are handed straight to createListViewEntries, which
                // requires a non-null list; hashStats must therefore hold an entry for every id
                // listed in the container.
                ArrayList<InformationContainerYouTubeStatistics> stats = hashStats.get(identifier);
                final ArrayList<HashMap<String, String>> entries = createListViewEntries(stats);

                ListView listView = findViewById(R.id.listView);
                listView.setDividerHeight(2);

                // The "label" and "value" keys written by addListViewEntry are bound to the two
                // text views of each row.
                SimpleAdapter simpleAdpt = new SimpleAdapter(StatisticsActivity.this, entries, R.layout.listview, new String[]{"label", "value"}, new int[]{R.id.label, R.id.value});
                listView.setAdapter(simpleAdpt);

                /*
                 * Creates the dialog when a list entry is clicked
                 */
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                        // The dialog receives the same entries list that backs the adapter, so
                        // position indexes both the visible row and its data.
                        new StatisticsOnClickDialog(StatisticsActivity.this, listView, view, position, identifier, entries);
                    }
                });

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        /*
         * The chart button.
         */
        Button chartButton = this.findViewById(R.id.chartButton);

        /*
         * The id of the selected video is passed to the chart activity.
         */
        chartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String key = (String) spinner.getSelectedItem();
                String ytid = getIDFromTitle(key, idToTitle);
                StatisticsInformationContainer instance = StatisticsInformationContainer.getInstance(StatisticsActivity.this);
                if (ytid != "") {

                    // Only an id that the container still lists opens the chart; any other id
                    // shows the noInfo toast.
                    if (!instance.getYoutubeIds().contains(ytid)) {
                        Toast.makeText(getBaseContext(), R.string.noInfo, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), ChartActivity.class);
                        intent.putExtra("ytid", ytid);
                        startActivity(intent);
                    }

                } else {
                    Toast.makeText(getBaseContext(), "Invalid identifier", Toast.LENGTH_LONG).show();
                }
            }
        });

        StatisticsTutorial st = new StatisticsTutorial(this);
        // Below Android N the tutorial is always shown. From N on, it appears only when the
        // activity is not in multi-window mode.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            st.presentStartScreenTutorial();
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && this.isInMultiWindowMode() == false){
            st.presentStartScreenTutorial();
        }

    }

    /**
     * Walks every key and compares its stored label with the given title by object identity. It
     * returns the first matching key, or null if no entry matches.
     */
    private String getIDFromTitle(String title, HashMap<String, String> idToTitle){
        for(String key: idToTitle.keySet()){
            if(idToTitle.get(key) == title){
                return key;
            }
        }
        return null;
    }

    private HashMap<String, String> createSpinnerEntries() {

        HashMap<String, String> idToTitle = new HashMap<>();
        StatisticsInformationContainer instance = StatisticsInformationContainer.getInstance(this);
        StatisticsCalculator sc = new StatisticsCalculator(this);

        /*
         * All youtube ids are listed and the title is collected. If the title is
         * to long it will be shortend down to 8 characters.
         */
        for(String ytid: instance.getYoutubeIds()){
            // Logs each id together with the whole id list, once per loop pass.
            Log.e("[LanvoVex] ", "ids: " + ytid + ", all: " + instance.getYoutubeIds());
            //ytid contains the timestamp after the '#'
            ArrayList<InformationContainerYouTubeEvent> events = instance.getHashEvents().get(ytid);
            // A title of length zero is shown as "Unknown".
            String title = sc.getTitle(events);
            if(title.length() == 0){
                title = "Unknown";
            }

            /*
             * The timestamp is converted to a date time string and added to the
             * spinner title. After that the title is combined with a good
             * examples form the video title (max length = 8).
             */
            long ti = Long.valueOf(ytid.split("#")[1]);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(ti);
            // The date is formatted in the default time zone and keeps only the time of day. For
            // example, "Big Buck Bunny" becomes "12:03:45.120 - Big Buck...".
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");

            if (title.length() > 8) {
                idToTitle.put(ytid, sdf.format(calendar.getTime()) + " - " + title.substring(0, 8) + "...");
            } else {
                idToTitle.put(ytid, sdf.format(calendar.getTime()) + " - " + title);
            }

        }
        return idToTitle;
    }

    /**
     * Turns a video's statistics into list rows. Consecutive stats that share an index are joined
     * into one row, with labels and values each separated by newlines. For example, indexes 2, 2,
     * 3 give two rows, and the first row holds two lines. A repeated index that is not adjacent
     * starts a new row. The stats are changed in place; because they live in the shared container,
     * those edits persist across selections.
     */
    private ArrayList<HashMap<String, String>> createListViewEntries(ArrayList<InformationContainerYouTubeStatistics> stats){

        ArrayList<HashMap<String, String>> listEntries = new ArrayList<>();

        StringBuilder label = null;
        StringBuilder value = null;

        int currentIndex = -1;

        /*
         * All entries with the same id will be added to each other
         */
        for(InformationContainerYouTubeStatistics stat: stats){

            /*
             * This section skips all invalid entries
             */
            if(stat.getIndex() < 0){
                // A negative index marks an entry that is never displayed.
                continue;
            }

            /*
             * This section limits the length of the value when its longer than
             * 5 characters
             */
            if (stat.getIndex() == 5 && stat.getLabel().equals(getString(R.string.titleOfVideo))) {

                /*
                 * This section replaces an empty value with unknown
                 */
                if (stat.getValue().length() == 0) {
                    stat.setValue("Unknown");
                } else if(stat.getValue().length() > 5){
                    // For example, "Sintel Trailer" becomes "Sinte...". A later selection shortens
                    // "Sinte..." to the same text again, so repeated passes over the edited stat
                    // leave it unchanged.
                    stat.setValue(stat.getValue().substring(0, 5) + "...");
                }
            }

            /*
             * This section converts the Information Accpetability to Yes and No
             */
            else if(stat.getLabel().startsWith("Acc") || stat.getLabel().startsWith("Akz")){
                try{
                    // Here "1" becomes yes, "-1" becomes no, and any other number is left as is. A
                    // value already turned into yes or no on an earlier pass throws
                    // NumberFormatException and so stays unchanged.
                    if(Integer.valueOf(stat.getValue()) == 1){
                        stat.setValue(getString(R.string.yes));
                    } else if(Integer.valueOf(stat.getValue()) == -1){
                        stat.setValue(getString(R.string.no));
                    }
                } catch(NumberFormatException e){
                    /*
                     * Values that are no numbers stay unchanged.
                     */
                }
            }

            // When the index matches the previous one, this stat's label and value are added as
            // new lines to the row being built.
            if(currentIndex == stat.getIndex()){
                label.append("\n" + matchLanguage(stat.getLabel()));
                value.append("\n" + stat.getValue());
            } else {
                /*
                 * This section adds the collected values of the previous index
                 * to the ListView items.
                 */
                if(currentIndex >= 0 && label != null && value != null){
                    addListViewEntry(listEntries, label.toString(), value.toString());
                }
                currentIndex = stat.getIndex();
                label = new StringBuilder();
                value = new StringBuilder();

                label.append(matchLanguage(stat.getLabel()));
                value.append(stat.getValue());
            }
        }
        // The last group is not flushed inside the loop, so it is added here. If no stat had an
        // index of zero or more, both builders are still null and no row is added.
        if(label != null && value != null){
            addListViewEntry(listEntries, label.toString(), value.toString());
        }
        return listEntries;
    }

    private void addListViewEntry(ArrayList<HashMap<String, String>> listEntries, String label, String value){
        HashMap<String, String> listItem = new HashMap<>();
        listItem.put("label", label);
        listItem.put("value", value);
        listEntries.add(listItem);
    }

    /**
     * Maps a stored statistics key to its display label, and returns the key unchanged if nothing
     * matches. The branches are tested in order, so each exact equals check for a counter key
     * comes before the broader contains test further down.
     */
    private String matchLanguage(String statisticsKey) {

        if (statisticsKey.equals(getString(R.string.deviceID))) {
            return getString(R.string.deviceLabel);
        } else if (statisticsKey.equals(getString(R.string.mobileOperator))) {
            return getString(R.string.operatorLabel);
        } else if (statisticsKey.equals(getString(R.string.country))) {
            return getString(R.string.countryLabel);
        } else if (statisticsKey.equals(getString(R.string.networkSwitches))) {
            return getString(R.string.networkChangesLabel);
        } else if (statisticsKey.contains(getString(R.string.network))) {
            // For contains matches, the text after the first ':' is appended to the label. A
            // matching key with no ':' makes split return one element, so indexing [1] throws.
            return getString(R.string.networkLabel) + ":" + statisticsKey.split(":")[1];
        } else if (statisticsKey.equals(getString(R.string.screenSize))) {
            return getString(R.string.screenSizeLabel);
        } else if (statisticsKey.equals(getString(R.string.screenDensity))) {
            return getString(R.string.screenDensityLabel);
        } else if (statisticsKey.equals(getString(R.string.orientationChanges))) {
            return getString(R.string.orientationChangesLabel);
        } else if (statisticsKey.contains(getString(R.string.orientation))) {

            // Any orientation key without "landscape" is labelled as portrait.
            if (statisticsKey.contains("landscape")) {
                return getString(R.string.orientationLabel) + ":" + getString(R.string.landscapeLabel);
            } else {
                return getString(R.string.orientationLabel) + ":" + getString(R.string.portraitLabel);
            }
        } else if (statisticsKey.equals(getString(R.string.playerResizes))) {
            return getString(R.string.playerResizesLabel);
        } else if (statisticsKey.contains(getString(R.string.size))) {
            return getString(R.string.sizeLabel) + ":" + statisticsKey.split(":")[1];
        } else if (statisticsKey.equals(getString(R.string.handovers))) {
            return getString(R.string.handoverLabel);
        } else if (statisticsKey.contains(getString(R.string.cellID))) {
            return getString(R.string.cellidLabel) + ":" + statisticsKey.split(":")[1];
        } else if (statisticsKey.equals(getString(R.string.videoID))) {
            return getString(R.string.videoIdLabel);
        } else if (statisticsKey.equals(getString(R.string.titleOfVideo))) {
            return getString(R.string.videoTitleLabel);
        } else if (statisticsKey.equals(getString(R.string.videoLogTime))) {
            return getString(R.string.logTimeLabel);
        } else if (statisticsKey.equals(getString(R.string.lengthOfVideo))) {
            return getString(R.string.videoLengthLabel);
        } else if (statisticsKey.equals(getString(R.string.userEngagement))) {
            return getString(R.string.userEngagementLabel);
        } else if (statisticsKey.equals(getString(R.string.advertisement))) {
            return getString(R.string.advertisementLabel);
        } else if (statisticsKey.equals(getString(R.string.initialDelay))) {
            return getString(R.string.initialDelayLabel);
        } else if (statisticsKey.equals(getString(R.string.qualitySwitches))) {
            return getString(R.string.qualityLabel);
        } else if (statisticsKey.equals(getString(R.string.stallingEvents))) {
            return getString(R.string.stallingNumberLabel);
        } else if (statisticsKey.equals(getString(R.string.totalStallingLength))) {
            return getString(R.string.stallingTotalLabel);
        } else if (statisticsKey.equals(getString(R.string.averageStallingLength))) {
            return getString(R.string.stallingAverageLabel);
        } else if (statisticsKey.equals(getString(R.string.maximalStallingLength))) {
            return getString(R.string.stallingMaximalLabel);
        } else if (statisticsKey.equals(getString(R.string.averageBufferLevel))) {
            return getString(R.string.bufferAverageLabel);
        } else if (statisticsKey.equals(getString(R.string.maximalBufferLevel))) {
            return getString(R.string.bufferMaximalLabel);
        } else if (statisticsKey.equals(getString(R.string.pauseEvents))) {
            return getString(R.string.pauseLabel);
        } else if (statisticsKey.equals(getString(R.string.likingRating))) {
            return getString(R.string.likingRatingLabel);
        } else if (statisticsKey.equals(getString(R.string.qualityRating))) {
            return getString(R.string.qualityRatingLabel);
        } else if (statisticsKey.equals(getString(R.string.streamingRating))) {
            return getString(R.string.streamingRatingLabel);
        } else if (statisticsKey.equals(getString(R.string.acceptabilityRating))) {
            return getString(R.string.acceptabilityRatingLabel);
        } else {
            return statisticsKey;
        }

    }

}
