/*
 * Collects a rating from three rating bars and a yes/no radio group. It returns the rating to the
 * caller as a four-element int array under "result", together with the goBack and idle flags from
 * the launching intent, unchanged. Showing the screen records a dialog:show event, and back
 * presses are refused with a hint. The button is the only way this code finishes the screen,
 * always with RESULT_OK.
 */
package de.lanvovex;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Toast;

import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;

/**
 *
 * Displays a rating dialog.
 *
 * The user is able to set ratings and return those to the calling Activity.
 *
 */
public class RatingActivity extends Activity {

    /**
     * Slots 0 to 2 hold the raw progress of the three bars. Slot 3 holds 1 for yes, -1 for any
     * other checked option and 0 when nothing is checked.
     */
    private int[] result;
    private boolean goBack;
    private boolean idle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ratingactivity);
        setTitle(R.string.rating);

        // Records when the rating screen appeared, stamped with the current time.
        createEvent(System.currentTimeMillis(), "dialog:show");

        goBack = this.getIntent().getBooleanExtra("goBack", false);
        idle = this.getIntent().getBooleanExtra("idle", false);

        // Initialize all values with 0.
        result = new int[4];
        result[0] = 0;
        result[1] = 0;
        result[2] = 0;
        result[3] = 0;

        ((Button) findViewById(R.id.btn)).setOnClickListener(new ClickListener());
    }

    /**
     * Keeps the user from leaving without a rating and shows a hint
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(this, getString(R.string.rateAbort), Toast.LENGTH_SHORT).show();
    }

    /**
     * On Configuration Change, used so the Rating Activity is displayed
     * correctly, when the screen is rotated
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // A new layout brings new views with their layout defaults, so values set before rotation
        // are lost and the button listener must be attached again.
        setContentView(R.layout.ratingactivity);
        ((Button) findViewById(R.id.btn)).setOnClickListener(new ClickListener());
    }

    private void createEvent(long time, String type) {
        InformationContainerYouTubeEvent event = new InformationContainerYouTubeEvent(time, type);
        InformationContainer.getInstance(this).addYouTubeEvent(event);
        System.out.println("[LanvoVex] EVENT " + event);
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            RatingBar bar1 = (RatingBar)RatingActivity.this.findViewById(R.id.evaluation1);
            RatingBar bar2 = (RatingBar)RatingActivity.this.findViewById(R.id.evaluation2);
            RatingBar bar3 = (RatingBar)RatingActivity.this.findViewById(R.id.evaluation3);
            RadioGroup radioGroup = (RadioGroup)RatingActivity.this.findViewById(R.id.evaluation4);
            // Stores each bar's raw progress, whose scale depends on that bar's max and step size
            // in the layout.
            result[0] = bar1.getProgress();
            result[1] = bar2.getProgress();
            result[2] = bar3.getProgress();

            int ident = radioGroup.getCheckedRadioButtonId();
            View radioButton = radioGroup.findViewById(ident);
            if (radioButton != null) {
                int ind = radioGroup.indexOfChild(radioButton);
                RadioButton rad = (RadioButton) radioGroup.getChildAt(ind);
                String selection = rad.getText().toString();
                // Compares the label with the localized yes string, so any other checked option
                // counts as no and gives -1.
                if(selection.equals(getString(R.string.yes))) {
                    result[3] = 1;
                } else {
                    result[3] = -1;
                }

            } else {
                result[3] = 0;
            }


            Intent resultIntent = new Intent();
            // The array goes back under "result", and the two flags are copied from the launching
            // intent so the caller gets them back as they were.
            resultIntent.putExtra("result", result);

            resultIntent.putExtra("goBack", goBack);
            resultIntent.putExtra("idle", idle);

            RatingActivity.this.setResult(Activity.RESULT_OK, resultIntent);

            RatingActivity.this.finish();
        }
    }
}
