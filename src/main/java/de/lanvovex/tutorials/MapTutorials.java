/*
 * Holds three guided showcase sequences for the map screen, each built the same way. Each finds
 * its target views, sets up a MaterialShowcaseSequence with 500 ms between items, and adds items
 * that share text colour, mask colour and dismissal text before starting. Every item has its own
 * singleUse ID, so a step already seen is skipped even if its sequence starts again. Callers pick
 * which sequence fits the current screen state.
 */
package de.lanvovex.tutorials;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.lanvovex.R;
import de.lanvovex.map.MapActivity;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class MapTutorials {

  MapActivity mapActivity;

  public MapTutorials(MapActivity mapActivity) {
    this.mapActivity = mapActivity;
  }


  /**
   * Start screen tour, shown in this order: map settings container, provider image, then legend
   * container.
   */
  public void presentStartScreenTutorial(){

    // These casts assume the layout declares these ids as a LinearLayout, an ImageView and a
    // LinearLayout; a different view type throws ClassCastException.
    LinearLayout mapsettingView = (LinearLayout) mapActivity.findViewById(R.id.mapContainer);
    ImageView providerView = (ImageView) mapActivity.findViewById(R.id.legendImage);
    LinearLayout legendView = (LinearLayout) mapActivity.findViewById(R.id.legendContainer);

    ShowcaseConfig config = new ShowcaseConfig();
    config.setDelay(500); // half second between each showcase view

    MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(mapActivity);
    sequence.setConfig(config);

    // Unlike the other items, this one uses a circle shape with a negative shape padding around
    // the map container.
    sequence.addSequenceItem(new MaterialShowcaseView.Builder(mapActivity).setTarget(mapsettingView)
        .setContentText(mapActivity.getResources().getString(R.string.tutorialMap))
        .withCircleShape()
        .setDismissOnTouch(true)
        .setDismissText(mapActivity.getResources().getString(R.string.tutorialDismissal))
        .setContentTextColor(mapActivity.getResources().getColor(R.color.black))
        .setMaskColour(mapActivity.getResources().getColor(R.color.masktransp))
        .setShapePadding(-300)
        .setDelay(50)
        .singleUse("Icons") // provide a unique ID used to ensure it is only shown once
        .build());

    // withRectangleShape(false) here, while most other items pass true or nothing.
    sequence.addSequenceItem(new MaterialShowcaseView.Builder(mapActivity).setTarget(providerView)
        .setContentText(mapActivity.getResources().getString(R.string.tutorialProvider))
        .withRectangleShape(false)
        .setDismissOnTouch(true)
        .setDismissText(mapActivity.getResources().getString(R.string.tutorialDismissal))
        .setContentTextColor(mapActivity.getResources().getColor(R.color.black))
        .setMaskColour(mapActivity.getResources().getColor(R.color.masktransp))
        .setDelay(50)
        .singleUse("Provider") // provide a unique ID used to ensure it is only shown once
        .build());

    sequence.addSequenceItem(new MaterialShowcaseView.Builder(mapActivity).setTarget(legendView)
        .setContentText(mapActivity.getResources().getString(R.string.tutorialLegend))
        .withRectangleShape()
        .setDismissOnTouch(true)
        .setDismissText(mapActivity.getResources().getString(R.string.tutorialDismissal))
        .setContentTextColor(mapActivity.getResources().getColor(R.color.black))
        .setMaskColour(mapActivity.getResources().getColor(R.color.masktransp))
        .setDelay(50)
        .singleUse("Anzeige") // provide a unique ID used to ensure it is only shown once
        .build());

    sequence.start();
  }

  /**
   * Explains the heatmap colour scale first, then the options menu in the action bar. The action
   * bar is found by its framework id name, not through R.
   */
  public void presentHeatmapLegendTutorial(){

    LinearLayout scale = (LinearLayout) mapActivity.findViewById(R.id.mapLegend);
    View actionBar = mapActivity.getWindow().getDecorView().findViewById(
        mapActivity.getResources().getIdentifier("action_bar_container", "id", "android"));

    ShowcaseConfig config = new ShowcaseConfig();
    config.setDelay(500); // half second between each showcase view

    MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(mapActivity);
    sequence.setConfig(config);

    sequence.addSequenceItem(new MaterialShowcaseView.Builder(mapActivity).setTarget(scale)
        .setContentText(mapActivity.getResources().getString(R.string.tutorialHeatmapLegend))
        .withRectangleShape(true)
        .setDismissOnTouch(true)
        .setDismissText(mapActivity.getResources().getString(R.string.tutorialDismissal))
        .setContentTextColor(mapActivity.getResources().getColor(R.color.black))
        .setMaskColour(mapActivity.getResources().getColor(R.color.masktransp))
        .setDelay(50)
        .singleUse("Legende") // provide a unique ID used to ensure it is only shown once
        .build());


    sequence.addSequenceItem(new MaterialShowcaseView.Builder(mapActivity).setTarget(actionBar)
        .setContentText(mapActivity.getResources().getString(R.string.tutorialOptionMenu))
        .withRectangleShape(true)
        .setDismissOnTouch(true)
        .setDismissText(mapActivity.getResources().getString(R.string.tutorialDismissal))
        .setContentTextColor(mapActivity.getResources().getColor(R.color.black))
        .setMaskColour(mapActivity.getResources().getColor(R.color.masktransp))
        .setDelay(50)
        .singleUse("Option") // provide a unique ID used to ensure it is only shown once
        .build());

    sequence.start();

  }

  /**
   * A single-item sequence that targets whatever view getInfoWindow returns at call time.
   */
  public void presentRatingsListTutorial() {

    View infoWindow = mapActivity.getInfoWindow();

    ShowcaseConfig config = new ShowcaseConfig();
    config.setDelay(500); // half second between each showcase view

    MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(mapActivity);
    sequence.setConfig(config);

    sequence.addSequenceItem(new MaterialShowcaseView.Builder(mapActivity).setTarget(infoWindow)
        .setContentText(mapActivity.getResources().getString(R.string.tutorialInfoWindow))
        .withRectangleShape(true)
        .setDismissOnTouch(true)
        .setDismissText(mapActivity.getResources().getString(R.string.tutorialDismissal))
        .setContentTextColor(mapActivity.getResources().getColor(R.color.black))
        .setMaskColour(mapActivity.getResources().getColor(R.color.masktransp))
        .setDelay(50)
        .singleUse("InfoWindow") // provide a unique ID used to ensure it is only shown once
        .build());

    sequence.start();
  }

}
