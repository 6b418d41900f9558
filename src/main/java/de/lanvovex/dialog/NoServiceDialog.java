/*
 * Tells the user the server cannot be reached and then ends the calling activity, whether OK or
 * back is pressed; touches outside the dialog are ignored.
 */
package de.lanvovex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import de.lanvovex.R;

/**
 * Opens in case the temporary needed service is unreachable
 * 
 */
public class NoServiceDialog extends Dialog {

    /**
     * Kept for the back handler. It must be an Activity, since both exit paths cast it to one.
     */
    Context context;
    public NoServiceDialog(final Context context) {
        super(context, R.style.custDialog);
        setTitle(R.string.serverUnreachable);
        setContentView(R.layout.noservicedialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
        ((Button) findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ((Activity) context).finish();
            }
        });
        show();
    }

    @Override
    public void onBackPressed() {
        dismiss();
        ((Activity) context).finish();
    }

}
