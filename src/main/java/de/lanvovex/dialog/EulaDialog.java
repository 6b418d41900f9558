/*
 * A modal terms dialog that shows itself from its constructor and cannot be dismissed with the
 * back button. Accepting stores eulaKey as true in the given preferences and closes the dialog;
 * declining closes it and finishes the activity.
 */
package de.lanvovex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import de.lanvovex.R;

/**
 * Shows the terms as soon as it is built; accepting stores the key for this version, declining
 * closes the activity.
 */
public class EulaDialog extends Dialog {

    public EulaDialog(final Activity activity, final SharedPreferences prefs, final String eulaKey) {
        super(activity, R.style.custDialog);
        setTitle(R.string.termTitle);
        setContentView(R.layout.euladialog);
        setCancelable(false);
        ((Button) findViewById(R.id.acceptButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the acceptance is already stored when the dialog
                // closes.
                prefs.edit().putBoolean(eulaKey, true).commit();
                dismiss();
            }
        });
        ((Button) findViewById(R.id.declineButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before finishing so the dialog's window does not outlive its activity.
                dismiss();
                activity.finish();
            }
        });
        show();
    }
}
