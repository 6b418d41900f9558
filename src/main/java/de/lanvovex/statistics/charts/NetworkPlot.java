/*
 * Builds an AChartEngine line chart of one video session's network behaviour from logged events.
 * It plots cumulative download volume, per-sample download amount in megabits, and a step line for
 * the radio access technology, all against seconds since the trigger. The constructor fixes the
 * time anchors. generatePlot then configures the shared renderer, builds the three series and
 * pairs each with its renderer. Axis limits found during setup (maxX, volMax, thrMax) are kept in
 * fields because the RAT series and the zoom listener reuse them, so defineMRendererSettings has
 * to run before getRATSeries.
 */
package de.lanvovex.statistics.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import de.lanvovex.R;
import de.lanvovex.statistics.StatisticsCalculator;
import de.lanvovex.youtube.tools.InformationContainerYouTube;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

public class NetworkPlot {

  /**
   * Holds two y scales: index 0 is the left throughput axis and index 1 is the right volume axis,
   * which the RAT series also uses.
   */
  private XYMultipleSeriesRenderer mRenderer;
  private XYMultipleSeriesDataset dataset;
  private XYSeriesRenderer rendererDLVolume;
  private XYSeriesRenderer rendererDLThroughput;
  private XYSeriesRenderer rendererRAT;

  private int volumeColor = Color.rgb(0, 205, 0);
  private int throughputColor = Color.rgb(0, 0, 139);
  private int ratColor = Color.rgb(205, 0, 205);

  /**
   * Set in defineMRendererSettings. maxX and the two y maxima bound zooming, and volMax also
   * scales the heights of the RAT steps.
   */
  private double volMax, thrMax, maxX;
  private Context context;
  private ArrayList<InformationContainerYouTube> infos;
  private ArrayList<InformationContainerYouTubeEvent> events;
  /**
   * Each x value is (timestamp - init) / 1000, so init is the zero point of the time axis and
   * videoend marks where the volume and RAT lines stop.
   */
  private long videostart, init, videoend;
  /**
   * True when the volume series is shown in megabytes. getDLVolumeSeries sets it as a side effect,
   * and the right axis title reads it.
   */
  private boolean mbytes;

  /**
   * Height of each access technology's RAT step as a fraction of volMax, looked up by lower-case
   * name. Names not listed here fall back to 0.1.
   */
  private HashMap<String, Double> accessTable = new HashMap<>();


  public NetworkPlot(Context context,
      ArrayList<InformationContainerYouTube> infos,
      ArrayList<InformationContainerYouTubeEvent> events) {

    this.context = context;
    this.infos = infos;
    this.events = events;

    // The three anchors come from the full info and event lists before any series is built, so
    // every series shares one time base.
    StatisticsCalculator statsCalc = new StatisticsCalculator(context);
    videoend = statsCalc.getVideoEnd(infos, events);
    videostart = statsCalc.getVideoStart(infos);
    init = statsCalc.getTrigger(events);
    mbytes = false;
    // Two scales let throughput and volume keep independent y ranges on the same x axis.
    mRenderer = new XYMultipleSeriesRenderer(2);
    dataset = new XYMultipleSeriesDataset();

    accessTable.put("wifi", 0.7);
    accessTable.put("lte", 0.6);
    accessTable.put("hspa+", 0.5);
    accessTable.put("hspa", 0.4);
    accessTable.put("umts", 0.3);
    accessTable.put("edge", 0.2);

  }

  /**
   * Settings come first because they set volMax and mbytes, which getRATSeries and the axis title
   * need. Series and renderers are added in the same order because the chart pairs series i with
   * renderer i.
   */
  public GraphicalView generatePlot() {
    // create series renderers
    rendererDLVolume = new MyXYSeriesRenderer(context, volumeColor, false, true);
    rendererDLThroughput = new MyXYSeriesRenderer(context, throughputColor, false, true);
    rendererRAT = new MyXYSeriesRenderer(context, ratColor, true, true);

    defineMRendererSettings(infos, videoend);

    // -- download volume series
    dataset.addSeries(getDLVolumeSeries(videoend));
    // -- download throughput series
    dataset.addSeries(getDLThroughputSeries(videoend));
    // -- rat series
    dataset.addSeries(getRATSeries(videoend));

    // add separate renderers for different units to the renderer
    mRenderer.addSeriesRenderer(rendererDLVolume);
    mRenderer.addSeriesRenderer(rendererDLThroughput);
    mRenderer.addSeriesRenderer(rendererRAT);

    // create view and return it
    return ChartFactory.getLineChartView(context, dataset, mRenderer);
  }


  public XYMultipleSeriesRenderer getmRenderer() {
    return mRenderer;
  }

  public XYMultipleSeriesDataset getDataset() {
    return dataset;
  }

  private void defineMRendererSettings(ArrayList<InformationContainerYouTube> video, long videoend) {
    mRenderer.setShowAxes(true);
    mRenderer.setClickEnabled(false);

    mRenderer.setBackgroundColor(Color.WHITE);
    mRenderer.setMarginsColor(Color.WHITE);

    /* X - AXIS SETTINGS */
    mRenderer.setXTitle(context.getString(R.string.xLabel));
    mRenderer.setXLabelsColor(Color.BLACK);
    mRenderer.setXAxisColor(Color.BLACK);
    mRenderer.setXAxisMin(0d);
    // The volume series ends with a point at videoend, so its largest x is the session length. For
    // example, videoend - init = 95,400 ms gives 95.4 s and an axis max of 96.
    mRenderer.setXAxisMax(Math.floor(this.getDLVolumeSeries(videoend).getMaxX()) + 1);
    this.maxX = mRenderer.getXAxisMax();
    // Long sessions get fewer x labels so they don't crowd.
    if (this.maxX > 100){
      mRenderer.setXLabels(5);
    } else {
       mRenderer.setXLabels(10);
    }

    /* Y - AXIS SETTINGS */
    volMax = this.getDLVolumeSeries(videoend).getMaxY();
    thrMax = this.getDLThroughputSeries(videoend).getMaxY();
    mRenderer.setYAxisMin(0d);

    //set y axis max with space
    mRenderer.setYAxisMax(thrMax + 0.2 * thrMax, 0);
    mRenderer.setYAxisMax(volMax + 0.2 * volMax, 1);

    // set the alignment
    mRenderer.setYAxisAlign(Paint.Align.LEFT, 0);
    mRenderer.setYAxisAlign(Paint.Align.RIGHT, 1);

    // set title of left axis
    mRenderer.setYTitle(context.getResources().getString(R.string.throughputkbs), 0);
    mRenderer.setYLabels(5);

    // set colors of labels and axes
    mRenderer.setYLabelsColor(1, volumeColor);
    mRenderer.setYLabelsColor(0, throughputColor);
    mRenderer.setYAxisColor(Color.BLACK);
    mRenderer.setAxesColor(Color.BLACK);
    mRenderer.setLabelsColor(Color.BLACK);

    // set the title of right axis depending on calculated size of bytes
    if (mbytes) {
      mRenderer.setYTitle(context.getResources().getString(R.string.volumemb), 1);
    } else {
      mRenderer.setYTitle(context.getResources().getString(R.string.volumekb), 1);
    }

    // Built-in pan and zoom are off. Only external zoom is allowed, and NetworkZoomListener clamps
    // its result.
    mRenderer.setPanEnabled(false, false);
    mRenderer.setZoomEnabled(false, false);
    mRenderer.setExternalZoomEnabled(true);
    mRenderer.setYLabelsPadding(50);

    //MARGINS - top, left, bottom, right
    mRenderer.setMargins(new int[]{157, 207, 236, 207});
    mRenderer.setAxisTitleTextSize(context.getResources()
        .getDimension(R.dimen.graphAxisTitleTextSize));
    mRenderer.setLabelsTextSize(context.getResources().getDimension(R.dimen.graphLabelsTextSize));
    mRenderer.setLegendTextSize(context.getResources().getDimension(R.dimen.graphLegendTextSize));
    mRenderer.setLegendHeight(context.getResources()
        .getDimensionPixelOffset(R.dimen.graphLegendHeight));
    mRenderer.setFitLegend(true);
  }

  /**
   * Needs at least one event whose text starts with "arbytes" and carries a byte counter after the
   * colon; with none, getLast throws. Each volume is the counter minus the first counter, so the
   * first point is always 0.
   */
  private XYSeries getDLVolumeSeries(long videoend) {
    XYSeries series = new XYSeries(context.getString(R.string.cumdlvol), 1);
    LinkedList<InformationContainerYouTubeEvent> tempEvents = new LinkedList<>();

    for (InformationContainerYouTubeEvent event : events) {
      if (event.getEvent().startsWith("arbytes")) {
        tempEvents.add(event);
      }
    }

    InformationContainerYouTubeEvent firstEvent = tempEvents.peek();

    // The span is integer-divided by 1000 before the comparison, so megabytes are chosen only
    // above 1000 kB. For example, 2,500,000 bytes gives 2500, so megabytes are used and the point
    // plots as 2.5; 1,000,999 bytes gives 1000, which stays in kB.
    if ((Long.valueOf(tempEvents.getLast().getEvent().split(":")[1]) - Long
        .valueOf(firstEvent.getEvent().split(":")[1])) / 1000 > 1000d) {
      mbytes = true;
    }

    long firstbytes = Long.valueOf(firstEvent.getEvent().split(":")[1]);
    double volume = 0d;

    while (!tempEvents.isEmpty()) {
      InformationContainerYouTubeEvent event = tempEvents.poll();
      long bytes = Long.valueOf(event.getEvent().split(":")[1]);

      if (mbytes) {
        volume = Double.valueOf(bytes - firstbytes) / 1000000;
      } else {
        volume = Double.valueOf(bytes - firstbytes) / 1000;
      }

      series.add((Double.valueOf((event.getTimestamp() - init))) / 1000, volume);
    }

    // Repeats the last volume at videoend so the line reaches the end of playback.
    series.add(Double.valueOf(videoend - init) / 1000, volume);

    return series;
  }

  /**
   * Each point is the counter increase since the previous arbytes event, converted to megabits
   * (bytes / 1,000,000 * 8), so the first point is 0. For example, counters of 1,000,000 and then
   * 1,250,000 give 0 and 2.0.
   */
  private XYSeries getDLThroughputSeries(long videoend) {
    XYSeries series = new XYSeries(context.getString(R.string.dlthroughput), 0);
    double throughput;
    LinkedList<InformationContainerYouTubeEvent> tempEvents = new LinkedList<>();

    for (InformationContainerYouTubeEvent event : events) {
      if (event.getEvent().startsWith("arbytes")) {
        tempEvents.add(event);
      }
    }

    InformationContainerYouTubeEvent firstEvent = tempEvents.peek();
    double lastbytes = Long.valueOf(firstEvent.getEvent().split(":")[1]);

    while (!tempEvents.isEmpty()) {
      InformationContainerYouTubeEvent event = tempEvents.poll();
      double bytes = Long.valueOf(event.getEvent().split(":")[1]);
      throughput = Double.valueOf(bytes - lastbytes) / 1000000;
      series.add((Double.valueOf((event.getTimestamp() - init))) / 1000,
          throughput * 8);
      lastbytes = bytes;
    }

    return series;
  }

  /**
   * Draws one flat segment for each "network" event. The segment lasts until the next such event,
   * or until videoend for the last one, and sits at volMax times the technology's fraction. Its
   * label goes at the segment's midpoint, 1% of volMax above the line. At least one network event
   * is needed, because before is dereferenced after the loop.
   */
  private XYSeries getRATSeries(long videoend) {
    XYSeries series = new XYSeries(context.getString(R.string.rat), 1);
    InformationContainerYouTubeEvent before = null;
    double lastXendpoint = 0;
    LinkedList<InformationContainerYouTubeEvent> tempEvents = new LinkedList<>();

    for (InformationContainerYouTubeEvent event : events) {
      if (event.getEvent().startsWith("network")) {
        tempEvents.add(event);
      }
    }

    while (!tempEvents.isEmpty()) {
      InformationContainerYouTubeEvent event = tempEvents.poll();

      // Each event closes the previous event's segment. For example, wifi at init and lte 4,000 ms
      // later give the points (0, 0.7*volMax) and (4, 0.7*volMax), with the wifi label at x = 2.
      if (before != null) {

        String current = before.getEvent().split(":")[1];
        double percentage;
        try {
          Double value = accessTable.get(current.toLowerCase());
          // unknown access technologies fall back to the lowest level
          percentage = value != null ? value : 0.1d;
        } catch (IllegalArgumentException e) {
          percentage = 0.1d;
        }
        double timediff = (Double.valueOf(event.getTimestamp() - before.getTimestamp())) / 1000;
        series.add(lastXendpoint, volMax * percentage);
        lastXendpoint = lastXendpoint + timediff;
        series.add(lastXendpoint, volMax * percentage);
        series.addAnnotation(current, lastXendpoint - (timediff / 2),
            volMax * percentage + volMax * 0.01);
      } else {
        // Moves the first network event's timestamp to init so the first segment starts at x = 0,
        // matching lastXendpoint. This changes the event object in the shared list.
        event.setTimestamp(init);
      }
      before = event;
    }
    // The last technology's segment runs on to videoend.
    String current = before.getEvent().split(":")[1];
    double percentage;
    try {
      Double value = accessTable.get(current.toLowerCase());
      percentage = value != null ? value : 0.1d;
    } catch (IllegalArgumentException e) {
      percentage = 0.1d;
    }
    double timediff = (Double.valueOf(videoend - before.getTimestamp())) / 1000;
    series.add(lastXendpoint, volMax * percentage);
    lastXendpoint = lastXendpoint + timediff;
    series.add(lastXendpoint, volMax * percentage);
    series.addAnnotation(current, lastXendpoint - (timediff / 2), volMax * percentage + volMax * 0.01);
    return series;
  }

  public NetworkZoomListener getZoomListener() {
    return new NetworkZoomListener();
  }

  /**
   * Keeps the zoomed view inside the axis ranges set up in defineMRendererSettings.
   */
  private class NetworkZoomListener implements ZoomListener {

    /**
     * Each bound is checked on its own, so a zoom that overshoots one side still keeps the other
     * side as zoomed.
     */
    @Override
    public void zoomApplied(ZoomEvent zoomEvent) {
      if (mRenderer.getXAxisMin() < 0) {
        mRenderer.setXAxisMin(0);
      }
      if (mRenderer.getXAxisMax() > maxX) {
        mRenderer.setXAxisMax(maxX);
      }
      if (mRenderer.getYAxisMin() < 0) {
        mRenderer.setYAxisMin(0);
      }
      // Each y axis keeps the range set up for it, headroom included: throughput on the left
      // (scale 0), volume on the right (scale 1).
      if (mRenderer.getYAxisMax() > thrMax + 0.2 * thrMax) {
        mRenderer.setYAxisMax(thrMax + 0.2 * thrMax);
      }
      if (mRenderer.getYAxisMin(1) < 0) {
        mRenderer.setYAxisMin(0, 1);
      }
      if (mRenderer.getYAxisMax(1) > volMax + 0.2 * volMax) {
        mRenderer.setYAxisMax(volMax + 0.2 * volMax, 1);
      }
    }

    @Override
    public void zoomReset() {
      // nothing to do
    }
  }
}
