/*
 * Drives the archive screen through the app's own menus. One test watches a video, pins and
 * uploads the session, then opens the archive and checks the session picker and the statistics
 * list. The other starts OfflineParse so the server can't be reached and checks that a single
 * message view replaces the layout. Both click the main screen's archive menu, catch the started
 * intent with MapActivityTest.started and build the activity from it.
 */
package de.lanvovex.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.lanvovex.InformationContainer;
import de.lanvovex.MainActivity;
import de.lanvovex.OfflineParse;
import de.lanvovex.R;
import de.lanvovex.TestSupport;
import de.lanvovex.map.MapActivityTest;
import de.lanvovex.upload.UploadTest;
import de.lanvovex.youtube.YouTubeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ArchiveActivityTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including the one that never started the offline server, and
        // stops it before TestSupport.reset clears the remaining shared state.
        OfflineParse.stop();
        TestSupport.reset();
    }

    @Test
    public void archiveMenuListsTheUploadedSessionWithItsStatistics() throws Exception {
        YouTubeActivity youtube = UploadTest.watched("archE1", 30);
        // The expected spinner entry is the container's init time in the pattern year-month-day -
        // hours:minutes:seconds with " - 0" appended; it is compared verbatim with the spinner's
        // single item.
        String session = new SimpleDateFormat("yyyy-MM-dd - HH:mm:ss")
                .format(InformationContainer.getInstance(youtube).getInitTime().getTime()) + " - 0";
        UploadTest.pinByMenu(youtube);
        MainActivity main = UploadTest.mainScreen();
        shadowOf(main).clickMenuItem(R.id.pushData);
        // The upload finishes in the background, so the test polls up to 60 seconds for the
        // success toast before opening the archive.
        TestSupport.waitFor(() -> main.getString(R.string.successfullUpload).equals(ShadowToast.getTextOfLatestToast()), 60);

        shadowOf(main).clickMenuItem(R.id.archive);
        // The menu click only records a started intent; the test builds the archive activity
        // itself from the intent caught within 60 seconds.
        ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class,
                MapActivityTest.started(main, ArchiveActivity.class, 60)).setup().get();

        Spinner spinner = (Spinner) archive.findViewById(R.id.spinner);
        assertEquals(1, spinner.getCount());
        assertEquals(session, spinner.getItemAtPosition(0));
        ListView list = (ListView) archive.findViewById(R.id.listView);
        // The list adapter may still be null right after setup, so the test polls up to 5 seconds
        // before reading rows.
        TestSupport.waitFor(() -> list.getAdapter() != null, 5);
        // Each adapter item is a map with "label" and "value" keys; collecting them as label to
        // value lets the checks ignore row order, and a repeated label keeps only its last value.
        Map<String, String> shown = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            @SuppressWarnings("unchecked")
            Map<String, String> row = (Map<String, String>) list.getAdapter().getItem(i);
            shown.put(row.get("label"), row.get("value"));
        }
        assertEquals("archE1", shown.get(archive.getString(R.string.videoIdLabel)));
        // The 30 passed to UploadTest.watched shows up with two decimals, as "30.00".
        assertEquals("30.00", shown.get(archive.getString(R.string.videoLengthLabel)));
        assertEquals("Video archE1", shown.get(archive.getString(R.string.videoTitleLabel)).trim());
        // No row carries the lengthOfVideo label; the length appears only under videoLengthLabel.
        assertNull(shown.get(archive.getString(R.string.lengthOfVideo)));
    }

    @Test
    public void unreachableServerShowsTheNoServiceScreen() throws Exception {
        OfflineParse.start();
        MainActivity main = UploadTest.mainScreen();

        shadowOf(main).clickMenuItem(R.id.archive);
        ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class,
                MapActivityTest.started(main, ArchiveActivity.class, 60)).setup().get();

        // Without a server the layout holding the spinner is never set; the content view's first
        // child is a text view with the noService message.
        assertNull(archive.findViewById(R.id.spinner));
        TextView message = (TextView) ((android.view.ViewGroup) archive.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(archive.getString(R.string.noService), message.getText().toString());
    }
}
