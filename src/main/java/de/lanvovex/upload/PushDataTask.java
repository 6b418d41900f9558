/*
 * Uploads locally pinned Parse records in four stages, always in the same order: info records,
 * then events, then stats, then map records. Each stage queries the local datastore, saves the
 * found objects to the server, unpins them and then counts what is left. If the class is empty,
 * the next stage starts with counter 0. Any failure, or records still left, reruns the same stage
 * with counter + 1. When a stage reaches maxCounter, the chain stops with an error toast. Only a
 * finished map stage counts as success; all stages share one progress dialog and the finish flag.
 */
package de.lanvovex.upload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Handler;
import android.widget.Toast;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import de.lanvovex.InformationContainer;
import de.lanvovex.R;
import de.lanvovex.dialog.UploadDialog;

import java.util.List;

/**
 * This class is responsible to push all local stored data to our parse.com
 * database.
 * 
 */
public class PushDataTask {

	/**
	 * If true, the activity is closed when the chain ends, after success and also after a stage
	 * runs out of attempts.
	 */
	private boolean finish = false;
	private Toast toast = null;
	/**
	 * Used for toasts, resource strings and the optional finish() at the end of the chain.
	 */
	private Activity activity = null;

	/**
	 * Number of attempts each stage gets. With 2, counters 0 and 1 run, and a call with counter 2
	 * goes straight to the error branch.
	 */
	private int maxCounter = 2;

	/**
	 * One dialog serves all four stages, so it stays on screen while control moves from one stage
	 * to the next.
	 */
	private ProgressDialog dialog;

	/**
	 * Creates a new PushData instance.
	 * 
	 * @param activity
	 *          is the activity from which the upload starts.
	 */
	public PushDataTask(Activity activity, boolean finish) {
		this.activity = activity;

		// The dialog is built here, on the caller's thread, and gets the same finish flag as this
		// task.
		dialog = new UploadDialog(activity, finish);

		this.finish = finish;
	}

	/**
	 * Starts the transmission of all locally stored data to the parse.com
	 * database after a short delay.
	 */
	public Boolean doInBackground() {

		// The upload chain always starts with the info stage at attempt 0.
		class MyRunnable implements Runnable {
			public void run() {
				System.out.println("doTransmission started.");
				transmitInfos(0);
			}
		}

		// A Handler created with no argument binds to the calling thread's Looper, so the caller
		// must be on a thread that has one, such as the UI thread. The run happens on that thread
		// about 500 ms later.
		new Handler().postDelayed(new MyRunnable(), 500);

		System.out.println("doInBackground finished.");

		// Returns before any upload has started, so the value says nothing about the upload's
		// outcome.
		return true;
	}

	/**
	 * This method uploads all measured information.
	 */
	public void transmitInfos(final int counter) {
		// counter counts attempts at this stage only. Every failure path below calls back in with
		// counter + 1.
		if (counter < maxCounter) {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("smartQoE_DATA");
			// Limits the query to objects pinned on the device rather than asking the server.
			query.fromLocalDatastore();
			query.findInBackground(new FindCallback<ParseObject>() {

				@Override
				public void done(final List<ParseObject> infoList, ParseException e) {
					if (e != null) {
						e.printStackTrace();

						transmitInfos(counter + 1);
					} else {
						// An empty list means nothing is waiting in this class, so the chain moves
						// on to events at attempt 0 without showing the dialog.
						if (infoList.size() > 0) {
							// The guard stops a retry or a later stage from showing the dialog a
							// second time.
							if (!dialog.isShowing()) {
								dialog.show();
							}

							ParseObject.saveAllInBackground(infoList, new SaveCallback() {

								@Override
								public void done(ParseException e) {
									if (e != null) {
										e.printStackTrace();

										transmitInfos(counter + 1);
									} else {
										// Unpinning happens only after a successful save, so
										// objects that failed to save stay pinned for the next
										// attempt.
										ParseObject.unpinAllInBackground(infoList, new DeleteCallback() {

											@Override
											public void done(ParseException e) {
												// An unpin failure uses up an attempt, like a failed
												// save.
												if (e != null) {
													e.printStackTrace();

													transmitInfos(counter + 1);
												} else {
													try {
														// isEmpty blocks while it counts. Records pinned
														// during the upload make the count non-zero, which
														// reruns this stage and uses up one attempt.
														if (isEmpty("smartQoE_DATA")) {
															transmitEvents(0);
														} else {
															transmitInfos(counter + 1);
														}
													} catch (ParseException e1) {
														e1.printStackTrace();

														transmitInfos(counter + 1);
													}
												}
											}
										});
									}
								}
							});
						} else {
							transmitEvents(0);
						}
					}
				}
			});
		} else {
			// Reached once counter equals maxCounter, for example after attempts 0 and 1 both
			// failed. Records not yet saved stay pinned.
			dialog.dismiss();

			Toast.makeText(activity, R.string.errorUpload, Toast.LENGTH_LONG)
					.show();

			if (finish) {
				activity.finish();
			}
		}
	}

	/**
	 * This method uploads all measured information (events related to YouTube).
	 */
	public void transmitEvents(final int counter) {
		// Same save, unpin and count cycle as transmitInfos, on the event class. An empty class
		// hands over to the stats stage.
		if (counter < maxCounter) {
			ParseQuery<ParseObject> query = ParseQuery
					.getQuery("smartQoE_DATA_events");
			query.fromLocalDatastore();
			query.findInBackground(new FindCallback<ParseObject>() {

				@Override
				public void done(final List<ParseObject> eventList, ParseException e) {
					if (e != null) {
						e.printStackTrace();

						transmitEvents(counter + 1);
					} else {
						if (eventList.size() > 0) {
							if (!dialog.isShowing()) {
								dialog.show();
							}

							ParseObject.saveAllInBackground(eventList, new SaveCallback() {

								@Override
								public void done(ParseException e) {
									if (e != null) {
										e.printStackTrace();

										transmitEvents(counter + 1);
									} else {
										ParseObject.unpinAllInBackground(eventList,
												new DeleteCallback() {

													@Override
													public void done(ParseException e) {
														if (e != null) {
															e.printStackTrace();

															transmitEvents(counter + 1);
														} else {
															try {
																if (isEmpty("smartQoE_DATA_events")) {
																	transmitStats(0);
																} else {
																	transmitEvents(counter + 1);
																}
															} catch (Resources.NotFoundException | ParseException e1) {
																e1.printStackTrace();

																transmitEvents(counter + 1);
															}
														}
													}
												});
									}
								}
							});
						} else {
							// No pinned events, so the chain moves to stats at attempt 0.
							transmitStats(0);
						}
					}
				}
			});
		} else {
			dialog.dismiss();

			Toast.makeText(activity, R.string.errorUpload, Toast.LENGTH_LONG)
					.show();

			if (finish) {
				activity.finish();
			}
		}
	}

	/**
	 * This method uploads all measured information (statistics).
	 */
	public void transmitStats(final int counter) {
		// Same cycle again, on the stats class. An empty class hands over to the map stage.
		if (counter < maxCounter) {
			ParseQuery<ParseObject> query = ParseQuery
					.getQuery("smartQoE_DATA_stats");
			query.fromLocalDatastore();
			query.findInBackground(new FindCallback<ParseObject>() {

				@Override
				public void done(final List<ParseObject> statsList, ParseException e) {
					if (e != null) {
						e.printStackTrace();

						transmitStats(counter + 1);
					} else {
						if (statsList.size() > 0) {
							if (!dialog.isShowing()) {
								dialog.show();
							}

							ParseObject.saveAllInBackground(statsList, new SaveCallback() {

								@Override
								public void done(ParseException e) {
									if (e != null) {
										e.printStackTrace();

										transmitStats(counter + 1);
									} else {
										ParseObject.unpinAllInBackground(statsList,
												new DeleteCallback() {

													@Override
													public void done(ParseException e) {
														if (e != null) {
															e.printStackTrace();

															transmitStats(counter + 1);
														} else {
															try {
																if (isEmpty("smartQoE_DATA_stats")) {
																	transmitMap(0);
																} else {
																	transmitStats(counter + 1);
																}
															} catch (Resources.NotFoundException | ParseException e1) {
																e1.printStackTrace();

																transmitStats(counter + 1);
															}
														}
													}
												});
									}
								}
							});
						} else {
							// No pinned stats, so the chain moves to the map stage at attempt 0.
							transmitMap(0);
						}
					}
				}
			});
		} else {
			dialog.dismiss();

			Toast.makeText(activity, R.string.errorUpload, Toast.LENGTH_LONG)
					.show();

			if (finish) {
				activity.finish();
			}
		}
	}

	/**
	 * This method uploads all measured information (geolocation).
	 */
	public void transmitMap(final int counter) {
		// Last stage. When the map class is empty after unpinning, the whole upload counts as
		// successful.
		if (counter < maxCounter) {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("smartQoE_MAP");
			query.fromLocalDatastore();
			query.findInBackground(new FindCallback<ParseObject>() {

				@Override
				public void done(final List<ParseObject> mapList, ParseException e) {
					if (e != null) {
						e.printStackTrace();

						transmitMap(counter + 1);
					} else {
						if (mapList.size() > 0) {
							if (!dialog.isShowing()) {
								dialog.show();
							}

							ParseObject.saveAllInBackground(mapList, new SaveCallback() {

								@Override
								public void done(ParseException e) {
									if (e != null) {
										e.printStackTrace();

										transmitMap(counter + 1);
									} else {
										ParseObject.unpinAllInBackground(mapList,
												new DeleteCallback() {

													@Override
													public void done(ParseException e) {
														if (e != null) {
															e.printStackTrace();

															transmitMap(counter + 1);
														} else {
															try {
																if (isEmpty("smartQoE_MAP")) {
																	// The session's ratings are on the server now; its next map
																	// record carries only the new ones.
																	InformationContainer.getInstance(activity).getYoutubeMap().removeRatings();
																	// The success toast is shown only from this branch,
																	// after all four stages have finished.
																	Toast
																			.makeText(
																					activity,
																					activity.getResources()
																							.getString(
																									R.string.successfullUpload),
																					Toast.LENGTH_SHORT)
																			.show();
																	if (toast != null) {
																		toast.cancel();
																	}

																	// The guard matters because the dialog is shown only
																	// when some stage found records.
																	if (dialog.isShowing()) {
																		dialog.dismiss();
																	}

																	if (finish) {
																		activity.finish();
																	}
																} else {
																	transmitMap(counter + 1);
																}
															} catch (Resources.NotFoundException | ParseException e1) {
																e1.printStackTrace();

																transmitMap(counter + 1);
															}
														}
													}
												});
									}
								}
							});
						}
					}
				}
			});
		} else {
			// Same end-of-attempts handling as in the other three stages.
			dialog.dismiss();

			Toast.makeText(activity, R.string.errorUpload, Toast.LENGTH_LONG)
					.show();

			if (finish) {
				activity.finish();
			}
		}
	}

	/**
	 * With this method one can check if the given class does hold any data. If
	 * not, the class is for sure empty.
	 * 
	 * @param className
	 *          describes the class which should be checked.
	 * @return if className does not owns any data, then this returns true. False
	 *         otherwise.
	 * @throws ParseException
	 */
	public boolean isEmpty(String className) throws ParseException {
		// count() runs synchronously against the local datastore and blocks the calling thread.
		// Failures reach the caller as ParseException.
		ParseQuery<ParseObject> query = ParseQuery.getQuery(className);
		query.fromLocalDatastore();

		if (query.count() == 0) {
			return true;
		} else {
			return false;
		}
	}

	public Toast getToast() {
		return toast;
	}

	public Activity getActivity() {
		return activity;
	}

	public ProgressDialog getDialog() {
		return dialog;
	}

	public boolean shouldFinish() {
		return finish;
	}
}
