/*
 * Asks whether the user wants to rate now. Yes sets a flag on the YouTubeActivity so it shows the
 * rating dialog, and no only closes. Back and outside touches cannot dismiss the dialog.
 */
package de.lanvovex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import de.lanvovex.R;
import de.lanvovex.youtube.YouTubeActivity;

/**
 * Dialog asking the user if he currently wants to rate
 * 
 */
public class ShouldRateDialog extends Dialog {

    /**
     * context must be a YouTubeActivity, because the yes handler casts it to one.
     */
    public ShouldRateDialog(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shouldratedialog);
        ((Button) findViewById(R.id.shouldRateYesButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((YouTubeActivity) context).setShallShowRatingDialog(true);
                dismiss();
            }
        });
    	((Button) findViewById(R.id.shouldRateNoButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCancelable(false);
        show();
    }

}
