package de.lanvovex.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import de.lanvovex.R;

/**
 * Progress dialog shown while uploading or while closing the app
 * 
 */
public class UploadDialog extends ProgressDialog {

    /**
     * closing picks the message to show. The dialog cannot be cancelled, so the caller must
     * dismiss it.
     */
    public UploadDialog(Context context, boolean closing) {
        super(context);
        if (closing)
            setMessage(context.getString(R.string.closingApp));
        else
            setMessage(context.getString(R.string.uploading));
        setCancelable(false);
        show();
    }
}
