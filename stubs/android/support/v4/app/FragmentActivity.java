// Stand-in for the Android support library's FragmentActivity: a plain platform Activity.
package android.support.v4.app;

import android.app.Activity;

/**
 * Has no getSupportFragmentManager, unlike the support library's FragmentActivity.
 */
public class FragmentActivity extends Activity {
}
