/*
 * Loads the user's statistics off the UI thread and then opens the archive. onPreExecute shows a
 * non-cancelable progress dialog, and doInBackground fetches and formats the statistics in the
 * InformationContainer singleton. onPostExecute then starts ArchiveActivity, which reads the
 * formatted result from that same singleton, and dismisses the dialog.
 */
package de.lanvovex.archive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;

import de.lanvovex.InformationContainer;
import de.lanvovex.R;

/**
 * Loads the user's statistics and opens the archive afterwards
 * 
 */
public class AsyncArchiveTask extends AsyncTask<String, Integer, String> {

    private Activity activity;
    private ProgressDialog dialog;
    
    public AsyncArchiveTask(Activity activity, boolean videoSwitch) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new ProgressDialog(new ContextThemeWrapper(activity, android.R.style.Theme_Dialog));
        dialog.setTitle(R.string.loadingArchive);
        dialog.setMessage(activity.getResources().getString(R.string.internetWarning));
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected String doInBackground(String... vids) {
        InformationContainer ic = InformationContainer.getInstance(activity);
        // Formatting reads the statistics just retrieved, so these two calls must stay in this
        // order.
        ic.retrieveAndSetMyStatistics(0);
        ic.formatMyStatistics(ic.getMyStatistics());

        return "Done";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Intent intent= new Intent(activity, ArchiveActivity.class);  
    	activity.startActivity(intent);  
        dialog.dismiss();
    }

}
