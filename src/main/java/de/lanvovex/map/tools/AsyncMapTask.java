/*
 * Loads session data on a background thread behind a blocking progress dialog, then optionally
 * finishes the calling activity and opens the map screen. onPreExecute runs on the UI thread,
 * doInBackground fills the shared InformationContainer, and onPostExecute reacts on the UI thread
 * once that work is done.
 */
package de.lanvovex.map.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;

import de.lanvovex.InformationContainer;
import de.lanvovex.R;
import de.lanvovex.map.MapActivity;

public class AsyncMapTask extends AsyncTask<String, Integer, String> {
	private Activity activity;
	private ProgressDialog dialog;
	private boolean finish;

	public AsyncMapTask(Activity activity, boolean finish) {
		this.activity = activity;
		this.finish = finish;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		dialog= new ProgressDialog(new ContextThemeWrapper(activity, android.R.style.Theme_Dialog));
        dialog.setTitle(R.string.loadingMap);
		dialog.setMessage(activity.getResources().getString(R.string.internetWarning));
        // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
        dialog.setCancelable(false);
        dialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		InformationContainer.getInstance(activity).retrieveAndSetAllSessions(0);
		// The string params are ignored, and onPostExecute only hands the "Done" result to super.
		InformationContainer.getInstance(activity).retrieveAndSetMySessions(InformationContainer.getInstance(activity).getDeviceId(), 0);
		return "Done";
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if (finish)
			activity.finish();
		
		// The map opens only when the container reports internet access; otherwise the dialog
		// simply closes.
		if (InformationContainer.getInstance(activity).isInternetAvailable(activity)) {
			Intent intent = new Intent(activity, MapActivity.class);
			activity.startActivity(intent);
		}
		
		dialog.dismiss();
	}
}
