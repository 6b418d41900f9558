/*
 * Serves as the home screen. On creation it requests location and storage permissions and builds
 * the GPSReceiver once they are held. It also shows the EULA dialog when this version's acceptance
 * flag is unset, and it creates a network dialog. Three buttons open the YouTube screen, upload
 * local data and then show the map, or open statistics when YouTube ids exist. The fields eula,
 * net and gpsm are shared with checkLinks, which polls every two seconds until none of those
 * dialogs is showing and then forwards a "url" extra to the YouTube screen. Rotation rebuilds the
 * layout and its listeners, and destroying the activity ends the process.
 */
package de.lanvovex;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseQuery;

import de.lanvovex.archive.AsyncArchiveTask;
import de.lanvovex.dialog.EulaDialog;
import de.lanvovex.dialog.ExitDialog;
import de.lanvovex.dialog.NetworkDialog;
import de.lanvovex.dialog.ToSDialog;
import de.lanvovex.map.tools.AsyncMapTask;
import de.lanvovex.receiver.GPSReceiver;
import de.lanvovex.statistics.StatisticsActivity;
import de.lanvovex.statistics.StatisticsInformationContainer;
import de.lanvovex.upload.Upload;
import de.lanvovex.youtube.YouTubeActivity;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;

import java.util.ArrayList;

/**
 *
 * Main Activity of the App. It initializes the GPS measurement, calls the
 * EULA and checks the network condition. It also has a Menu and three
 * Buttons, which redirect to the appropriate Activities.
 *
 */
public class MainActivity extends AppCompatActivity {

    private Button ytbutton;
    private Button mapbutton;
    private Button statbutton;
    /**
     * Stays null when this version's EULA was already accepted, which checkLinks treats the same
     * as a dismissed dialog.
     */
    private Dialog eula;
    /**
     * Always assigned in checkForNetwork; checkLinks keeps waiting while it is showing.
     */
    private Dialog net;
    /**
     * Stays null until location setup runs, which on API 23+ waits for the permission result;
     * checkLinks waits for it.
     */
    private GPSReceiver gpsm;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        setContentView(R.layout.mainactivity);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);

        // Runs before checkLinks so that gpsm is already set when no permission request is needed,
        // that is, below API 23 or with both permissions held. Otherwise gpsm stays null until a
        // granted result arrives in onRequestPermissionsResult.
        checkPermissions();

        callEula();

        checkForNetwork();

        ytbutton = (Button) findViewById(R.id.youtube);
        ytbutton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(MainActivity.this, YouTubeActivity.class);
                                            // Sends the mobile YouTube home page as "url" and the
                                            // click time in epoch milliseconds as "start".
                                            intent.putExtra("url", "https://m.youtube.com/");
                                            intent.putExtra("start", System.currentTimeMillis());
                                            startActivity(intent);
                                        }
                                    }
        );

        mapbutton = (Button) findViewById(R.id.map);
        mapbutton.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                            // Starts pushing the shared InformationContainer data
                                            // before the map is built.
                                            Upload.pushData(MainActivity.this, InformationContainer.getInstance(MainActivity.this), false);

                                            // Waits until the local map entries are uploaded before opening the map
                                            final Handler handler = new Handler();
                                            // Polls on the main thread, running the count
                                            // synchronously each time. While the local datastore
                                            // still holds smartQoE_MAP entries, it reposts itself
                                            // after 500 ms. Once the count is 0 it starts
                                            // AsyncMapTask. A ParseException leaves counter at 0,
                                            // so a failed count opens the map at once.
                                            final Runnable runnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    ParseQuery query = ParseQuery.getQuery("smartQoE_MAP");
                                                    query.fromLocalDatastore();
                                                    int counter = 0;
                                                    try {
                                                        counter = query.count();
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                    // Example: with 3 entries still stored, the check
                                                    // repeats every 500 ms until the count reaches 0;
                                                    // there is no retry limit.
                                                    if(counter > 0) {
                                                        handler.postDelayed(this, 500);
                                                    } else {
                                                        new AsyncMapTask(MainActivity.this, false).execute();
                                                    }
                                                }
                                            };
                                            handler.post(runnable);
                                         }
                                     }
        );

        statbutton = (Button) findViewById(R.id.statistics);
        statbutton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              StatisticsInformationContainer statistics = StatisticsInformationContainer.getInstance(MainActivity.this);
                                              // Needs at least one recorded YouTube id in
                                              // StatisticsInformationContainer; with none, only
                                              // the noInfo toast appears.
                                              if(statistics.getYoutubeIds().size() > 0) {
                                                  Intent intent = new Intent(MainActivity.this, StatisticsActivity.class);
                                                  startActivity(intent);
                                              } else {
                                                  Toast.makeText(getBaseContext(), R.string.noInfo, Toast.LENGTH_SHORT).show();
                                              }
                                          }
                                      }
        );


        // Called last so that the dialogs and receiver created above are in place for its first
        // check.
        checkLinks();

    }

    /**
     * On Resume, enables the statistics button if YouTube data is available
     */
    @Override
    protected void onResume() {
        // Looks the button up again from the current layout, because onConfigurationChanged may
        // have replaced the views.
        statbutton = (Button) findViewById(R.id.statistics);

            InformationContainer statistics = InformationContainer.getInstance(this);
            // Nothing in this class disables the button, so once YouTube ids exist it stays
            // enabled with the statistics icon on its left side.
            if(statistics.getYoutubeIds().size() > 0) {
                statbutton.setEnabled(true);
                statbutton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_statistics_icon, 0, 0, 0);
            }


        super.onResume();
    }

    /**
     * Handles Permission request result
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the one checkPermissions sends; any other code is ignored.
        switch (requestCode) {
            case 1: {
                boolean granted = true;
                for (int permResult: grantResults) {
                    // An empty result array counts as granted.
                    if (permResult != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }

                // A grant builds the receiver. A denial shows the permissions toast and finishes
                // after 2 s, leaving gpsm null, so a pending link is never forwarded. Finishing
                // leads to onDestroy, which ends the process.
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

        // Only request code 0 is handled, and resultCode is ignored: the GPS provider state is
        // read directly. If GPS is still off, the noGPSFinish toast is shown and the activity
        // finishes; otherwise the receiver's location dialog is closed.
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

    /**
     * On Configuration Change, used so the Main Activity is displayed
     * correctly, when the screen is rotated
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Inflating the layout again creates new button views. Every listener and the statistics
        // button state must therefore be set again below, or the new buttons would not respond.
        setContentView(R.layout.mainactivity);

        ytbutton = (Button) findViewById(R.id.youtube);
        ytbutton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(MainActivity.this, YouTubeActivity.class);
                                            intent.putExtra("url", "https://m.youtube.com/");
                                            intent.putExtra("start", System.currentTimeMillis());
                                            startActivity(intent);
                                        }
                                    }
        );

        mapbutton = (Button) findViewById(R.id.map);
        mapbutton.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // Same upload-then-poll flow as the map button in
                                             // onCreate: the map opens once the local smartQoE_MAP
                                             // count is 0.
                                             Upload.pushData(MainActivity.this, InformationContainer.getInstance(MainActivity.this), false);

                                             final Handler handler = new Handler();
                                             final Runnable runnable = new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     ParseQuery query = ParseQuery.getQuery("smartQoE_MAP");
                                                     query.fromLocalDatastore();
                                                     int counter = 0;
                                                     try {
                                                         counter = query.count();
                                                     } catch (ParseException e) {
                                                         e.printStackTrace();
                                                     }
                                                     if(counter > 0) {
                                                         handler.postDelayed(this, 500);
                                                     } else {
                                                         new AsyncMapTask(MainActivity.this, false).execute();
                                                     }
                                                 }
                                             };
                                             handler.post(runnable);
                                         }
                                     }
        );

        statbutton = (Button) findViewById(R.id.statistics);
        // The enabled state and icon are restored here because the new view does not keep the old
        // button's state.
        if(InformationContainer.getInstance(this).getYoutubeIds().size() > 0) {
            statbutton.setEnabled(true);
            statbutton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_statistics_icon, 0, 0, 0);
        }
        statbutton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              StatisticsInformationContainer statistics = StatisticsInformationContainer.getInstance(MainActivity.this);
                                              if(statistics.getYoutubeIds().size() > 0) {
                                                  Intent intent = new Intent(MainActivity.this, StatisticsActivity.class);
                                                  startActivity(intent);
                                              } else {
                                                  Toast.makeText(getBaseContext(), R.string.noInfo, Toast.LENGTH_SHORT).show();
                                              }
                                          }
                                      }
        );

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
        // Kills this process by its pid right after the framework teardown, so every activity and
        // service running in it ends too. System.exit is only reached if the kill has not already
        // ended the process.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * When the back button is pressed, asks if the user really wants to exit
     * the App.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key's down event is consumed: it opens ExitDialog and returns false
        // without calling the superclass, so the default back handling never runs. Every other key
        // goes to the superclass.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {

            new ExitDialog(MainActivity.this);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * Prepares the Menu, counts the locally stored map entries and shows the
     * number of available items
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Counts synchronously on the main thread each time the menu is prepared; a ParseException
        // leaves the count at 0. Example: 7 entries still in the local store give the title text
        // followed by ": 7".
        ParseQuery query = ParseQuery.getQuery("smartQoE_MAP");
        query.fromLocalDatastore();
        int counter = 0;
        try {
            counter = query.count();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        MenuItem availableMap = menu
                .findItem(R.id.availableStreamingStatistics);
        availableMap.setTitle(getString(R.string.availableStreamingStatistics)
                + ": " + counter);
        availableMap.setTitleCondensed(getString(R.string.availableStreamingStatistics)
                + ": " + counter);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Creates the Menu.
     *
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflation happens once here; onPrepareOptionsMenu then refreshes the count each time the
        // menu is shown.
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.mainmenu, menu);

        super.onCreateOptionsMenu(menu);
        Log.i("[LanvoVex]", "Menu!");
        return true;
    }

    /**
     * Called when a menu item is selected. Triggers the appropriate action.
     *
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each handled item returns true to consume the selection; any other id goes to the
        // superclass.
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.eulaOption:
                new ToSDialog(MainActivity.this);
                return true;
            case R.id.pushData:
                // Same upload as the map button, but nothing waits for the local store to empty.
                Upload.pushData(this, InformationContainer.getInstance(this), false);
                return true;
            case R.id.archive:
                new AsyncArchiveTask(this, false).execute();
                return true;
            case R.id.aboutOption:
                Toast.makeText(MainActivity.this, R.string.about,
                        Toast.LENGTH_LONG).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Calls the {@link EulaDialog}, from which the user needs to choose, whether or
     * not he accepts the Terms of Service
     */
    public void callEula() {
        String versionName;

        // If the package info cannot be read, the version becomes ERROR, so acceptance is then
        // stored under eula_ERROR.
        try {
            versionName = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            System.err.println("Error while determining the app version.");
            e.printStackTrace();
            versionName = "ERROR";
        }
        String EULA_PREFIX = "eula_";
        // Acceptance is keyed per version: for example, versionName 2.1 gives eula_2.1. Each new
        // version therefore shows the dialog again until its own key holds true.
        String eulaKey = EULA_PREFIX + versionName;
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        // With acceptance already recorded, no dialog is created and eula keeps its previous
        // value.
        if (!prefs.getBoolean(eulaKey, false)) {
            eula = new EulaDialog(this, prefs, eulaKey);
        }

    }

    /**
     * Always creates a NetworkDialog and keeps it in net so checkLinks can tell whether it is
     * showing.
     */
    public void checkForNetwork() {
        net = new NetworkDialog(this);
    }

    /**
     * Collects only the permissions still denied and asks for all of them in one request with code
     * 1. For example, if only storage is denied, the array holds just READ_EXTERNAL_STORAGE. Below
     * API 23 there is nothing to request at runtime, so the receiver is built immediately.
     */
    public void checkPermissions() {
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

    /**
     * Replaces any earlier receiver. It is reached from checkPermissions or from a granted
     * permission result.
     */
    public void setUpLocationListener() {
        gpsm = new GPSReceiver(this);
    }

    /**
     * Opens a link passed as "url" extra in the YouTube Activity once no
     * dialog is showing, otherwise checks again after two seconds
     */
    private void checkLinks() {
        // Reads the extra from the launching intent on every call, so the removal after a redirect
        // makes later calls see null and stop retrying.
        String url = this.getIntent().getStringExtra("url");

        // Opens the link only when no EULA, network or location dialog is showing and location is
        // set up. Until then it retries every 2 s with no limit.
        if (url != null && (eula == null || !eula.isShowing()) && (net == null || !net.isShowing()) && this.getGPSMeasurement() != null && (this.getGPSMeasurement().getLocationDialog() == null || !this.getGPSMeasurement().getLocationDialog().isShowing())) {
            // Records a linkclick event in the shared InformationContainer before redirecting.
            InformationContainerYouTubeEvent event = new InformationContainerYouTubeEvent("linkclick");
            InformationContainer.getInstance(this).addYouTubeEvent(event);
            System.out.println("[LanvoVex] EVENT " + event);
            Toast.makeText(this, R.string.redirect, Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(this, YouTubeActivity.class);
            // Only a leading "http" is replaced, so a link beginning "http:" becomes "https:". A
            // link already starting with "https" is kept as is, and one with no http prefix is
            // passed on unchanged.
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
