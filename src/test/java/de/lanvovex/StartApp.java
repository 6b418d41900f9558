/*
 * Drives the app as a user would and saves what ends up on the screen. start launches
 * LaunchActivity with a main intent, or with a view intent when -Durl is set. settle then builds
 * each activity the app starts, in turn, while both the looper clock and the real clock move on.
 * Each id named in -Dclicks is looked up on the topmost window showing it and clicked, with
 * another settle after each click. Finally the front activity's windows are drawn centred onto one
 * bitmap, saved as PNG, and their visible texts are printed.
 */
package de.lanvovex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of starting the app (README): launches LaunchActivity, starts the activities the
 * app starts, taps the views named in -Dclicks, then writes the screen in front to
 * target/screen.png and prints its texts. Run on its own: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * The activity built most recently; its windows are the ones searched and drawn.
     */
    private Activity front;
    /**
     * Copies of the started intents queued by the recording monitor; settle takes them off the
     * front.
     */
    private List<Intent> started;

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void start() throws Exception {
        // the user allows location and storage when asked
        TestSupport.grantAll();
        Intent launch = new Intent(Intent.ACTION_MAIN);
        String url = System.getProperty("url");
        // An empty url property counts as absent and keeps the main intent.
        if (url != null && !url.isEmpty()) {
            launch = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // Recording must begin before the launch, or the first starts would be missed.
        started = TestSupport.recordStarts();
        front = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        settle();
        String clicks = System.getProperty("clicks", "");
        // Empty entries, from a blank property or doubled commas, are skipped; each name is looked
        // up as an id resource in the app's package.
        for (String name : clicks.split(",")) {
            if (!name.trim().isEmpty()) {
                View view = find(front.getResources().getIdentifier(name.trim(), "id", front.getPackageName()));
                if (view == null) {
                    throw new AssertionError("no view " + name + " on the screen");
                }
                view.performClick();
                settle();
            }
        }
        List<View> roots = windows();
        // windows puts the front decor view first, so it sets the bitmap size.
        View screen = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White fills any area the windows leave uncovered.
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            canvas.save();
            // dialogs and overlays sit in the middle of the screen
            canvas.translate((screen.getWidth() - root.getWidth()) / 2f, (screen.getHeight() - root.getHeight()) / 2f);
            // save and restore undo each window's offset before the next window is drawn.
            root.draw(canvas);
            canvas.restore();
            printTexts(root);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + front.getClass().getSimpleName() + " written to target/screen.png");
    }

    /**
     * Runs the main looper, its clock moving on, and the app's background work for a few seconds,
     * following each started activity.
     */
    private void settle() throws Exception {
        // 100 rounds of 30 ms idle and 30 ms sleep move the looper clock three seconds. At most
        // one started intent is built per round, so a chain of starts is followed in order.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            if (!started.isEmpty()) {
                Intent next = started.remove(0);
                // The class is loaded from the intent's component and narrowed to Activity; setup
                // takes it through create, start and resume.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                front = Robolectric.buildActivity(type, next).setup().get();
            }
            Thread.sleep(30);
        }
    }

    /**
     * The windows on the screen, bottom first.
     */
    @SuppressWarnings("unchecked")
    private List<View> windows() throws Exception {
        // WindowManagerGlobal's private mViews list holds the attached root views and is read by
        // reflection.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> shown = new ArrayList<>();
        for (View root : (List<View>) views.get(instance)) {
            // A root counts if it is shown and its context is the front activity, or a
            // ContextThemeWrapper around it, such as a dialog's.
            if (root.isShown() && (root.getContext() == front || root.getContext() instanceof android.view.ContextThemeWrapper
                    && ((android.view.ContextThemeWrapper) root.getContext()).getBaseContext() == front)) {
                shown.add(root);
            }
        }
        // The decor view is forced to the front of the list, so roots.get(0) in start is always
        // the activity's own screen.
        if (shown.isEmpty() || shown.get(0) != front.getWindow().getDecorView()) {
            shown.add(0, front.getWindow().getDecorView());
        }
        return shown;
    }

    private View find(int id) throws Exception {
        List<View> roots = windows();
        // Searching from the last window down finds a view on a dialog before a view under it with
        // the same id.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // A view that is not visible hides its whole subtree, so its children are not walked.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
