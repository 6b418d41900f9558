/*
 * Keeps the user in this dialog until they either open the system location settings or quit. The
 * dialog cannot be cancelled. Yes launches the settings screen and leaves the dialog shown. No
 * closes the dialog, shows a toast and finishes the calling activity.
 */
package de.lanvovex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.lanvovex.R;

/**
 * if the user hasn't activated GPS, opens a dialog point the lack out and asks to set it or to
 * finish his app
 * 
 */
public class GPSDialog extends Dialog {

    public GPSDialog(final Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exitandgpsdialog);
        ((TextView) findViewById(R.id.confirmationDialog)).setText(R.string.confirmationGPS);
        ((Button) findViewById(R.id.yesButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 is passed so the activity receives the settings screen's return
                // through its result callback.
                activity.startActivityForResult(new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
            }
        });
        ((Button) findViewById(R.id.noButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Toast.makeText(activity, R.string.noGPSFinish, Toast.LENGTH_LONG).show();
                activity.finish();
            }
        });
        setCancelable(false);
        show();
    }
}
