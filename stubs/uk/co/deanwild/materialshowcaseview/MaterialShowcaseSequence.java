// Stand-in for MaterialShowcaseView's MaterialShowcaseSequence: shows its items one after another over the activity.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.Queue;

public class MaterialShowcaseSequence {
  private final Activity activity;
  private final Queue<MaterialShowcaseView> items = new LinkedList<>();
  private final Handler handler = new Handler(Looper.getMainLooper());
  private ShowcaseConfig config;

  public MaterialShowcaseSequence(Activity activity) { this.activity = activity; }

  public void setConfig(ShowcaseConfig config) { this.config = config; }

  public void addSequenceItem(MaterialShowcaseView item) { items.add(item); }

  /** Shows the first item that is due; each dismissal shows the next one after the config delay. */
  public void start() { showNext(); }

  /** Skips items without a target or already shown once (singleUse) and shows the next one left. */
  void showNext() {
    MaterialShowcaseView item;
    while ((item = items.poll()) != null) {
      if (item.show(activity, this)) return;
    }
  }

  void onItemDismissed() { handler.postDelayed(this::showNext, config == null ? 0 : config.getDelay()); }
}
