package de.lanvovex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry point of the app: opens the mode choice and hands on a YouTube link the app was opened
 * with.
 */
public class LaunchActivity extends Activity {

    /**
     * Set by the mode choice; true runs the fixed playlist with automatic restarts and uploads.
     */
    public static boolean measurementmode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MeasurementActivity.class);
        // When the app is opened from a YouTube link, the link is passed on as "url". From the
        // launcher there is no data and no extra.
        if (getIntent().getData() != null) {
            intent.putExtra("url", getIntent().getData().toString());
        }
        startActivity(intent);
        // Finishing keeps Back from returning to this empty screen.
        finish();
    }
}
