/*
 * Shows two tabbed charts for the video whose id arrives as the "ytid" intent extra: a buffer plot
 * and a network plot. Both are built from the sample, event, stalling, quality and pause lists
 * that StatisticsInformationContainer holds for that id. The buffer view also gets a zoom listener
 * that keeps zooming within its axis limits.
 */
package de.lanvovex.statistics.charts;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TabHost;
import android.widget.TextView;

import de.lanvovex.R;
import de.lanvovex.statistics.StatisticsInformationContainer;
import de.lanvovex.tutorials.ChartTutorials;
import de.lanvovex.youtube.tools.InformationContainerYouTube;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;

import java.util.ArrayList;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartActivity extends Activity {

	private GraphicalView bufferView;
	private GraphicalView networkView;
	private NetworkPlot np;
	private BufferPlot bp;
	private TabHost tabs;
	private XYMultipleSeriesRenderer mRenderer;
	private XYMultipleSeriesDataset dataset;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chartactivity);
		this.setTitle(getString(R.string.chart));

		// retrieve videoinformations from Intent and DataContainer
		StatisticsInformationContainer sic = StatisticsInformationContainer.getInstance(this);
		Intent i = getIntent();
		String ytid = i.getStringExtra("ytid");
		ArrayList<InformationContainerYouTube> moviedata = sic.getHashInfos().get(ytid);
		ArrayList<InformationContainerYouTubeEvent> moviedata_events = sic.getHashEvents().get(ytid);
		// These calls need a non-null additional-information entry for ytid. BufferPlot also needs
		// a non-empty sample list.
		ArrayList<String> stallings = sic.getAdditionalInformation().get(ytid).getStalling();
		ArrayList<String> qualities = sic.getAdditionalInformation().get(ytid).getQuality();
		ArrayList<String> pauses = sic.getAdditionalInformation().get(ytid).getPauses();
		
		bp = new BufferPlot(this, moviedata, moviedata_events, stallings, qualities, pauses);
		// Taken before generatePlot, but generatePlot fills these same objects; both fields are
		// then reassigned from the network plot.
		mRenderer = bp.getmRenderer();
		dataset = bp.getDataset();
		bufferView = bp.generatePlot();
		bufferView.addZoomListener(bp.getZoomListener(), true, true);
		
		
		np = new NetworkPlot(this, moviedata, moviedata_events);
		mRenderer = np.getmRenderer();
		dataset = np.getDataset();
		networkView = np.generatePlot();
		
		
		tabs = (TabHost) findViewById(R.id.charttabhost);
		// setup() must be called before tabs are added to a TabHost that is found by id rather
		// than hosted by a TabActivity.
		tabs.setup();

		TabHost.TabSpec spec = tabs.newTabSpec(getString(R.string.bufferView));
		TextView tab1 = new TextView(this);
		tab1.setText(getString(R.string.bufferView));
		tab1.setPadding(8, 4, 8, 4);
		tab1.setTextColor(getResources().getColor(R.color.black));
		tab1.setTextSize(16);
		tab1.setGravity(Gravity.CENTER);
		// Only the first tab label reserves two lines of height.
		tab1.setMinLines(2);
		tab1.setBackgroundResource(R.drawable.apptheme_tab_indicator_holo);
		spec.setIndicator(tab1);
		// The tab content is the chart view that was already built, handed over unchanged by
		// MyTabFactory.
		spec.setContent(new MyTabFactory(bufferView));
		tabs.addTab(spec);

		spec = tabs.newTabSpec(getString(R.string.networkView));
		TextView tab2 = new TextView(this);
		tab2.setText(getString(R.string.networkView));
		tab2.setPadding(8, 4, 8, 4);
		tab2.setTextColor(getResources().getColor(R.color.black));
		tab2.setTextSize(16);
		tab2.setGravity(Gravity.CENTER);
		tab2.setBackgroundResource(R.drawable.apptheme_tab_indicator_holo);
		spec.setIndicator(tab2);
		spec.setContent(new MyTabFactory(networkView));
		tabs.addTab(spec);

		new ChartTutorials(this).presentStartScreenTutorial();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
