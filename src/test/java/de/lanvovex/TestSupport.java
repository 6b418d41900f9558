package de.lanvovex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;

import com.parse.ParseReset;

import de.lanvovex.statistics.StatisticsInformationContainer;
import de.lanvovex.youtube.WebAppInterface;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Puts the process-wide state back between tests and waits for the app's background work.
 */
public class TestSupport {

    /**
     * Clears each singleton's static instance field, so the next getInstance builds a fresh one;
     * then clears Parse.
     */
    public static void reset() throws Exception {
        for (Class<?> singleton : new Class<?>[] {InformationContainer.class, StatisticsInformationContainer.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ParseReset.destroy();
    }

    /**
     * Keeps a copy of each intent as it is started, as a device would: the app changes an intent
     * after starting it, and Robolectric keeps the started intent itself.
     */
    public static List<Intent> recordStarts() {
        final List<Intent> started = new ArrayList<>();
        // The monitor returns null, so every start goes ahead normally and is only recorded.
        InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                started.add(new Intent(intent));
                return null;
            }
        });
        return started;
    }

    /**
     * These are the two permissions the activities request.
     */
    public static void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * Feeds the page's interface the calls the page script makes while a video of the given
     * length plays to its end: ytid, parameters, title, quality, player size, playing, a progress
     * record every second (duration after the first), ended. Returns the time after the video.
     */
    public static long watchVideo(WebAppInterface page, String id, long start, int seconds) {
        page.receiveEvent(start, "ytid:" + id);
        page.receiveParameters();
        page.receiveEvent(start + 1, "title:Video " + id + " - YouTube");
        page.receiveEvent(start + 3, "quality:1280x720");
        page.receiveEvent(start + 4, "player:640x360");
        page.receiveEvent(start + 5, "state:playing");
        // i runs from 0 to seconds inclusive: a 30-second video gives 31 progress records. The
        // buffered end is capped at the length; at i=25 of 30 it is "0,30".
        for (int i = 0; i <= seconds; i++) {
            page.receiveInfos(start + 500 + i * 1000L, i, "0," + Math.min(seconds, i + 10));
            if (i == 0) {
                page.receiveEvent(start + 501, "duration:" + seconds);
            }
        }
        // 30 seconds gives start + 31000, which is 500 ms after the last progress record at start
        // + 30500.
        long end = start + 1000 + seconds * 1000L;
        page.receiveEvent(end, "state:ended");
        return end;
    }

    /**
     * Runs the main looper, its clock moving on with the real one, until the condition holds, for
     * at most the given seconds: the app's delayed posts run, Parse's callbacks arrive.
     */
    public static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
        // The deadline is in real milliseconds. A condition that already holds returns before any
        // idling.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            // Fails only once the deadline has passed; the condition is checked on every round.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
