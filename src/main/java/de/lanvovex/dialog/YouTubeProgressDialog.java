/*
 * Non-cancelable progress dialog with a loading title and an internet warning, shown as soon as it
 * is constructed; the caller has to dismiss it.
 */
package de.lanvovex.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import de.lanvovex.R;

/**
 * Progress dialog shown while YouTube content is loading
 * 
 */
public class YouTubeProgressDialog extends ProgressDialog {

    public YouTubeProgressDialog(Context context) {
        super (context, android.R.style.Theme_Dialog);
        setTitle(R.string.loadingYoutube);
        setMessage(context.getResources().getString(R.string.internetWarning));
        setCancelable(false);
        show();
    }

}
