/*
 * Gives two static entry points for the upload package. pinData lets the container compute its
 * data, then hands it to PinDataTask only if enough was collected. pushData starts PushDataTask
 * only when map records are pinned and the internet is reachable. Otherwise it shows a toast if
 * there is no connection, and it may finish the activity.
 */
package de.lanvovex.upload;

import android.app.Activity;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import de.lanvovex.InformationContainer;
import de.lanvovex.R;

public class Upload {

	public static void pinData(Activity activity, boolean finish,
			InformationContainer infoC) {
		int numberOfVideos = 0;
		int numberOfElements = 0;
		infoC.calculateData(activity);

		numberOfVideos = infoC.getYoutubeIds().size();

		numberOfElements = infoC.getYoutubeInfos().size();

		// Both limits must hold. One video with 11 info elements is pinned; one video with 10
		// elements is not.
		if (numberOfVideos > 0 && numberOfElements > 10) {
			new PinDataTask(activity, finish).doInBackground(infoC);
		}
	}

	public static void pushData(Activity activity, InformationContainer infoC,
			boolean finished) {
		int counter = 0;

		ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("smartQoE_MAP");
		parseQuery.fromLocalDatastore();
		try {
			// If count() throws, counter stays 0 and the call acts as if nothing were pinned.
			counter = parseQuery.count();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		// Only the map class is counted here, so records pinned in the other classes are pushed
		// only when a map record is also pinned.
		if (counter > 0) {
			if (infoC.isInternetAvailable(activity)) {
				new PushDataTask(activity, finished).doInBackground();
			} else {
				// With no connection, everything stays pinned for a later pushData call.
				Toast.makeText(activity, R.string.noInternetForUpload,
						Toast.LENGTH_LONG).show();

				if (finished) {
					activity.finish();
				}
			}
		} else {
			if (finished) {
				activity.finish();
			}
		}
	}
}
