/*
 * Shows the terms of service as a titled dialog that appears as soon as it is constructed and
 * closes when its button is tapped.
 */
package de.lanvovex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import de.lanvovex.R;

public class ToSDialog extends Dialog{

    public ToSDialog(Context context) {
        super(context, R.style.custDialog);
        setTitle(R.string.termTitle);
        setContentView(R.layout.tosdialog);
        ((Button) findViewById(R.id.tosButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        show();
    }

}
