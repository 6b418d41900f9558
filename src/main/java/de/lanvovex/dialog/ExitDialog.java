package de.lanvovex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import de.lanvovex.InformationContainer;
import de.lanvovex.R;
import de.lanvovex.upload.Upload;

/**
 * Shows a confirmation dialog to verify the user's will to close. When clicked on "yes", uploads the data and terminates YoMo!, when clicked
 * on "no", the activity continues
 * 
 */
public class ExitDialog extends Dialog {

    /**
     * The dialog is built and shown directly by the constructor; creating an instance is enough to
     * show it.
     */
    public ExitDialog(final Activity activity) {
    	super(activity);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.exitandgpsdialog);
    	((Button) findViewById(R.id.yesButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the upload starts; the final true flag is passed on to
                // Upload.pushData for the closing path.
                dismiss();
                Upload.pushData(activity, InformationContainer.getInstance(activity) ,true);
                
            }
        });
    	 ((Button) findViewById(R.id.noButton)).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
            	 dismiss();
             }
         });
      setCancelable(true);
        show();
    }
}
