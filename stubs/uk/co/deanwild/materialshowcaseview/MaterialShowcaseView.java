// Stand-in for MaterialShowcaseView: an overlay in the mask colour with the content and dismiss texts, dismissed by a touch; singleUse remembered in SharedPreferences.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds a full-screen overlay in the mask colour with the content text and an optional dismiss
 * text, adds it to the activity's decor view after its delay, and removes it when the dismiss text
 * is tapped or, with dismissOnTouch, on any touch, then asks the sequence to go on; a singleUse id
 * is marked in SharedPreferences as the overlay appears.
 */
public class MaterialShowcaseView extends FrameLayout {
  static final String PREFS_NAME = "material_showcase_prefs";
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final TextView contentView;
  private final TextView dismissView;
  private View target;
  private boolean dismissOnTouch;
  /**
   * The shape, full-width and padding settings are only stored in this stub and never drawn,
   * unlike the library, which highlights the target with a cut-out shape.
   */
  private boolean rectangleShape;
  private boolean fullWidth;
  private int shapePadding;
  private long delay;
  private String singleUseId;
  private MaterialShowcaseSequence sequence;
  private boolean showing;

  private MaterialShowcaseView(Context context) {
    super(context);
    setBackgroundColor(Color.argb(0xDD, 0x33, 0x50, 0x75));
    setClickable(true);
    LinearLayout box = new LinearLayout(context);
    box.setOrientation(LinearLayout.VERTICAL);
    box.setGravity(Gravity.CENTER_HORIZONTAL);
    box.setPadding(48, 48, 48, 48);
    contentView = new TextView(context);
    contentView.setTextColor(Color.WHITE);
    contentView.setTextSize(18);
    dismissView = new TextView(context);
    dismissView.setTextColor(Color.WHITE);
    dismissView.setTextSize(18);
    dismissView.setPadding(0, 32, 0, 0);
    dismissView.setVisibility(GONE);
    dismissView.setOnClickListener(v -> hide());
    box.addView(contentView);
    box.addView(dismissView);
    addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
  }

  /** Schedules this item over the activity after its delay; false (nothing scheduled) without a target or when already shown once. */
  boolean show(final Activity activity, MaterialShowcaseSequence sequence) {
    if (target == null || hasFired(activity)) return false;
    this.sequence = sequence;
    handler.postDelayed(() -> {
      if (activity.isFinishing() || activity.isDestroyed()) return;
      if (hasFired(activity)) { sequence.showNext(); return; }
      if (singleUseId != null) prefs(activity).edit().putBoolean(singleUseId, true).apply();
      showing = true;
      ((ViewGroup) activity.getWindow().getDecorView())
          .addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }, delay);
    return true;
  }

  /** Removes the overlay and lets the sequence go on. */
  void hide() {
    if (!showing) return;
    showing = false;
    if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    if (sequence != null) sequence.onItemDismissed();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (dismissOnTouch) hide();
    return true;
  }

  @Override
  public boolean performClick() {
    super.performClick();
    if (dismissOnTouch) hide();
    return true;
  }

  private boolean hasFired(Context context) {
    return singleUseId != null && prefs(context).getBoolean(singleUseId, false);
  }

  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  public static class Builder {
    private final MaterialShowcaseView view;

    public Builder(Activity activity) { view = new MaterialShowcaseView(activity); }

    public Builder setTarget(View target) { view.target = target; return this; }
    public Builder setContentText(CharSequence text) { view.contentView.setText(text); return this; }
    /** The dismiss text takes the content text colour too, so both stay readable on the mask. */
    public Builder setContentTextColor(int color) {
      view.contentView.setTextColor(color);
      view.dismissView.setTextColor(color);
      return this;
    }
    public Builder setDismissText(CharSequence text) {
      view.dismissView.setText(text);
      view.dismissView.setVisibility(text == null ? GONE : VISIBLE);
      return this;
    }
    public Builder setMaskColour(int color) { view.setBackgroundColor(color); return this; }
    public Builder setDismissOnTouch(boolean dismissOnTouch) { view.dismissOnTouch = dismissOnTouch; return this; }
    public Builder withCircleShape() { view.rectangleShape = false; return this; }
    public Builder withRectangleShape() { return withRectangleShape(false); }
    public Builder withRectangleShape(boolean fullWidth) { view.rectangleShape = true; view.fullWidth = fullWidth; return this; }
    public Builder setShapePadding(int padding) { view.shapePadding = padding; return this; }
    /** Milliseconds before this item shows once it is due. */
    public Builder setDelay(long delay) { view.delay = delay; return this; }
    /** Shows the item once only; the id is remembered in the private prefs file "material_showcase_prefs". */
    public Builder singleUse(String id) { view.singleUseId = id; return this; }
    public MaterialShowcaseView build() { return view; }
  }
}
