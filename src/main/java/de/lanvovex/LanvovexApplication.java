package de.lanvovex;

import android.app.Application;

import com.parse.Parse;

/**
 * Sets up Parse with its local datastore once per process, before any screen uses it.
 */
public class LanvovexApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, before any activity is created, so every later Parse call finds
        // this setup.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
    }
}
