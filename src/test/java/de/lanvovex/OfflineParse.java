package de.lanvovex;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseReset;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/**
 * Points Parse, with the app's id, key and local datastore, at a closed port of this machine: the
 * server is unreachable. Parse's retries of a failed request wait a millisecond instead of seconds.
 */
public class OfflineParse {

    /**
     * The previous Parse setup is cleared first, so every start initializes afresh.
     */
    public static void start() throws Exception {
        ParseReset.destroy();
        // The short retry delay is set before initializing, so failed requests retry after 1 ms.
        retryDelay(1);
        Application app = RuntimeEnvironment.getApplication();
        Parse.initialize(new Parse.Configuration.Builder(app)
                .applicationId(app.getString(R.string.parse_application_id))
                .clientKey(app.getString(R.string.parse_client_key))
                .server("http://127.0.0.1:9/parse/")
                .enableLocalDataStore()
                .build());
    }

    /** Back to Parse's own retry delay; call before TestSupport.reset(). */
    public static void stop() throws Exception {
        retryDelay(1000);
    }

    private static void retryDelay(long millis) throws Exception {
        // The method is looked up by name. If Parse renames it, the test fails here with
        // NoSuchMethodException.
        Method set = Class.forName("com.parse.ParseRequest").getMethod("setDefaultInitialRetryDelay", long.class);
        set.setAccessible(true);
        // The method is static, so there is no receiver.
        set.invoke(null, millis);
    }
}
