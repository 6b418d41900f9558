package de.lanvovex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.parse.ParseReset;

import de.lanvovex.statistics.StatisticsInformationContainer;
import de.lanvovex.youtube.WebAppInterface;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Puts the process-wide state back between tests and waits for the app's background work.
 */
public class TestSupport {

    public static void reset() throws Exception {
        for (Class<?> singleton : new Class<?>[] {InformationContainer.class, StatisticsInformationContainer.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ParseReset.destroy();
    }

    public static void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * Feeds the page's interface the calls the page script makes while a video of the given
     * length plays to its end: ytid, parameters, title, quality, player size, playing, a progress
     * record every half second (duration after the first), ended. Returns the time after the video.
     */
    public static long watchVideo(WebAppInterface page, String id, long start, int seconds) {
        page.receiveEvent(start, "ytid:" + id);
        page.receiveParameters();
        page.receiveEvent(start + 1, "title:Video " + id + " - YouTube");
        page.receiveEvent(start + 3, "quality:1280x720");
        page.receiveEvent(start + 4, "player:640x360");
        page.receiveEvent(start + 5, "state:playing");
        for (int i = 0; i <= seconds * 2; i++) {
            double time = i / 2.0;
            page.receiveInfos(start + 500 + i * 500L, time, "0," + Math.min(seconds, time + 10));
            if (i == 0) {
                page.receiveEvent(start + 501, "duration:" + seconds);
            }
        }
        long end = start + 1000 + seconds * 1000L;
        page.receiveEvent(end, "state:ended");
        return end;
    }

    /**
     * Runs the main looper, its clock moving on with the real one, until the condition holds, for
     * at most the given seconds: the app's delayed posts run, Parse's callbacks arrive.
     */
    public static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
