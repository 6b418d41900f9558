/*
 * Runs a three-step showcase on the statistics screen: the selection spinner, the scrollable list
 * and the chart button, shown in that order with 500 ms between steps. Each step has its own
 * singleUse ID, so a step that has been dismissed is not shown again. Text colour, mask colour and
 * dismissal text are the same for every step.
 */
package de.lanvovex.tutorials;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.lanvovex.R;
import de.lanvovex.statistics.StatisticsActivity;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class StatisticsTutorial {

  StatisticsActivity statsActivity;

  public StatisticsTutorial(StatisticsActivity statsActivity) {
    this.statsActivity = statsActivity;
  }

  public void presentStartScreenTutorial() {

    // These casts assume the layout declares the ids as LinearLayout, ScrollView and Button; a
    // different view type throws ClassCastException.
    LinearLayout spinnerView = (LinearLayout) statsActivity.findViewById(R.id.select);
    ScrollView scrollView = (ScrollView) statsActivity.findViewById(R.id.scrollView);
    Button chartButton = (Button) statsActivity.findViewById(R.id.chartButton);

    ShowcaseConfig config = new ShowcaseConfig();
    config.setDelay(500);

    MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(statsActivity);
    sequence.setConfig(config);

    // Highlights the selection container with a rectangle; a touch anywhere dismisses it.
    sequence.addSequenceItem(new MaterialShowcaseView.Builder(statsActivity).setTarget(spinnerView)
        .setContentText(statsActivity.getResources().getString(R.string.tutorialSpinner))
        .withRectangleShape(true)
        .setDismissOnTouch(true)
        .setDismissText(statsActivity.getResources().getString(R.string.tutorialDismissal))
        .setContentTextColor(statsActivity.getResources().getColor(R.color.black))
        .setMaskColour(statsActivity.getResources().getColor(R.color.masktransp))
        .setDelay(50)
        .singleUse("Spinner") // provide a unique ID used to ensure it is only shown once
        .build());

    // Only this item sets a shape padding, and a negative one, on the scroll view's rectangle. Its
    // text comes through getString on the activity instead of through getResources.
    sequence.addSequenceItem(new MaterialShowcaseView.Builder(statsActivity).setTarget(scrollView)
        .setContentText(statsActivity.getString(R.string.tutorialListView))
        .withRectangleShape(true)
        .setDismissOnTouch(true)
        .setDismissText(statsActivity.getResources().getString(R.string.tutorialDismissal))
        .setContentTextColor(statsActivity.getResources().getColor(R.color.black))
        .setMaskColour(statsActivity.getResources().getColor(R.color.masktransp))
        .setDelay(50)
        .setShapePadding(-70)
        .singleUse("ListView") // provide a unique ID used to ensure it is only shown once
        .build());

    // The chart button is last, after the selection and the list it charts.
    sequence.addSequenceItem(new MaterialShowcaseView.Builder(statsActivity).setTarget(chartButton)
        .setContentText(statsActivity.getResources().getString(R.string.tutorialChartButton))
        .withRectangleShape()
        .setDismissOnTouch(true)
        .setDismissText(statsActivity.getResources().getString(R.string.tutorialDismissal))
        .setContentTextColor(statsActivity.getResources().getColor(R.color.black))
        .setMaskColour(statsActivity.getResources().getColor(R.color.masktransp))
        .setDelay(50)
        .singleUse("chart") // provide a unique ID used to ensure it is only shown once
        .build());

    // Steps whose singleUse ID is already recorded are skipped when the sequence starts.
    sequence.start();

  }
}
