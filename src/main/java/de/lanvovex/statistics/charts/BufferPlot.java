/*
 * Builds a line chart of one video session: current play time and available playback time as step
 * lines, quality segments with resolution labels, near-vertical start and end markers, and filled
 * bands for stallings and pauses. The constructor stores the inputs and derives the session start,
 * end and trigger timestamps. generatePlot then fills the shared dataset and multi-series
 * renderer, where the series at each index is drawn by the renderer at the same index, so every
 * series must be added together with its renderer and in the same order. Every x value is a
 * timestamp minus init, divided by 1000.
 */
package de.lanvovex.statistics.charts;

import android.content.Context;
import android.graphics.Color;

import de.lanvovex.R;
import de.lanvovex.statistics.StatisticsCalculator;
import de.lanvovex.youtube.tools.InformationContainerYouTube;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

public class BufferPlot {

	private Context context;

	private XYSeriesRenderer rendererPlaytime;
	private XYSeriesRenderer rendererAvailablePlaybacktime;
	private XYSeriesRenderer rendererQuality;
	private XYSeriesRenderer rendererStart;
	private XYSeriesRenderer rendererEnd;
	/**
	 * Reassigned for each stalling entry, so it refers only to the last one's renderer; every one
	 * of them is also added to mRenderer.
	 */
	private XYSeriesRenderer rendererStalling;
	private XYSeriesRenderer rendererStallingDummy;
	private XYSeriesRenderer rendererPause;
	private XYSeriesRenderer rendererPauseDummy;
	private ArrayList<InformationContainerYouTube> infos;
	private ArrayList<InformationContainerYouTubeEvent> events;
	private ArrayList<String> stallings;
	private ArrayList<String> qualities;
	private ArrayList<String> pauses;
	private XYMultipleSeriesRenderer mRenderer;
	private XYMultipleSeriesDataset dataset;

	private long videoend;
	private long videostart;
	/**
	 * Trigger timestamp from the events; it is subtracted from every timestamp, so the x axis
	 * starts at it.
	 */
	private long init;

	/**
	 * Axis maxima set by defineMRendererSettings; the zoom listener clamps zoomed axes back to
	 * them.
	 */
	private double maxX;
	private double maxY;

	private int playtimeColor = Color.rgb(0, 205, 0);
	private int bufferColor = Color.rgb(0, 0, 139);
	private int qualityColor = Color.rgb(205, 0, 205);
	private int startColor = Color.rgb(32, 178, 170);
	private int endColor = Color.rgb(205, 0, 0);
	private int stallingColor = Color.rgb(238, 118, 0);
	private int pauseColor = Color.rgb(12, 90, 230);

	/**
	 * Only generatePlot fills dataset and mRenderer; the getters return these same objects, so
	 * references taken before generatePlot see the filled chart afterwards.
	 */
	public BufferPlot(Context context, ArrayList<InformationContainerYouTube> infos,
			ArrayList<InformationContainerYouTubeEvent> events, ArrayList<String> stallings,
			ArrayList<String> qualities, ArrayList<String> pauses) {
		this.context = context;
		this.infos = infos;
		this.events = events;
		StatisticsCalculator sc = new StatisticsCalculator(context);
		videoend = sc.getVideoEnd(infos, events);
		videostart = sc.getVideoStart(infos);
		init = sc.getTrigger(events);
		this.stallings = stallings;
		this.qualities = qualities;
		this.pauses = pauses;

		mRenderer = new XYMultipleSeriesRenderer();
		dataset = new XYMultipleSeriesDataset();
	}

	public GraphicalView generatePlot() {

		// calculate timestamps & percentages and define the plot

		rendererPlaytime = new MyXYSeriesRenderer(context, playtimeColor, false, true);
		rendererAvailablePlaybacktime = new MyXYSeriesRenderer(context, bufferColor, false, true);
		rendererQuality = new MyXYSeriesRenderer(context, qualityColor, true, true);
		rendererStart = new MyXYSeriesRenderer(context, startColor, false, true);
		rendererEnd = new MyXYSeriesRenderer(context, endColor, false, true);

		// Stalling and pause bands go in first, so they get the lowest series indices and the main
		// lines are drawn over them.
		createStallingEntries(stallings, init);
		createPauseEntries(pauses, init);
		
		// Each addSeries here is matched by the addSeriesRenderer at the same position below;
		// reordering one list without the other would draw series with the wrong renderer.
		dataset.addSeries(getPlaytimeSeries(infos));
		dataset.addSeries(getBufferSeries(infos));
		dataset.addSeries(getQualitySeries(qualities, videostart, infos));
		dataset.addSeries(getStartSeries(videostart, infos));
		dataset.addSeries(getEndSeries(videoend, infos));

		mRenderer.addSeriesRenderer(rendererPlaytime);
		mRenderer.addSeriesRenderer(rendererAvailablePlaybacktime);
		mRenderer.addSeriesRenderer(rendererQuality);
		mRenderer.addSeriesRenderer(rendererStart);
		mRenderer.addSeriesRenderer(rendererEnd);

		// Dummies come last and give stalling and pause one legend entry each, since every
		// per-entry renderer hides its own legend item.
		createStallingDummy(stallings);
		createPauseDummy(pauses);
		
		// Axis limits are taken from a freshly rebuilt buffer series, not from the dataset.
		defineMRendererSettings(infos);

		return ChartFactory.getLineChartView(context, dataset, mRenderer);
	}

	public XYMultipleSeriesRenderer getmRenderer() {
		return mRenderer;
	}
	
	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	private void defineMRendererSettings(ArrayList<InformationContainerYouTube> infos) {
		mRenderer.setShowAxes(true);
		mRenderer.setClickEnabled(false);
		mRenderer.setBackgroundColor(Color.WHITE);
		mRenderer.setMarginsColor(Color.WHITE);

		mRenderer.setXTitle(context.getString(R.string.xLabel));
		mRenderer.setXLabelsColor(Color.BLACK);
		mRenderer.setXAxisColor(Color.BLACK);

		mRenderer.setYTitle(context.getString(R.string.yLabel), 0);
		mRenderer.setYLabels(10);
		mRenderer.setYLabelsColor(0, Color.BLACK);
		mRenderer.setYAxisColor(Color.BLACK);

		mRenderer.setAxesColor(Color.BLACK);
		mRenderer.setLabelsColor(Color.BLACK);

		mRenderer.setXAxisMin(0);
		// A last buffer point at x = 57.3 gives an x maximum of 58; above 100, only 5 labels are
		// requested.
		mRenderer.setXAxisMax(Math.floor(this.getBufferSeries(infos).getMaxX()) + 1);
		maxX = mRenderer.getXAxisMax();
		if (maxX > 100) {
			mRenderer.setXLabels(5);
		}
		else {
			mRenderer.setXLabels(10);
		}
		// The cast truncates before the 15% headroom is added: a maximum buffer value of 40.7
		// becomes 40, and the y axis ends at 46.0.
		int maxY = (int) this.getBufferSeries(infos).getMaxY();
		mRenderer.setYAxisMin(0);
		mRenderer.setYAxisMax(maxY + (maxY * 0.15));
		this.maxY = mRenderer.getYAxisMax();
		mRenderer.setPanEnabled(true, true);
		// Panning is limited to the initial axis ranges.
		mRenderer.setPanLimits(new double[] {0, mRenderer.getXAxisMax(), 0, mRenderer.getYAxisMax()});
		mRenderer.setZoomEnabled(true, true);
		mRenderer.setZoomRate((float) 1.05);
		mRenderer.setExternalZoomEnabled(true);
		mRenderer.setYLabelsPadding(40);
		mRenderer.setMargins(new int[] { context.getResources().getDimensionPixelOffset(R.dimen.graphMarginTop), context.getResources().getDimensionPixelOffset(R.dimen.graphMarginLeft),
				context.getResources().getDimensionPixelOffset(R.dimen.graphMarginBottom), context.getResources().getDimensionPixelOffset(R.dimen.graphMarginRight) });
		mRenderer.setAxisTitleTextSize(context.getResources().getDimension(R.dimen.graphAxisTitleTextSize));
		mRenderer.setLabelsTextSize(context.getResources().getDimension(R.dimen.graphLabelsTextSize));
		mRenderer.setLegendTextSize(context.getResources().getDimension(R.dimen.graphLegendTextSize));
		mRenderer.setLegendHeight(context.getResources().getDimensionPixelOffset(R.dimen.graphLegendHeight));
		mRenderer.setFitLegend(true);
	}

	/**
	 * Builds a step line of getCurrentTime: each new value is preceded by a point 0.01 before its
	 * x that holds the previous value. For samples at init+2000 with 1.5 and init+4000 with 3.0,
	 * the points are (0,0), (1.99,0), (2,1.5), (3.99,1.5), (4,3.0). With no samples, only (0,0)
	 * remains.
	 */
	private XYSeries getPlaytimeSeries(ArrayList<InformationContainerYouTube> infos) {
		XYSeries playtimeSeries = new XYSeries(context.getString(R.string.currentPlaytime));
		playtimeSeries.add(0, 0);
		if (infos.size() != 0) {
			Double current;
			Double prev = (double) 0;
			for (int i = 0; i < infos.size(); i++) {
				current = Double.valueOf(Double.valueOf(infos.get(i).getTimestamp() - init) / 1000);
				// Always true because (0,0) was added first, so even the first sample gets a step
				// up from zero.
				if (playtimeSeries.getItemCount() > 0) {
					playtimeSeries.add(current - 0.01, prev);
				}
				prev = Double.valueOf(infos.get(i).getCurrentTime());
				playtimeSeries.add(current, prev);
			}
		}
		return playtimeSeries;
	}

	/**
	 * Uses the same step construction as the play time series, but over getAvailablePlaybackTime;
	 * defineMRendererSettings also calls it to size both axes.
	 */
	private XYSeries getBufferSeries(ArrayList<InformationContainerYouTube> infos) {
		XYSeries bufferSeries = new XYSeries(context.getString(R.string.availablePlaytime));
		bufferSeries.add(0, 0);
		if (infos.size() != 0) {
			Double current;
			Double prev = (double) 0;
			for (int i = 0; i < infos.size(); i++) {
				current = ((Double.valueOf(infos.get(i).getTimestamp())) - init) / 1000;
				if (bufferSeries.getItemCount() > 0) {
					bufferSeries.add(current - 0.01, prev);
				}
				prev = Double.valueOf(infos.get(i).getAvailablePlaybackTime());
				bufferSeries.add(current, prev);
			}
		}
		return bufferSeries;
	}

	/**
	 * Each quality string is read as resolution;start;end, with a resolution such as 720p. Every
	 * entry adds two points at its height to one shared series, so consecutive segments are joined
	 * by a line from one end to the next start. infos must not be empty, because the last sample's
	 * available playback time scales the heights.
	 */
	private XYSeries getQualitySeries(ArrayList<String> qualities, long start, ArrayList<InformationContainerYouTube> infos) {
		XYSeries qualitySeries = new XYSeries(context.getString(R.string.quality));
		double lastAvailableTime = infos.get(infos.size() - 1).getAvailablePlaybackTime();
		for (String quality : qualities) {
			String resolution = quality.split(";")[0];
			double height = Double.valueOf(resolution.split("p")[0]);
			// A parsed height of -1 is drawn as if it were 100, at a tenth of lastAvailableTime.
			if (height == -1)
				height = 100;
			long qualityStart = Long.valueOf(quality.split(";")[1]);
			// entries starting before the video start are clamped to it
			if (qualityStart < start) {
				qualityStart = start;
			}
			long qualityEnd = Long.valueOf(quality.split(";")[2]);
			double timestart = Double.valueOf(qualityStart - init) / 1000;
			double timeend = Double.valueOf(qualityEnd - init) / 1000;
			// Long division truncates before the conversion to double: a segment 1500 long gives
			// delta 1.0. delta is measured from the clamped start.
			double delta = (qualityEnd - qualityStart) / 1000;
			// Height is drawn as a fraction of lastAvailableTime, e.g. 720p with lastAvailableTime = 40
			// plots at 0.72 * 40 = 28.8.
			qualitySeries.add(timestart, height / 1000 * lastAvailableTime);
			qualitySeries.add(timeend, height / 1000 * lastAvailableTime);
			// Segments under 2 s put the label 4% of lastAvailableTime below the line, longer ones
			// 1% of lastAvailableTime above it.
			if (delta < 2) {
				// The label's x is timestart plus half the truncated delta, for example 0.5 past
				// the start when delta is 1.
				qualitySeries.addAnnotation(Integer.valueOf(resolution.split("p")[0]) + "p", timestart + (delta / 2), height / 1000 * lastAvailableTime - 0.04 * lastAvailableTime);
			}
			else {
				qualitySeries.addAnnotation(Integer.valueOf(resolution.split("p")[0]) + "p", timestart + (delta / 2), height / 1000 * lastAvailableTime + 0.01 * lastAvailableTime);
			}
		}
		return qualitySeries;
	}

	/**
	 * Draws a near-vertical marker from (x, 0) to (x + 0.01, last available playback time), where
	 * x is video_start minus init divided by 1000. The offset gives the two points distinct x
	 * values. infos must not be empty.
	 */
	private XYSeries getStartSeries(long video_start, ArrayList<InformationContainerYouTube> infos) {
		XYSeries start = new XYSeries(context.getString(R.string.start));
		start.add(Double.valueOf((video_start - init)) / 1000, 0);
		start.add((Double.valueOf((video_start - init)) / 1000) + 0.01, infos.get(infos.size() - 1).getAvailablePlaybackTime());
		return start;
	}

	/**
	 * Draws the same marker as getStartSeries, placed at video_end.
	 */
	private XYSeries getEndSeries(long video_end, ArrayList<InformationContainerYouTube> infos) {
		XYSeries end = new XYSeries(context.getString(R.string.end));
		end.add(Double.valueOf((video_end - init)) / 1000, 0);
		end.add((Double.valueOf((video_end - init)) / 1000) + 0.01, infos.get(infos.size() - 1).getAvailablePlaybackTime());
		return end;
	}

	/**
	 * Reads fields 1, 2 and 3 of each stalling string as start, end and height, and ignores field
	 * 0. Each entry becomes its own flat two-point series with its own renderer in stallingColor
	 * and a hidden legend item. The series and renderer are added together so their indices stay
	 * paired.
	 */
	private void createStallingEntries(ArrayList<String> stallings, long init) {
		long timestamp_start;
		long timestamp_end;
		double height;
		for (String s : stallings) {
			timestamp_start = Long.valueOf(s.split(";")[1]);
			timestamp_end = Long.valueOf(s.split(";")[2]);
			height = Double.valueOf(s.split(";")[3]);
			double current;
			double next;
			current = Double.valueOf((timestamp_start - init)) / 1000;
			next = Double.valueOf((timestamp_end - init)) / 1000;
			XYSeries xy = new XYSeries(context.getString(R.string.stalling));
			xy.add(current, height);
			xy.add(next, height);
			dataset.addSeries(xy);
			rendererStalling = new MyXYSeriesRenderer(context, stallingColor, false, false);
			// BOUNDS_ALL fills below the flat line along its whole length, which gives a band from
			// start to end up to that height.
			XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
			fill.setColor(stallingColor);
			rendererStalling.addFillOutsideLine(fill);
			mRenderer.addSeriesRenderer(rendererStalling);
		}
	}
	
	/**
	 * Added only when there is at least one stalling: a single origin point whose renderer keeps
	 * its legend item, so "Stalling" appears once in the legend in stallingColor.
	 */
	private void createStallingDummy(ArrayList<String> stallings) {
		if (stallings.size() > 0) {
			XYSeries xy = new XYSeries("Stalling");
			xy.add(0, 0);
			rendererStallingDummy = new XYSeriesRenderer();
			rendererStallingDummy.setColor(stallingColor);
			rendererStallingDummy.setLineWidth(context.getResources().getDimensionPixelOffset(R.dimen.graphLine));
			dataset.addSeries(xy);
			mRenderer.addSeriesRenderer(rendererStallingDummy);
		}
	}

	/**
	 * Reads fields 0, 1 and 2 of each pause string as start, end and height, one position earlier
	 * than in stalling strings. Otherwise each entry is built the same way as a stalling band, in
	 * pauseColor.
	 */
	private void createPauseEntries(ArrayList<String> pauses, long init) {
		long timestamp_start;
		long timestamp_end;
		double height;
		for (String s : pauses) {
			timestamp_start = Long.valueOf(s.split(";")[0]);
			timestamp_end = Long.valueOf(s.split(";")[1]);
			height = Double.valueOf(s.split(";")[2]);
			double current;
			double next;
			current = Double.valueOf((timestamp_start - init)) / 1000;
			next = Double.valueOf((timestamp_end - init)) / 1000;
			XYSeries xy = new XYSeries(context.getString(R.string.pause));
			xy.add(current, height);
			xy.add(next, height);
			dataset.addSeries(xy);
			rendererPause = new MyXYSeriesRenderer(context, pauseColor, false, false);
			XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
			fill.setColor(pauseColor);
			rendererPause.addFillOutsideLine(fill);
			mRenderer.addSeriesRenderer(rendererPause);
		}
	}
	
	/**
	 * Adds the same legend-only origin point as createStallingDummy, and only when there is at
	 * least one pause.
	 */
	private void createPauseDummy(ArrayList<String> pauses) {
		if (pauses.size() > 0) {
			XYSeries xy = new XYSeries("Pause");
			xy.add(0, 0);
			rendererPauseDummy = new XYSeriesRenderer();
			rendererPauseDummy.setColor(pauseColor);
			rendererPauseDummy.setLineWidth(context.getResources().getDimensionPixelOffset(R.dimen.graphLine));
			dataset.addSeries(xy);
			mRenderer.addSeriesRenderer(rendererPauseDummy);
		}
	}

	/**
	 * Returns a new listener on each call. The listener reads maxX and maxY when a zoom happens,
	 * so it clamps to the real limits only after generatePlot has run; before that, both are 0.
	 */
	public BufferZoomListener getZoomListener() {
		return new BufferZoomListener();
	}

	class BufferZoomListener implements ZoomListener {
		private BufferZoomListener() {
		}

		/**
		 * Clamps each axis back into [0, maxX] and [0, maxY] after a zoom. For example, zooming
		 * out to an x range of -3..70 with maxX at 58 becomes 0..58.
		 */
		public void zoomApplied(ZoomEvent e) {
			if (mRenderer.getXAxisMin() < 0) {
				mRenderer.setXAxisMin(0);
			}
			if (mRenderer.getXAxisMax() > maxX) {
				mRenderer.setXAxisMax(maxX);
			}
			if (mRenderer.getYAxisMin() < 0) {
				mRenderer.setYAxisMin(0);
			}
			if (mRenderer.getYAxisMax() > maxY) {
				mRenderer.setYAxisMax(maxY);
			}

		}

		public void zoomReset() {
		}
	}

}
