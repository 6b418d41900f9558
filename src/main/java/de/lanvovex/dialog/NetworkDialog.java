/*
 * Checks connectivity once, at construction. With an active network, it records that network's
 * state in InformationContainer and is dismissed without ever showing. Without one, it shows a
 * non-cancelable dialog offering to finish the activity or retry. Retry builds a fresh
 * NetworkDialog, which repeats the check, and dismisses this one, so the user loops until a
 * network appears or they give up.
 */
package de.lanvovex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;

import de.lanvovex.InformationContainer;
import de.lanvovex.R;

/**
 * Displays a dialog to force the user having an internet connection in case he lacked internet
 * during start of app, can retry here until a connection is available
 * 
 */
public class NetworkDialog extends Dialog {

    public NetworkDialog(final Activity activity) {
        super(activity, R.style.custDialog);
        ConnectivityManager cm =
                (ConnectivityManager) activity
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            setContentView(R.layout.noinetdialog);
            setTitle(R.string.internetConnection);
            ((Button) findViewById(R.id.finishButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
            ((Button) findViewById(R.id.retryButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new NetworkDialog(activity);
                    dismiss();
                }
            });
            setCancelable(false);
            show();
        }
        else {
            InformationContainer ic = InformationContainer.getInstance(activity);
            // The type and subtype of the active network are turned into the state value that
            // InformationContainer stores.
            ic.setNetworkState(ic.getNetworkState(activeNetwork.getType(), activeNetwork.getSubtype()));
            dismiss();
        }
    }
}
