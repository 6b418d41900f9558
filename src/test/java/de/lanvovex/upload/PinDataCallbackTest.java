/*
 * Tests the local pinning path, in which PinData pins one batch of ParseObjects and its
 * PinDataCallback counts down the PinDataTask's pinned-files counter. A batch whose pin fails is
 * not counted. The test shows it pinned again later. When the counter reaches zero, the session's
 * recorded data is cleared, the video counter goes up, the dialog closes and a success toast
 * appears. If every pin fails, the screen closes with an error toast and the session data is kept.
 */
package de.lanvovex.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.parse.ParseException;
import com.parse.ParseObject;

import de.lanvovex.InformationContainer;
import de.lanvovex.R;
import de.lanvovex.TestSupport;
import de.lanvovex.youtube.YouTubeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PinDataCallbackTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void failedBatchIsRetriedAndOnlyTheLastBatchResetsTheSession() throws Exception {
        // calculateData must run before PrepareData, which builds its event and map objects from
        // the per-video data this step derives from the recorded samples.
        YouTubeActivity youtube = UploadTest.watched("retryB1", 30);
        InformationContainer ic = InformationContainer.getInstance(youtube);
        ic.calculateData(youtube);
        PinDataTask task = new PinDataTask(youtube, false);
        // Two batches (events and map) are outstanding, so the session may only be reset once both
        // are counted off and the counter is back at zero.
        task.setNumberOfPinnedFiles(2);
        List<ParseObject> events = PrepareData.prepareEventObjects(ic);
        List<ParseObject> map = PrepareData.prepareMapObjects(ic);

        // After the events batch the counter drops from 2 to 1, and the session data must still be
        // there because the map batch is pending.
        new PinData(task, events, new PinDataCallback(task, false, events, 0)).run();
        TestSupport.waitFor(() -> task.getNumberOfPinnedFiles() == 1, 10);
        assertFalse(ic.getYoutubeInfos().isEmpty());

        // Calling done with an exception stands for a failed map pin: the counter stays at 1 and
        // nothing is reset, yet the counter later reaches 0 with one local MAP row, so the batch
        // was pinned again.
        new PinDataCallback(task, false, map, 0).done(new ParseException(ParseException.OTHER_CAUSE, "disk full"));
        assertEquals(1, task.getNumberOfPinnedFiles());
        assertFalse(ic.getYoutubeInfos().isEmpty());
        TestSupport.waitFor(() -> task.getNumberOfPinnedFiles() == 0, 10);
        assertEquals(1, UploadTest.localRows("smartQoE_MAP"));
        // Advances the main looper three seconds so main-thread work posted by the callbacks runs
        // before the final checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(0, task.getNumberOfPinnedFiles());
        assertTrue(ic.getYoutubeInfos().isEmpty());
        assertTrue(ic.getYoutubeEvents().isEmpty());
        // One successfully pinned session raises the video counter from 0 to 1.
        assertEquals(1, ic.getVideoCounter());
        assertFalse(task.getDialog().isShowing());
        assertFalse(youtube.isFinishing());
        assertEquals(youtube.getString(R.string.successfullPin), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoWithoutEventsDiscardsTheEventBatch() throws Exception {
        YouTubeActivity youtube = UploadTest.watched("retryB3", 30);
        InformationContainer ic = InformationContainer.getInstance(youtube);
        ic.calculateData(youtube);
        // With the events of the only video removed, prepareEventObjects returns null rather than
        // an empty list, so no event batch is pinned.
        ic.getHashEvents().remove(ic.getYoutubeIds().get(0));

        assertNull(PrepareData.prepareEventObjects(ic));
    }

    @Test
    public void whenEveryRetryFailsTheErrorIsShownAndTheScreenCloses() throws Exception {
        YouTubeActivity youtube = UploadTest.watched("retryB2", 30);
        InformationContainer ic = InformationContainer.getInstance(youtube);
        ic.calculateData(youtube);
        PinDataTask task = new PinDataTask(youtube, false);
        List<ParseObject> map = PrepareData.prepareMapObjects(ic);
        UploadTest.localRows("smartQoE_MAP");
        // Dropping the ParseObjects table of the Parse offline store's SQLite file makes every
        // later pin fail.
        SQLiteDatabase store = SQLiteDatabase.openDatabase(youtube.getDatabasePath("ParseOfflineStore").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        store.execSQL("DROP TABLE ParseObjects");
        store.close();

        new PinData(task, map, new PinDataCallback(task, false, map, 0)).run();
        // The screen finishes only once the retries give up, so this waits up to 30 seconds for
        // that.
        TestSupport.waitFor(youtube::isFinishing, 30);

        assertEquals(youtube.getString(R.string.errorUpload), ShadowToast.getTextOfLatestToast());
        assertFalse(task.getDialog().isShowing());
        // After giving up, the counter reads 4, the recorded samples are kept and the video
        // counter stays 0, so nothing counts as pinned.
        assertEquals(4, task.getNumberOfPinnedFiles());
        assertFalse(ic.getYoutubeInfos().isEmpty());
        assertEquals(0, ic.getVideoCounter());
    }
}
