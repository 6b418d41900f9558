// Stand-in for the Android support library's AppCompatActivity: its action bar is the platform one.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    /**
     * Gives a new wrapper on each call, whereas AppCompat returns one cached bar.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }
}
