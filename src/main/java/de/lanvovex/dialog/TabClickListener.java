/*
 * Handles a tap on one operator row. All rows of a tab share one ctvArray list, so unchecking them
 * all and then checking ctv leaves exactly one checked row.
 */
package de.lanvovex.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TabHost;

import de.lanvovex.R;
import de.lanvovex.map.MapActivity;

import java.util.List;

/**
 * Listens to tab changes and reloads the map content of specific operator
 * 
 */
class TabClickListener implements View.OnClickListener {
    MapActivity mapActivity;
    Dialog dialog;
    List<CheckedTextView> ctvArray;
    CheckedTextView ctv;

    public TabClickListener(MapActivity mapActivity, Dialog dialog,
            List<CheckedTextView> ctvArray, CheckedTextView ctv) {
        this.mapActivity = mapActivity;
        this.dialog = dialog;
        this.ctvArray = ctvArray;
        this.ctv = ctv;
    }

    @Override
    public void onClick(View v) {
        TabHost tabs = (TabHost) dialog.findViewById(R.id.tabhost);

        for (CheckedTextView cview : ctvArray)
            cview.setChecked(false);

        ctv.setChecked(true);

        // The current tab's tag tells the map whether the choice applies to all ratings or only
        // the user's own, and the row text names the operator; the dialog then closes.
        mapActivity.refreshOperatorSelection(tabs.getCurrentTabTag(), (String) ctv.getText());
        dialog.dismiss();
    }

}
