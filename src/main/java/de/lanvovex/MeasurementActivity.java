/*
 * Offers a choice between a measurement mode and a standard mode, with the same startup work as
 * MainActivity. That work covers permission checks that build a GPSReceiver, a EULA dialog keyed
 * to the app version, a network dialog and polling of an incoming "url" extra. The measurement
 * button sets the static LaunchActivity.measurementmode to true and opens the YouTube screen on a
 * fixed link. The standard button clears that flag and opens MainActivity. The dialogs and
 * receiver kept in fields are what checkLinks checks before forwarding a link.
 */
package de.lanvovex;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import de.lanvovex.dialog.EulaDialog;
import de.lanvovex.dialog.ExitDialog;
import de.lanvovex.dialog.NetworkDialog;
import de.lanvovex.receiver.GPSReceiver;
import de.lanvovex.youtube.YouTubeActivity;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;

import java.util.ArrayList;

public class MeasurementActivity extends AppCompatActivity {

    private Button measurementbutton;
    private Button standardbutton;
    /**
     * Null when this version's EULA has already been accepted, which checkLinks treats as no
     * dialog showing.
     */
    private Dialog eula;
    private Dialog net;
    /**
     * Null until location setup runs; checkLinks waits for it, and onActivityResult reads it.
     */
    private GPSReceiver gpsm;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        setContentView(R.layout.measurementactivity);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);

        // Runs before checkLinks so that gpsm is already set whenever no permission request is
        // needed.
        checkPermissions();

        callEula();

        checkForNetwork();

        measurementbutton = (Button) findViewById(R.id.measurementmode);
        measurementbutton.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View view) {
                                                     // Sets the flag shared through LaunchActivity before
                                                     // starting the YouTube screen; the standard button
                                                     // resets it.
                                                     LaunchActivity.measurementmode = true;
                                                     Intent intent = new Intent(MeasurementActivity.this, YouTubeActivity.class);
                                                     intent.putExtra("url", "https://www.youtube.com/watch?v=VDZYuJj9RkE&list=PLc8LGhAIDSWZe3pXkkX3U59nIOySbHfl8");
                                                     // Passes the click time in epoch milliseconds as
                                                     // "start".
                                                     intent.putExtra("start", System.currentTimeMillis());
                                                     startActivity(intent);
                                                 }
                                             }
        );

        standardbutton = (Button) findViewById(R.id.standardmode);
        standardbutton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              // MainActivity is started on top of this screen,
                                              // which is not finished and stays in the back stack.
                                              LaunchActivity.measurementmode = false;
                                              Log.d("[LanvoVex]", "[LanvoVex] This is info going standardmode. info 3");
                                              Intent intent = new Intent(MeasurementActivity.this, MainActivity.class);
                                              startActivity(intent);
                                          }
                                      }
        );

        checkLinks();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles Permission request result
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Matches request code 1 from checkPermissions. Any result other than
            // PERMISSION_GRANTED closes the screen after 2 s.
            case 1: {
                boolean granted = true;
                for (int permResult: grantResults) {
                    if (permResult != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }

                // A grant builds the receiver. A denial shows the permissions toast and finishes
                // after 2 s, leaving gpsm null, so a pending link is never forwarded.
                if (granted) {
                    setUpLocationListener();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.permissions), Toast.LENGTH_LONG).show();
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                }
            }
        }
    }

    /**
     * Handles the GPS Provider activation result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 0 is handled, and resultCode is ignored. The GPS provider state is
        // read directly: the activity finishes if GPS is still off, and the receiver's location
        // dialog is closed if it is on.
        if (requestCode == 0) {
            if(!getGPSMeasurement().getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Toast toast = Toast.makeText(getBaseContext(), R.string.noGPSFinish, Toast.LENGTH_LONG);
                toast.show();
                finish();
            } else {
                getGPSMeasurement().getLocationDialog().dismiss();
            }
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * Kills the whole process when the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        System.runFinalizersOnExit(true);
        // Kills this process by its pid, so any other activity of the app running in this process
        // ends with it. System.exit is only reached if the kill has not already taken effect.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * When the back button is pressed, asks if the user really wants to exit
     * the App.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key's down event opens ExitDialog and is consumed without calling the
        // superclass, so the default back handling never runs.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {

            new ExitDialog(MeasurementActivity.this);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * Calls the {@link EulaDialog}, from which the user needs to choose, whether or
     * not he accepts the Terms of Service
     */
    public void callEula() {
        String versionName;

        try {
            versionName = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            System.err.println("Error while determining the app version.");
            e.printStackTrace();
            versionName = "ERROR";
        }
        String EULA_PREFIX = "eula_";
        // Uses the same key scheme and the same default preference file as MainActivity, so
        // accepting in either screen covers the other for that version.
        String eulaKey = EULA_PREFIX + versionName;
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        if (!prefs.getBoolean(eulaKey, false)) {
            eula = new EulaDialog(this, prefs, eulaKey);
        }

    }

    public void checkForNetwork() {
        // Always creates the dialog and keeps it in net so checkLinks can tell whether it is
        // showing.
        net = new NetworkDialog(this);
    }

    public void checkPermissions() {
        // Requests the still-denied location and storage permissions together under code 1. If
        // none is missing, or below API 23, the receiver is built immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<>();
            int locationPermissionCheck = ContextCompat.checkSelfPermission(this,
                    "android.permission.ACCESS_FINE_LOCATION");
            int readExternalPermissionCheck = ContextCompat.checkSelfPermission(this,
                    "android.permission.READ_EXTERNAL_STORAGE");

            if (locationPermissionCheck == PackageManager.PERMISSION_DENIED)
                permissions.add("android.permission.ACCESS_FINE_LOCATION");
            if (readExternalPermissionCheck == PackageManager.PERMISSION_DENIED)
                permissions.add("android.permission.READ_EXTERNAL_STORAGE");

            if (permissions.size() > 0) {
                ActivityCompat.requestPermissions(this,
                        permissions.toArray(new String[permissions.size()]),
                        1);
            } else {
                setUpLocationListener();
            }
        } else {
            setUpLocationListener();
        }
    }

    public void setUpLocationListener() {
        gpsm = new GPSReceiver(this);
    }

    /**
     * Opens a link passed as "url" extra in the YouTube Activity once no
     * dialog is showing, otherwise checks again after two seconds
     */
    private void checkLinks() {
        // The extra is removed after a redirect, so the next call sees null and stops retrying.
        String url = this.getIntent().getStringExtra("url");

        // Links wait until every dialog is dismissed and location is set up (gpsm exists once the
        // permission is granted), retrying every 2 s.
        if (url != null && (eula == null || !eula.isShowing()) && (net == null || !net.isShowing()) && this.getGPSMeasurement() != null && (this.getGPSMeasurement().getLocationDialog() == null || !this.getGPSMeasurement().getLocationDialog().isShowing())) {
            // Records a linkclick event in the shared InformationContainer before redirecting.
            InformationContainerYouTubeEvent event = new InformationContainerYouTubeEvent("linkclick");
            InformationContainer.getInstance(this).addYouTubeEvent(event);
            System.out.println("[LanvoVex] EVENT " + event);
            Toast.makeText(this, R.string.redirect, Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(this, YouTubeActivity.class);
            // Only the scheme is changed.
            if(!url.startsWith("https")) {
                url = url.replaceFirst("^http", "https");
            }
            intent.putExtra("url", url);
            intent.putExtra("autostart", true);
            this.startActivity(intent);
            // The launch intent loses its link, so a recreated activity does not open it again.
            this.getIntent().removeExtra("url");
        } else if (url != null) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkLinks();
                }
            }, 2000);
        }
    }

    /**
     * Returns null until setUpLocationListener has run.
     */
    public GPSReceiver getGPSMeasurement() {
        return gpsm;
    }
}
