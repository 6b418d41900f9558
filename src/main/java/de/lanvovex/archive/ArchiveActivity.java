/*
 * Shows the archive of stored sessions. It reads the formatted statistics from the
 * InformationContainer singleton, which map each session's key to its rows of label and value. It
 * fills a spinner with the sorted keys. Whenever a session is picked, it relabels that session's
 * rows through matchLanguage and binds them to the list view. With no stored sessions it shows a
 * different layout and sets up no widgets. AsyncArchiveTask fills these statistics in the
 * background before starting this activity.
 */
package de.lanvovex.archive;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import de.lanvovex.InformationContainer;
import de.lanvovex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Activity to show the user's former sessions
 * 
 */
public class ArchiveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // data is final so the selection listener can read it later. Each row map carries a
        // "label" and a "value" entry, which are the keys the list adapter binds.
        final HashMap<String, ArrayList<HashMap<String, String>>> data =
                InformationContainer.getInstance(this).getMyFormattedStatistics();
        // if there are no stored sessions, show the "no service" layout instead
        if (data.size() == 0) {
            setContentView(R.layout.noserviceactivity);
            return;
        }
        setContentView(R.layout.archiveactivity);
        setTitle(getString(R.string.archive));
        ((TextView) findViewById(R.id.labelspinner)).setText(getString(R.string.session) + ":");
        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        // get session starting times to show in spinner
        ArrayList<String> timings = new ArrayList<String>(data.keySet());
        // Keys are sorted as plain strings, so the spinner follows character order: for example,
        // "10:05" comes before "9:30".
        Collections.sort(timings);
        // config of spinner
        ArrayAdapter<String> dataAdapter =
                new ArrayAdapter<String>(this, R.layout.spinneritem, timings);
        // The closed spinner draws its item with the app's spinneritem layout, while the opened
        // list uses the platform's standard dropdown row.
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        // A Spinner reports its initial selection once laid out, so the first session's rows
        // appear without a tap. Each later pick rebuilds the list.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected item is one of the key strings from timings, so it indexes straight
                // into data.
                String selectedTime = (String) parent.getItemAtPosition(position);
                ArrayList<HashMap<String, String>> session = data.get(selectedTime);
                // Labels are overwritten inside the row maps of data itself, so the relabeled text
                // stays there for later selections of the same session.
                for (HashMap<String, String> item : session)
                    item.put("label", matchLanguage(item.get("label")));
                ListView sessionList = (ListView) findViewById(R.id.listView);
                sessionList.setDividerHeight(1);
                // A new SimpleAdapter replaces the previous session's rows. It binds each row's
                // "label" to R.id.label and its "value" to R.id.value in the listview layout.
                sessionList.setAdapter(new SimpleAdapter(ArchiveActivity.this, session,
                        R.layout.listview, new String[] {"label", "value"}, new int[] {R.id.label,
                                R.id.value}));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });


    }

    /**
     * Mapping between labels of statistics and their user-facing labels in the app's language
     * 
     * @param orig the stored label
     * @return the label for the user (in app's language)
     */
    private String matchLanguage(String orig) {
        // Tries the branches top to bottom and returns the display label of the first one whose
        // resource text matches. Order matters where an exact check comes before a contains check,
        // as networkSwitches before network and orientationChanges before orientation, so the
        // exact match wins if one text holds the other. Contains branches keep the stored value:
        // split(":")[1] is the text between the first and second colon, so "<network text>:LTE"
        // becomes the network label plus ":LTE". Orientation instead yields the landscape label
        // whenever the stored text contains "landscape", and the portrait label otherwise.
        if (orig.equals(getString(R.string.date)))
            return getString(R.string.dateLabel);
        else if (orig.equals(getString(R.string.statistictime)) || orig.equals("Zeit"))
            return getString(R.string.timeLabel);
        else if (orig.equals(getString(R.string.deviceID)))
            return getString(R.string.deviceLabel);
        else if (orig.equals(getString(R.string.mobileOperator)))
            return getString(R.string.operatorLabel);
        else if (orig.equals(getString(R.string.country)))
            return getString(R.string.countryLabel);
        else if (orig.equals(getString(R.string.networkSwitches)))
            return getString(R.string.networkChangesLabel);
        else if (orig.contains(getString(R.string.network)))
            return getString(R.string.networkLabel) + ":" + orig.split(":")[1];
        else if (orig.equals(getString(R.string.screenSize)))
            return getString(R.string.screenSizeLabel);
        else if (orig.equals(getString(R.string.screenDensity)))
            return getString(R.string.screenDensityLabel);
        else if (orig.equals(getString(R.string.orientationChanges)))
            return getString(R.string.orientationChangesLabel);
        else if (orig.contains(getString(R.string.orientation)))
            return orig.contains("landscape")
                    ? getString(R.string.orientationLabel) + ":"
                            + getString(R.string.landscapeLabel) : getString(R.string.orientationLabel)
                            + ":" + getString(R.string.portraitLabel);
        else if (orig.equals(getString(R.string.playerResizes)))
            return getString(R.string.playerResizesLabel);
        else if (orig.contains(getString(R.string.size)))
            return getString(R.string.sizeLabel) + ":" + orig.split(":")[1];
        else if (orig.equals(getString(R.string.handovers)))
            return getString(R.string.handoverLabel);
        else if (orig.contains(getString(R.string.cellID)))
            return getString(R.string.cellidLabel) + ":" + orig.split(":")[1];
        else if (orig.equals(getString(R.string.videoID)))
            return getString(R.string.videoIdLabel);
        else if (orig.equals(getString(R.string.titleOfVideo)))
            return getString(R.string.videoTitleLabel);
        else if (orig.equals(getString(R.string.videoLogTime)))
            return getString(R.string.logTimeLabel);
        else if (orig.equals(getString(R.string.lengthOfVideo)))
            return getString(R.string.videoLengthLabel);
        else if (orig.equals(getString(R.string.userEngagement)))
            return getString(R.string.userEngagementLabel);
        else if (orig.equals(getString(R.string.advertisement)))
            return getString(R.string.advertisementLabel);
        else if (orig.equals(getString(R.string.initialDelay)))
            return getString(R.string.initialDelayLabel);
        else if (orig.equals(getString(R.string.qualitySwitches)))
            return getString(R.string.qualityLabel);
        else if (orig.equals(getString(R.string.stallingEvents)))
            return getString(R.string.stallingNumberLabel);
        else if (orig.equals(getString(R.string.totalStallingLength)))
            return getString(R.string.stallingTotalLabel);
        else if (orig.equals(getString(R.string.averageStallingLength)))
            return getString(R.string.stallingAverageLabel);
        else if (orig.equals(getString(R.string.maximalStallingLength)))
            return getString(R.string.stallingMaximalLabel);
        else if (orig.equals(getString(R.string.averageBufferLevel)))
            return getString(R.string.bufferAverageLabel);
        else if (orig.equals(getString(R.string.maximalBufferLevel)))
            return getString(R.string.bufferMaximalLabel);
        else if (orig.equals(getString(R.string.pauseEvents)))
            return getString(R.string.pauseLabel);
        else if (orig.equals(getString(R.string.likingRating))
                || orig.equals("Video content rating"))
            return getString(R.string.likingRatingLabel);
        else if (orig.equals(getString(R.string.qualityRating))
                || orig.equals("Video quality rating"))
            return getString(R.string.qualityRatingLabel);
        else if (orig.equals(getString(R.string.streamingRating)))
            return getString(R.string.streamingRatingLabel);
        else if (orig.equals(getString(R.string.acceptabilityRating)))
            return getString(R.string.acceptabilityRatingLabel);

        // Reached only when no branch matched, so unrecognised labels are shown exactly as stored.
        return orig;
    }
}
