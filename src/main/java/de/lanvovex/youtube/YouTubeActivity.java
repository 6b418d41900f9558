/*
 * Hosts the mobile YouTube site in a WebViewElement and records usage events (app start and stop,
 * how videos end, screen orientation and ratings) in the shared InformationContainer. onCreate
 * builds the WebView with a JavaScript bridge named "Android", the UrlManager and the measurement
 * receivers, then loads the start URL. onResume and onStop start and stop those receivers. Back
 * presses walk the UrlManager's URL stack and may detour through RatingActivity, whose answer
 * onActivityResult records. In measurement mode, collected data is pinned and pushed at creation,
 * and the activity restarts itself at the next full hour.
 */
package de.lanvovex.youtube;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseQuery;

import de.lanvovex.InformationContainer;
import de.lanvovex.LaunchActivity;
import de.lanvovex.R;
import de.lanvovex.RatingActivity;
import de.lanvovex.dialog.ShouldRateDialog;
import de.lanvovex.map.tools.AsyncMapTask;
import de.lanvovex.receiver.CellIDReceiver;
import de.lanvovex.receiver.NetworkChangeReceiver;
import de.lanvovex.receiver.RSSIReceiver;
import de.lanvovex.receiver.SignalStrengthReceiver;
import de.lanvovex.receiver.TrafficReceiver;
import de.lanvovex.receiver.VolumeChangeReceiver;
import de.lanvovex.statistics.StatisticsActivity;
import de.lanvovex.statistics.StatisticsInformationContainer;
import de.lanvovex.upload.Upload;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;

import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;

/**
 * This activity shows the webpage of youtube.com in frontend view. The class YouTubeActivity provides several listeners and
 * functions to the webview which catches interactions of the user, collects the interesting data about timestamps and
 * events which happen during the usage of the app.
 *
 */
public class YouTubeActivity extends FragmentActivity {
	/**
	 * Request code for RatingActivity; onActivityResult handles only results carrying this code.
	 */
	private static final int ACTIVITY_REQUEST = 0;

	/**
	 * Threshold that getCurrentLengthOfVideo() must exceed before a back press opens
	 * RatingActivity.
	 */
	public static final int timeLimit = 20;
	/**
	 * Rating prompts are the exact opposite of measurement mode: on in normal use, off while
	 * measuring.
	 */
	public static final boolean askForRatings = !LaunchActivity.measurementmode;

	private TelephonyManager telephonyManager;
	private CellIDReceiver cellIdReceiver;
	private SignalStrengthReceiver signalStrengthReceiver;
	private WebViewElement webview;
	private WebAppInterface webInterface;
	private UrlManager urlManager;
	private boolean autostart;
	private boolean uploading;
	/**
	 * Set by onStop so that onResume logs "app:start" only when returning from a stop, not on the
	 * first resume after creation.
	 */
	private boolean stoppedApp;

	private BroadcastReceiver network;
	private BroadcastReceiver volume;
	private TrafficReceiver trafficReceiver;
	private RSSIReceiver rssiReceiver;
	/**
	 * Taken from the launching intent's "start" extra and exposed unchanged through
	 * getLoadingStart().
	 */
	private long loadingStart;
	/**
	 * Starts false in onCreate and is changed only through setShallShowRatingDialog; onBackPressed
	 * reads it as the first rating condition.
	 */
	private boolean shallShowRatingDialog;
	private Handler restartHandler;
	private String userAgent_firefox_desktop = "Mozilla/5.0 (X11; Linux x86_64; rv:60.0) Gecko/20100101 Firefox/60.0";

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// removes the title-bar from the app
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// this keeps the screen active
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		this.setShallShowRatingDialog(false);

		this.webview = new WebViewElement(this);
		this.webInterface = new WebAppInterface(this);
		// The bridge object is registered before any page loads, so page scripts can reach it as
		// "Android" from the first page.
		this.webview.addJavascriptInterface(this.webInterface, "Android");

		this.urlManager = new UrlManager(this);
		this.uploading = false;
		this.autostart = false;

		this.trafficReceiver = new TrafficReceiver(this);
		this.rssiReceiver = new RSSIReceiver(this);
		this.network = new NetworkChangeReceiver();
		this.volume = new VolumeChangeReceiver();
		this.stoppedApp = false;
		// Telephony listeners are optional: any failure is printed and the activity carries on
		// without cell and signal data. onDestroy unregisters them only when the manager was
		// obtained.
		try {
			this.cellIdReceiver = new CellIDReceiver(this);
			this.signalStrengthReceiver = new SignalStrengthReceiver(this);
			this.telephonyManager = (TelephonyManager) this
					.getSystemService(TELEPHONY_SERVICE);
			this.telephonyManager.listen(this.cellIdReceiver,
					PhoneStateListener.LISTEN_CELL_LOCATION);
			this.telephonyManager.listen(this.signalStrengthReceiver,
					PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		// The launching intent must carry extras, including a non-null "url"; otherwise the calls
		// here and url.equals below throw.
		this.loadingStart = getIntent().getExtras().getLong("start");
		final String url = getIntent().getStringExtra("url");
		this.autostart = getIntent().getBooleanExtra("autostart", false);

		if (savedInstanceState != null) { // if there is already a saved state,
											// restore the WebView
			this.webview.restoreState(savedInstanceState);
		} else {
			// When the start page is not the mobile YouTube root, the root is pushed first.
			// Backing out of a directly opened page then lands on the main page, for a stack like
			// [root, url].
			if (!url.equals("https://m.youtube.com/")) { // if the user
															// directly clicks
															// on pages, this is
															// needed for
															// correct url
															// handling
				this.getUrlManager().addUrl("https://m.youtube.com/");
			}
			this.getUrlManager().addUrl(url);

			Log.i("WebView_YouTube", "000");

			// Posting to the view's queue runs loadUrl only after onCreate returns and
			// setContentView has attached the layout.
			this.webview.post(new Runnable() {
				@Override
				public void run() {
					Log.i("WebView_YouTube", "0001");
					YouTubeActivity.this.webview.loadUrl(url); // loads
																			// the
																			// starting
																			// page
					Log.i("WebView_YouTube", "0002");
				}
			});
		}
		this.setContentView(this.webview.getLayout());

		if (askForRatings) {
			// pop-up dialog which asks the user to rate the app
			ShouldRateDialog shouldRateAppDialog = new ShouldRateDialog(this);
		}

		if (LaunchActivity.measurementmode == true) {
			// More than 10 stored info entries trigger a pin; with 10 or fewer nothing is pinned
			// here.
			if ((InformationContainer.getInstance(this).getYoutubeInfos().size()) > 10) {
				Upload.pinData(this, false,
						InformationContainer.getInstance(this));
			}

			boolean isDataPinned = false;
			while (isDataPinned == false) {
				isDataPinned = this.isDataPinned();
			}

			Upload.pushData(this, InformationContainer.getInstance(this), false);
			System.out.println("[LanvoVex] ------ Current time ---- "
					+ System.currentTimeMillis());
			// The restart is scheduled for the next full hour. It relaunches the same intent, so
			// the fresh instance schedules the next one. It is cancelled in onDestroy.
			this.restartHandler = new Handler();
			this.restartHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Measurement mode is checked again when the callback fires, because the flag
					// is static and may have changed during the delay.
					if (LaunchActivity.measurementmode == true) {
						Intent intent = getIntent();
						YouTubeActivity.this.finish();
						startActivity(intent);
					}
				}
			}, millisToFullHour());
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.webview.saveState(outState); // saves state of the WebView
	}

	@Override
	public void onResume() {
		super.onResume();
		this.webview.onResume();

		if (this.stoppedApp) {
			this.createEvent(System.currentTimeMillis(), "app:start");
			this.stoppedApp = false;
		}

		this.resumeReceiver();

	}

	@Override
	public void onPause() {
		super.onPause();
		this.webview.onPause();
		try {
			// WebView.onPause is looked up by name through reflection and invoked on the webview.
			// Each reflective failure is only printed, so pausing never stops the lifecycle.
			Class.forName("android.webkit.WebView")
					.getMethod("onPause", (Class[]) null)
					.invoke(this.webview, (Object[]) null); // pauses the
															// WebView via
															// reflection
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Receivers stop before "app:stop" is recorded. The stoppedApp flag then makes the next
		// onResume log "app:start".
		this.webview.stopLoading();

		this.stopReceiver();
		this.createEvent(System.currentTimeMillis(), "app:stop");

		this.stoppedApp = true;

	}

	protected void onDestroy() {
		// A restart still pending belongs to this instance only.
		if (this.restartHandler != null) {
			this.restartHandler.removeCallbacksAndMessages(null);
		}
		if (this.telephonyManager != null) {
			this.telephonyManager.listen(this.cellIdReceiver, PhoneStateListener.LISTEN_NONE);
			this.telephonyManager.listen(this.signalStrengthReceiver, PhoneStateListener.LISTEN_NONE);
		}
		this.webview.destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// While an upload started from here is running, back presses are ignored. Nothing in this
		// class resets uploading.
		if (!this.uploading) {
			if (!(this.getUrlManager().isEmpty())) {
				// "videoend:aborted" is logged at most once per video, guarded by the interface's
				// videoend flag, which is set here.
				if (!(this.webInterface.isVideoendSet())) {
					this.webInterface.setIsVideoendSet(true);
					InformationContainerYouTubeEvent event = new InformationContainerYouTubeEvent(
							"videoend:aborted");
					InformationContainer.getInstance(this)
							.addYouTubeEvent(event);
					System.out.println("[LanvoVex] EVENT timestamp: "
							+ event.getTimestamp() + "; " + "event: "
							+ event.getEvent());
				}

				// More than two stacked URLs means the user leaves one video for another page.
				// Example: [root, video1, video2] gives "videoend:change", while [root, video1]
				// gives "videoend:mainpage".
				if (this.getUrlManager().getUrlStack().size() > 2) {
					this.createEvent(System.currentTimeMillis(),
							"videoend:change");
				} else {
					this.createEvent(System.currentTimeMillis(),
							"videoend:mainpage");
				}

				// The rating screen opens only if the dialog is allowed, the video ran past
				// timeLimit, and it is neither rated nor already showing a rating. With
				// goBack=true, onActivityResult performs the back navigation afterwards.
				if (this.shallShowRatingDialog()
						&& this.getWebInterface().getCurrentLengthOfVideo() > timeLimit
						&& !this.getWebInterface().isRated().get()
						&& !this.getWebInterface().showsRating().get()) {
					Intent intent = new Intent(this, RatingActivity.class);
					intent.putExtra("goBack", true);
					intent.putExtra("idle", false);
					startActivityForResult(intent, ACTIVITY_REQUEST);
				} else {
					this.urlManager.goToPreviousUrl();
					String currentUrl = this.urlManager.getCurrentUrl();
					// A null current URL leads to another onBackPressed call, which runs the same
					// checks on the shorter stack until a URL loads or the stack is empty.
					if (currentUrl != null) {
						this.webview.loadUrl(currentUrl);
					} else {
						this.onBackPressed();
					}
				}
			} else {
				// Leaving with more than 10 info entries pins the data and marks the upload as in
				// progress instead of finishing directly.
				if ((InformationContainer.getInstance(this).getYoutubeInfos()
						.size()) > 10) {
					Upload.pinData(this, true,
							InformationContainer.getInstance(this));
					this.uploading = true;
				} else {
					this.finish();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (requestCode == ACTIVITY_REQUEST && resultCode == Activity.RESULT_OK) {
			Toast.makeText(this, R.string.ok, Toast.LENGTH_LONG).show();
			// signalizes the user that his entering has been saved
			int[] result = intent.getIntArrayExtra("result");
			boolean goBack = intent.getBooleanExtra("goBack", false);
			boolean idle = intent.getBooleanExtra("idle", false);
			this.createEvent(System.currentTimeMillis(), "ratinglike:"
					+ result[0]);
			this.createEvent(System.currentTimeMillis(), "ratingquality:"
					+ result[1]);
			this.createEvent(System.currentTimeMillis(), "ratingstreaming:"
					+ result[2]);
			this.createEvent(System.currentTimeMillis(), "ratingacceptability:"
					+ result[3]);
			InformationContainer.getInstance(this).getYoutubeMap()
					.addRating(String.valueOf(result[2]));
			// Marking the video as rated keeps the next back press from opening RatingActivity
			// again for it.
			this.getWebInterface().isRated().set(true);
			this.getWebInterface().resetParameter();
			this.createEvent(System.currentTimeMillis(), "dialog:finished");
			Upload.pinData(this, false, InformationContainer.getInstance(this));
			this.getWebViewElement().resumeTimers();

			// goBack repeats the back navigation that was deferred in onBackPressed. Otherwise the
			// page reloads, unless the rating came from an idle prompt.
			if (goBack) {
				this.getUrlManager().goToPreviousUrl();
				this.getWebViewElement().loadUrl(
						this.getUrlManager().getCurrentUrl());
			} else if (!idle) {
				this.webview.reload();
			}

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only portrait and landscape are recorded; any other orientation value adds no event.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			InformationContainerYouTubeEvent event = new InformationContainerYouTubeEvent(
					"screenorientation:portrait");
			InformationContainer.getInstance(this).addYouTubeEvent(event);
			System.out.println("[LanvoVex] EVENT timestamp: "
					+ event.getTimestamp() + "; event: " + event.getEvent());
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			InformationContainerYouTubeEvent event = new InformationContainerYouTubeEvent(
					"screenorientation:landscape");
			InformationContainer.getInstance(this).addYouTubeEvent(event);
			System.out.println("[LanvoVex] EVENT timestamp: "
					+ event.getTimestamp() + "; event: " + event.getEvent());
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.youtubemenu, menu);
		return true;
	}

	@Override
	// handles the selection of items of the menu
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.statistics: {

			// With more than 10 info entries the data is pinned and the statistics open at once.
			// Otherwise the statistics open only if earlier YouTube ids exist, and failing that a
			// "no info" toast is shown.
			if ((InformationContainer.getInstance(this).getYoutubeInfos()
					.size()) > 10) {
				Upload.pinData(this, true,
						InformationContainer.getInstance(this));
				Intent intent = new Intent(this, StatisticsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				if (StatisticsInformationContainer.getInstance(this)
						.getYoutubeIds().size() > 0) {
					this.finish();
					Intent intent = new Intent(this, StatisticsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					Toast.makeText(this.getBaseContext(), R.string.noInfo,
							Toast.LENGTH_LONG).show();
				}
			}
			return true;
		}
		case R.id.main_page: {
			if ((InformationContainer.getInstance(this).getYoutubeInfos()
					.size()) > 10) {
				Upload.pinData(this, true,
						InformationContainer.getInstance(this));
			} else {
				this.finish();
			}
			return true;
		}
		case R.id.map: {
			if ((InformationContainer.getInstance(this).getYoutubeInfos()
					.size()) > 10) {
				Upload.pinData(this, true,
						InformationContainer.getInstance(this));
			}

			boolean isDataPinned = false;
			while (isDataPinned == false) {
				isDataPinned = this.isDataPinned();
			}

			Upload.pushData(this, InformationContainer.getInstance(this), false);

			// Polls the local datastore every 500 ms for a remaining "smartQoE_MAP" object, with
			// the limit set to 1 since presence is enough. When none is left, AsyncMapTask is
			// started. A ParseException ends the polling without posting again.
			final Handler h = new Handler();

			// waits until no map data is left in the local datastore
			h.post(new Runnable() {
				@Override
				public void run() {
					final ParseQuery query = ParseQuery.getQuery("smartQoE_MAP");
					query.fromLocalDatastore();
					query.setLimit(1);
					try {
						if (query.find().size() > 0) {
							h.postDelayed(this, 500);
						} else {
							new AsyncMapTask(YouTubeActivity.this, true).execute();
						}
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
				}
			});
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Paired with stopReceiver: onResume starts both measurers and registers the connectivity and
	 * volume broadcast receivers.
	 */
	public void resumeReceiver() {

		this.trafficReceiver.startMeasuring();
		this.rssiReceiver.startMeasuring();
		this.registerReceiver(this.network, new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE"));
		this.registerReceiver(this.volume, new IntentFilter(
				"android.media.VOLUME_CHANGED_ACTION"));

	}

	public void stopReceiver() {

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; that case is ignored so the measurers are still stopped.
		try {
			this.unregisterReceiver(this.network);
			this.unregisterReceiver(this.volume);
		} catch (IllegalArgumentException e) {
		}
		
		this.trafficReceiver.stopMeasuring();
		this.rssiReceiver.stopMeasuring();

	}

	/**
	 * If any of the info, event or statistics lists still holds entries, a check is scheduled 500
	 * ms later, and that check reschedules itself the same way. The value returned is the local
	 * flag, initialised to true.
	 */
	private boolean isDataPinned() {
		boolean dataPinned = true;
		if ((InformationContainer.getInstance(this).getYoutubeInfos().size()) > 0
				|| (InformationContainer.getInstance(this).getYoutubeEvents()
						.size()) > 0
				|| (InformationContainer.getInstance(this)
						.getYoutubeStatistics()).size() > 0) {

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					YouTubeActivity.this.isDataPinned();
				}
			}, 500);
		}
		return dataPinned;
	}

	public UrlManager getUrlManager() {
		return this.urlManager;
	}

	public TrafficReceiver getTrafficReceiver() {
		return this.trafficReceiver;
	}

	public WebViewElement getWebViewElement() {
		return this.webview;
	}

	public WebAppInterface getWebInterface() {
		return this.webInterface;
	}

	public boolean getAutostart() {
		return this.autostart;
	}

	public void setAutostart(boolean autostart) {
		this.autostart = autostart;
	}

	public long getLoadingStart() {
		return this.loadingStart;
	}

	public void setShallShowRatingDialog(boolean shallShowRatingDialog) {
		this.shallShowRatingDialog = shallShowRatingDialog;
	}

	public boolean shallShowRatingDialog() {
		return this.shallShowRatingDialog;
	}

	/**
	 * Wraps the given timestamp and event label into a YouTube event, adds it to the shared
	 * container and prints it to stdout.
	 */
	private void createEvent(long timestamp, String event) {
		InformationContainerYouTubeEvent ytEvent = new InformationContainerYouTubeEvent(
				timestamp, event);
		InformationContainer.getInstance(this).addYouTubeEvent(ytEvent);
		System.out.println("[LanvoVex] EVENT " + ytEvent);
	}

	// ------------Time-Calculations---------------//

	/**
	 * Returns the milliseconds until the next full hour
	 * 
	 * @return
	 */
	private long millisToFullHour() {
		// Example: at 14:37:12.500, adding one hour gives 15:37:12.500, and zeroing minutes,
		// seconds and milliseconds gives 15:00:00.000, a delay of 1,367,500 ms. The second
		// currentTimeMillis call is read a little later, so the result is a few milliseconds
		// smaller.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.HOUR, 1);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return (calendar.getTimeInMillis() - System.currentTimeMillis());
	}

	private long millisToFullMinute() {
		// Same rounding method as millisToFullHour at minute resolution. Example: at 10:05:42.300,
		// the next minute is 10:06:00.000, a delay of 17,700 ms.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.MINUTE, 1);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return (calendar.getTimeInMillis() - System.currentTimeMillis());
	}
}
