// Stand-in for AChartEngine's XYSeriesRenderer: keeps the style of one series (colour, line, points, annotations, fills); draws nothing.
package org.achartengine.renderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer implements Serializable {
  private static final long serialVersionUID = 1L;
  /**
   * Starts at 0, fully transparent black, where the real series renderer starts blue.
   */
  private int color;
  private float lineWidth = 1;
  private boolean fillPoints;
  private boolean displayBoundingPoints = true;
  private PointStyle pointStyle = PointStyle.POINT;
  private float pointStrokeWidth = 1;
  private int annotationsColor;
  private float annotationsTextSize = 10;
  private boolean showLegendItem = true;
  private final List<FillOutsideLine> fills = new ArrayList<>();

  /** A filled area of the series, e.g. between its line and the axis bounds. */
  public static class FillOutsideLine implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Only BOUNDS_ALL is defined here; the real type also has other fill kinds, such as filling
     * below or above the line.
     */
    public enum Type { BOUNDS_ALL }
    private final Type type;
    private int color;

    public FillOutsideLine(Type type) { this.type = type; }
    public Type getType() { return type; }
    public void setColor(int color) { this.color = color; }
    public int getColor() { return color; }
  }

  public void setColor(int color) { this.color = color; }
  public int getColor() { return color; }
  public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }
  public float getLineWidth() { return lineWidth; }
  public void setFillPoints(boolean fillPoints) { this.fillPoints = fillPoints; }
  public boolean isFillPoints() { return fillPoints; }
  public void setDisplayBoundingPoints(boolean display) { this.displayBoundingPoints = display; }
  public boolean isDisplayBoundingPoints() { return displayBoundingPoints; }
  public void setPointStyle(PointStyle pointStyle) { this.pointStyle = pointStyle; }
  public PointStyle getPointStyle() { return pointStyle; }
  public void setPointStrokeWidth(float width) { this.pointStrokeWidth = width; }
  public float getPointStrokeWidth() { return pointStrokeWidth; }
  public void setAnnotationsColor(int color) { this.annotationsColor = color; }
  public int getAnnotationsColor() { return annotationsColor; }
  public void setAnnotationsTextSize(float size) { this.annotationsTextSize = size; }
  public float getAnnotationsTextSize() { return annotationsTextSize; }
  public void setShowLegendItem(boolean show) { this.showLegendItem = show; }
  public boolean isShowLegendItem() { return showLegendItem; }
  public void addFillOutsideLine(FillOutsideLine fill) { fills.add(fill); }
  public FillOutsideLine[] getFillOutsideLine() { return fills.toArray(new FillOutsideLine[0]); }
}
