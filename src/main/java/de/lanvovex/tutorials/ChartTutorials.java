/*
 * Shows a one-step showcase on the chart screen that highlights the action bar and explains the
 * chart options. The singleUse ID stops it from appearing again once it has been dismissed.
 */
package de.lanvovex.tutorials;

import android.view.View;

import de.lanvovex.R;
import de.lanvovex.statistics.charts.ChartActivity;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class ChartTutorials {

  ChartActivity chartActivity;

  public ChartTutorials(ChartActivity chartActivity) {
    this.chartActivity = chartActivity;
  }

  public void presentStartScreenTutorial(){

    // The action bar container is a framework view, so its id is looked up by name in the android
    // package instead of through R.
    View actionBar = chartActivity.getWindow().getDecorView().findViewById(
            chartActivity.getResources().getIdentifier("action_bar_container", "id", "android"));

    ShowcaseConfig config = new ShowcaseConfig();
    config.setDelay(500); // half second between each showcase view

    MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(chartActivity);
    sequence.setConfig(config);

    // A rectangle highlights the whole bar, and a touch anywhere dismisses it.
    sequence.addSequenceItem(new MaterialShowcaseView.Builder(chartActivity).setTarget(actionBar)
          .setContentText(chartActivity.getResources().getString(R.string.tutorialChartOptions))
          .withRectangleShape(true)
          .setDismissOnTouch(true)
          .setDismissText(chartActivity.getResources().getString(R.string.tutorialDismissal))
          .setContentTextColor(chartActivity.getResources().getColor(R.color.black))
          .setMaskColour(chartActivity.getResources().getColor(R.color.masktransp))
          .setDelay(50)
          .singleUse("ChartOptions") // provide a unique ID used to ensure it is only shown once
          .build());

    sequence.start();

  }
}
