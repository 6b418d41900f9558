/*
 * Lets the user pick whose ratings the map shows, in a two-tab dialog. The first tab lists
 * operators from all markers and the second from the user's own markers, and a TabFactory builds
 * each tab's content. The constructor only stores the MapActivity; init must be called to build
 * the layout and show the dialog. Tab tags are the same localized strings as the tab labels. init,
 * the swipe handler and TabFactory all select or compare tabs by those strings.
 */
package de.lanvovex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import de.lanvovex.R;
import de.lanvovex.map.MapActivity;

/**
 * Shows a dialog where the user can select the operator of whom to display the ratings in the map
 * 
 */
public class MapTabbedDialog extends Dialog {

    private MapActivity mapActivity;
    private TabHost tabs;
    /**
     * X position of the last touch-down, read when the finger lifts to decide the swipe direction.
     */
    private float lastX;

    public MapTabbedDialog(MapActivity mapActivity) {
        super(mapActivity, R.style.custDialog);
        this.mapActivity = mapActivity;
        lastX = 0;
    }

    /**
     * Initialization
     */
    public void init() {
        setTitle(R.string.operatorSelection);
        setContentView(R.layout.tabdialog);
        setCanceledOnTouchOutside(false);

        // config of layout of dialog
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) mapActivity.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Height is 80% of the screen: for example, 1920 pixels gives 1536.
        lp.height = (int) (dm.heightPixels * 0.8);

        // setting up tabs
        tabs = (TabHost) findViewById(R.id.tabhost);
        // setup must run before any tab is added, because this TabHost is taken from an inflated
        // layout.
        tabs.setup();

        // first an overview of all ratings
        TabSpec ts1 = tabs.newTabSpec(mapActivity.getString(R.string.all));
        TextView tv = new TextView(mapActivity);
        tv.setText(mapActivity.getString(R.string.all));
        tv.setPadding(8, 4, 8, 4);
        tv.setTextColor(mapActivity.getResources().getColor(R.color.black));
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        tv.setMinLines(2);
        tv.setBackgroundResource(R.drawable.apptheme_tab_indicator_holo);
        ts1.setIndicator(tv);

        ts1.setContent(new TabFactory(mapActivity, this, mapActivity.getAllMarkers()));
        tabs.addTab(ts1);

        // second all own ratings
        TextView tv2 = new TextView(mapActivity);
        tv2.setText(mapActivity.getString(R.string.myRatings));
        tv2.setPadding(8, 4, 8, 4);
        tv2.setTextColor(mapActivity.getResources().getColor(R.color.black));
        tv2.setTextSize(16);
        tv2.setGravity(Gravity.CENTER);

        tv2.setBackgroundResource(R.drawable.apptheme_tab_indicator_holo);
        TabSpec ts2 = tabs.newTabSpec(mapActivity.getString(R.string.myRatings));

        ts2.setIndicator(tv2);
        ts2.setContent(new TabFactory(mapActivity, this, mapActivity.getMyMarkers()));
        tabs.addTab(ts2);

        // setting active tab according to involved showed tab
        if (mapActivity.isFactionAll())
            tabs.setCurrentTabByTag(mapActivity.getString(R.string.all));
        else
            tabs.setCurrentTabByTag(mapActivity.getString(R.string.myRatings));

        // Showing comes last, so the dialog appears with both tabs built and with the tab matching
        // the map's faction already active.
        show();
    }

    /**
     * Possibility to switch tab via changing screen
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swipe detection compares only the down and up x positions. For example, down at 100 and
        // up at 300 moves from All to My ratings, and up at 50 would move back. Any difference
        // counts, and a move toward the tab already shown does nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastX = event.getX();
                break;
            }
            case MotionEvent.ACTION_UP:
                // move to right
                float currentX = event.getX();
                if (lastX < currentX
                        && tabs.getCurrentTabTag().equals(mapActivity.getString(R.string.all)))
                    tabs.setCurrentTabByTag(mapActivity.getString(R.string.myRatings));
                // move to left
                if (lastX > currentX
                        && tabs.getCurrentTabTag().equals(mapActivity.getString(R.string.myRatings)))
                    tabs.setCurrentTabByTag(mapActivity.getString(R.string.all));
                break;
        }
        // The event is still passed on, so the dialog's default touch handling runs as well.
        return super.onTouchEvent(event);
    }
}
