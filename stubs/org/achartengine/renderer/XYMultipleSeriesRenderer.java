// Stand-in for AChartEngine's XYMultipleSeriesRenderer: keeps the chart settings, per-scale Y settings and series renderers; draws nothing.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XYMultipleSeriesRenderer implements Serializable {
  private static final long serialVersionUID = 1L;
  private final List<XYSeriesRenderer> renderers = new ArrayList<>();
  private final int scales;
  private final String[] yTitle;
  private final double[] yAxisMin, yAxisMax;
  private final int[] yLabelsColor;
  private final Paint.Align[] yAxisAlign;
  /**
   * The stub keeps one pair of X bounds for all scales, where the real renderer keeps a pair per
   * scale.
   */
  private double xAxisMin = Double.MAX_VALUE, xAxisMax = -Double.MAX_VALUE;
  private String xTitle = "";
  private int xLabels = 5, yLabels = 5;
  /**
   * All these colours start at 0, fully transparent black, whereas the real renderer starts its
   * axes and label colours at light grey.
   */
  private int backgroundColor, marginsColor, xLabelsColor, xAxisColor, yAxisColor, axesColor, labelsColor;
  private boolean showAxes = true, clickEnabled, panXEnabled = true, panYEnabled = true;
  private boolean zoomXEnabled = true, zoomYEnabled = true, externalZoomEnabled, fitLegend;
  private double[] panLimits;
  private float zoomRate = 1.5f, yLabelsPadding, axisTitleTextSize = 12, labelsTextSize = 10, legendTextSize = 12;
  private int[] margins = {20, 30, 10, 20};
  private int legendHeight;

  public XYMultipleSeriesRenderer() { this(1); }

  /** A renderer with scaleNumber Y scales; unset axis bounds are MAX_VALUE (minimum) and -MAX_VALUE (maximum). */
  public XYMultipleSeriesRenderer(int scaleNumber) {
    scales = scaleNumber;
    yTitle = new String[scaleNumber];
    Arrays.fill(yTitle, "");
    yAxisMin = new double[scaleNumber];
    Arrays.fill(yAxisMin, Double.MAX_VALUE);
    yAxisMax = new double[scaleNumber];
    Arrays.fill(yAxisMax, -Double.MAX_VALUE);
    // Y label colours likewise start at 0 here rather than light grey.
    yLabelsColor = new int[scaleNumber];
    yAxisAlign = new Paint.Align[scaleNumber];
    Arrays.fill(yAxisAlign, Paint.Align.CENTER);
  }

  public int getScalesCount() { return scales; }

  public synchronized void addSeriesRenderer(XYSeriesRenderer renderer) { renderers.add(renderer); }
  public synchronized XYSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }
  public synchronized int getSeriesRendererCount() { return renderers.size(); }
  public synchronized XYSeriesRenderer[] getSeriesRenderers() { return renderers.toArray(new XYSeriesRenderer[0]); }

  public void setXAxisMin(double min) { xAxisMin = min; }
  public double getXAxisMin() { return xAxisMin; }
  public void setXAxisMax(double max) { xAxisMax = max; }
  public double getXAxisMax() { return xAxisMax; }
  public void setYAxisMin(double min) { setYAxisMin(min, 0); }
  public void setYAxisMin(double min, int scale) { yAxisMin[scale] = min; }
  public double getYAxisMin() { return getYAxisMin(0); }
  public double getYAxisMin(int scale) { return yAxisMin[scale]; }
  public void setYAxisMax(double max) { setYAxisMax(max, 0); }
  public void setYAxisMax(double max, int scale) { yAxisMax[scale] = max; }
  public double getYAxisMax() { return getYAxisMax(0); }
  public double getYAxisMax(int scale) { return yAxisMax[scale]; }

  public void setXTitle(String title) { xTitle = title; }
  public String getXTitle() { return xTitle; }
  public void setYTitle(String title, int scale) { yTitle[scale] = title; }
  public String getYTitle(int scale) { return yTitle[scale]; }
  public void setXLabels(int count) { xLabels = count; }
  public int getXLabels() { return xLabels; }
  public void setYLabels(int count) { yLabels = count; }
  public int getYLabels() { return yLabels; }
  public void setYAxisAlign(Paint.Align align, int scale) { yAxisAlign[scale] = align; }
  public Paint.Align getYAxisAlign(int scale) { return yAxisAlign[scale]; }
  public void setYLabelsPadding(float padding) { yLabelsPadding = padding; }
  public float getYLabelsPadding() { return yLabelsPadding; }

  public void setBackgroundColor(int color) { backgroundColor = color; }
  public int getBackgroundColor() { return backgroundColor; }
  public void setMarginsColor(int color) { marginsColor = color; }
  public int getMarginsColor() { return marginsColor; }
  public void setXLabelsColor(int color) { xLabelsColor = color; }
  public int getXLabelsColor() { return xLabelsColor; }
  public void setYLabelsColor(int scale, int color) { yLabelsColor[scale] = color; }
  public int getYLabelsColor(int scale) { return yLabelsColor[scale]; }
  public void setXAxisColor(int color) { xAxisColor = color; }
  public int getXAxisColor() { return xAxisColor; }
  public void setYAxisColor(int color) { yAxisColor = color; }
  public int getYAxisColor() { return yAxisColor; }
  public void setAxesColor(int color) { axesColor = color; }
  public int getAxesColor() { return axesColor; }
  public void setLabelsColor(int color) { labelsColor = color; }
  public int getLabelsColor() { return labelsColor; }

  public void setShowAxes(boolean show) { showAxes = show; }
  public boolean isShowAxes() { return showAxes; }
  public void setClickEnabled(boolean enabled) { clickEnabled = enabled; }
  public boolean isClickEnabled() { return clickEnabled; }
  public void setPanEnabled(boolean x, boolean y) { panXEnabled = x; panYEnabled = y; }
  public boolean isPanXEnabled() { return panXEnabled; }
  public boolean isPanYEnabled() { return panYEnabled; }
  public void setPanLimits(double[] limits) { panLimits = limits; }
  public double[] getPanLimits() { return panLimits; }
  public void setZoomEnabled(boolean x, boolean y) { zoomXEnabled = x; zoomYEnabled = y; }
  public boolean isZoomXEnabled() { return zoomXEnabled; }
  public boolean isZoomYEnabled() { return zoomYEnabled; }
  public void setZoomRate(float rate) { zoomRate = rate; }
  public float getZoomRate() { return zoomRate; }
  public void setExternalZoomEnabled(boolean enabled) { externalZoomEnabled = enabled; }
  public boolean isExternalZoomEnabled() { return externalZoomEnabled; }

  /** Margins in pixels: top, left, bottom, right. */
  public void setMargins(int[] margins) { this.margins = margins; }
  public int[] getMargins() { return margins; }
  public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
  public float getAxisTitleTextSize() { return axisTitleTextSize; }
  public void setLabelsTextSize(float size) { labelsTextSize = size; }
  public float getLabelsTextSize() { return labelsTextSize; }
  public void setLegendTextSize(float size) { legendTextSize = size; }
  public float getLegendTextSize() { return legendTextSize; }
  public void setLegendHeight(int height) { legendHeight = height; }
  public int getLegendHeight() { return legendHeight; }
  public void setFitLegend(boolean fit) { fitLegend = fit; }
  public boolean isFitLegend() { return fitLegend; }
}
