/*
 * Drives the storing of one or more session containers, each processed on its own thread. There
 * the info, event and statistic batches are prepared and pinned, and any earlier map record of the
 * same session is unpinned before a new one is pinned. A modal progress dialog stays up from
 * construction until the last PinDataCallback counts the shared numberOfPinnedFiles down to zero.
 * When a batch cannot be prepared, the dialog and toast are closed and the activity is finished,
 * while the remaining batches are still attempted.
 */
package de.lanvovex.upload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import de.lanvovex.InformationContainer;
import de.lanvovex.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class PinDataTask {

	private ProgressDialog dialog = null;
	private Activity activity = null;
	private Toast toast = null;
	private boolean finish;
	private int numberOfPinnedFiles;
	 
	public PinDataTask(Activity activity, boolean finish) {
		this.activity = activity;
		this.finish = finish;
		// Four matches the batches started per container: info, events, statistics and map; each
		// successful pin callback subtracts one.
		this.numberOfPinnedFiles = 4;
		dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(R.string.pinning));
		// Not cancelable, so the user cannot dismiss the dialog while the pins are pending.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	private void doTransmission(final InformationContainer info) {
		
		List<ParseObject> objects = null;
		
		// Store main data
		objects = PrepareData.prepareInfoObjects(info);
		if(objects!=null) {
			PinDataCallback cb = new PinDataCallback(this, finish, objects, 0);
			// run() is called directly; the pin itself is started asynchronously by
			// pinAllInBackground, so the next batch is prepared without waiting.
			new PinData(this, objects, cb).run();
		} else {
			if(toast!=null)
				toast.cancel();
			if(dialog.isShowing())
				dialog.dismiss();
			
			activity.finish();
		}
		
		//Store event data
		objects = PrepareData.prepareEventObjects(info);
		if(objects!=null) {
			PinDataCallback cb = new PinDataCallback(this, finish, objects, 0);
			new PinData(this, objects, cb).run();
		} else {
			if(toast!=null)
				toast.cancel();
			if(dialog.isShowing())
				dialog.dismiss();
			
			activity.finish();
		}
		
		//Store statistic data
		objects = PrepareData.prepareStatisticObjects(info);
		if(objects!=null) {
			PinDataCallback cb = new PinDataCallback(this, finish, objects, 0);
			new PinData(this, objects, cb).run();
		} else {
			if(toast!=null)
				toast.cancel();
			if(dialog.isShowing())
				dialog.dismiss();
			
			activity.finish();
		}
		
		// Replace an already pinned map record of this session
		final String currentTimeString = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.GERMAN).format(info.getInitTime().getTime());
		ParseQuery<ParseObject> mapQuery = ParseQuery.getQuery("smartQoE_MAP");
		mapQuery.fromLocalDatastore();
		mapQuery.whereEqualTo("session_timestamp", currentTimeString);
		
		mapQuery.findInBackground(new FindCallback<ParseObject>() {
			
			@Override
			public void done(List<ParseObject> matchList, ParseException e) {
				// Existing matches are unpinned first and the new map record is pinned only in the
				// unpin callback, leaving at most one local record per session.
				if(matchList.size()>0) {
					ParseObject.unpinAllInBackground(matchList, new DeleteCallback() {
						
						@Override
						public void done(ParseException e) {
							doMapRecord(info);							
						}
					});
				} else {
					doMapRecord(info);
				}
			}
		});
		
	}
	
	/**
	 * Pins the single map record of the session; called from the query callback after any old
	 * record is removed.
	 */
	public void doMapRecord(InformationContainer info) {
		List<ParseObject> objects;
		objects = PrepareData.prepareMapObjects(info);
		if(objects!=null) {
			PinDataCallback cb = new PinDataCallback(this, finish, objects, 0);
			new PinData(this, objects, cb).run();
		} else {
			if(toast!=null)
				toast.cancel();
			if(dialog.isShowing())
				dialog.dismiss();
			
			activity.finish();
		}
	}
	
	/**
	 * Each container is handled on a thread of its own, since its files are saved to the server
	 * there; it always returns true because the work is only started, not finished.
	 */
	public Boolean doInBackground(final InformationContainer... infosContainer) {
		
		System.out.println("doInBackground started.");
		
		for(int i = 0; i < infosContainer.length; i++) {
			
			class MyRunnable implements Runnable {
				
				InformationContainer data = null;
				
				public MyRunnable(InformationContainer i) {
					data = i;
				}
				
				public void run() {
					System.out.println("doTransmission started.");
					doTransmission(data);
				}
			}
			
			new Thread(new MyRunnable(infosContainer[i])).start();
		}	
		
		return true;
	}

	public Activity getActivity() {
		return activity;
	}

	public ProgressDialog getDialog() {
		return dialog;
	}

	public Toast getToast() {
		return toast;
	}

	public int getNumberOfPinnedFiles() {
		return numberOfPinnedFiles;
	}

	public void setNumberOfPinnedFiles(int numberOfPinnedFiles) {
		this.numberOfPinnedFiles = numberOfPinnedFiles;
	}
}
