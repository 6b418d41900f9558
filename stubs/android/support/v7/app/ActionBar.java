// Stand-in for the Android support library's ActionBar: hands each call on to the platform action bar.
package android.support.v7.app;

/**
 * Only two calls exist here, unlike the abstract support-library ActionBar.
 */
public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    public void setIcon(int resId) {
        bar.setIcon(resId);
    }
}
