/*
 * Pins a list of Parse objects to the local datastore in the background and reports the outcome to
 * the given save callback when run.
 */
package de.lanvovex.upload;

import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.List;

public class PinData implements Runnable {
	private List<ParseObject> objects;
	private SaveCallback callback = null;
	
	public PinData (PinDataTask task, List<ParseObject> objects, SaveCallback callback) {
		this.objects = objects;
		this.callback = callback;
	}
	
	public void run() {
		ParseObject.pinAllInBackground(objects, callback);	
	}

}
