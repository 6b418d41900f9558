/*
 * Tests pushing pinned rows to the server through PushDataTask and Upload.pushData. A successful
 * push uploads the classes in the order data, stats, map. It skips the events class when that
 * class has no local rows and empties the local store afterwards. With OfflineParse started the
 * push fails, shows a single error toast, closes the screen and leaves every local row unsynced.
 */
package de.lanvovex.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import de.lanvovex.InformationContainer;
import de.lanvovex.OfflineParse;
import de.lanvovex.R;
import de.lanvovex.TestSupport;
import de.lanvovex.youtube.YouTubeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PushDataTaskTest {

    @After
    public void tearDown() throws Exception {
        OfflineParse.stop();
        TestSupport.reset();
    }

    /**
     * Returns the server creation time of the first object of a class for one device; the key is
     * passed in because the map class uses "deviceid" while the data classes use "device_id".
     */
    static Date uploadedAt(String className, String deviceKey, String device) throws Exception {
        return ParseQuery.getQuery(className).whereEqualTo(deviceKey, device).getFirst().getCreatedAt();
    }

    @Test
    public void stagesUploadInOrderAndSkipAnEmptyClass() throws Exception {
        UploadTest.pinByMenu(UploadTest.watched("stageC1", 30));
        // Unpinning every events row leaves that class empty locally, which is the case the push
        // must skip.
        ParseObject.unpinAll(UploadTest.local("smartQoE_DATA_events").find());
        YouTubeActivity youtube = UploadTest.watched("stageC2", 5);
        String device = InformationContainer.getInstance(youtube).getDeviceId();

        // doInBackground is called directly on the test thread; the screen closing marks the end
        // of the push.
        new PushDataTask(youtube, true).doInBackground();
        TestSupport.waitFor(youtube::isFinishing, 60);

        assertEquals(youtube.getString(R.string.successfullUpload), ShadowToast.getTextOfLatestToast());
        Date infos = uploadedAt("smartQoE_DATA", "device_id", device);
        Date stats = uploadedAt("smartQoE_DATA_stats", "device_id", device);
        Date map = uploadedAt("smartQoE_MAP", "deviceid", device);
        // assertFalse on after allows equal timestamps, so the checks require data ≤ stats ≤ map
        // in creation time.
        assertFalse(infos.after(stats));
        assertFalse(stats.after(map));
        // No events object reached the server for this device because none was pinned.
        assertEquals(0, ParseQuery.getQuery("smartQoE_DATA_events").whereEqualTo("device_id", device).count());
        for (String className : new String[] {"smartQoE_DATA", "smartQoE_DATA_stats", "smartQoE_MAP"}) {
            assertEquals(className, 0, UploadTest.localRows(className));
        }
    }

    @Test
    public void unreachableServerGivesUpWithAnErrorAndKeepsTheRows() throws Exception {
        UploadTest.pinByMenu(UploadTest.watched("stageC3", 30));
        OfflineParse.start();
        YouTubeActivity youtube = UploadTest.watched("stageC4", 5);
        // Clears the success toast left by the earlier pinning, so shownToastCount counts only the
        // push's toasts.
        ShadowToast.reset();

        Upload.pushData(youtube, InformationContainer.getInstance(youtube), true);
        TestSupport.waitFor(youtube::isFinishing, 60);

        assertEquals(youtube.getString(R.string.errorUpload), ShadowToast.getTextOfLatestToast());
        // The error is shown exactly once, not once per class.
        assertEquals(1, ShadowToast.shownToastCount());
        for (String className : new String[] {"smartQoE_DATA", "smartQoE_DATA_events", "smartQoE_DATA_stats", "smartQoE_MAP"}) {
            assertEquals(className, 1, UploadTest.localRows(className));
        }
        // A null objectId shows the local row was never saved to the server.
        assertNull(UploadTest.local("smartQoE_DATA").getFirst().getObjectId());
    }
}
