// Stand-in for AChartEngine's XYSeries: keeps title, scale number, points and annotations; draws nothing.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYSeries implements Serializable {
  private static final long serialVersionUID = 1L;
  private final String title;
  private final int scaleNumber;
  private final List<double[]> points = new ArrayList<>();
  private final List<String> annotations = new ArrayList<>();
  private final List<double[]> annotationPoints = new ArrayList<>();
  private double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;

  public XYSeries(String title) { this(title, 0); }
  public XYSeries(String title, int scaleNumber) { this.title = title; this.scaleNumber = scaleNumber; }

  public String getTitle() { return title; }
  public int getScaleNumber() { return scaleNumber; }

  /** Appends a point; points keep the order they were added in. */
  public synchronized void add(double x, double y) {
    // The real XYSeries keys points by X in a sorted map, so out-of-order X values read back
    // sorted there, not in adding order.
    points.add(new double[] {x, y});
    minX = Math.min(minX, x); maxX = Math.max(maxX, x);
    minY = Math.min(minY, y); maxY = Math.max(maxY, y);
  }

  public synchronized int getItemCount() { return points.size(); }
  public synchronized double getX(int index) { return points.get(index)[0]; }
  public synchronized double getY(int index) { return points.get(index)[1]; }
  /** Extremes of the points added so far; an empty series gives MAX_VALUE as minimum and -MAX_VALUE as maximum. */
  public double getMinX() { return minX; }
  public double getMaxX() { return maxX; }
  public double getMinY() { return minY; }
  public double getMaxY() { return maxY; }

  public synchronized void addAnnotation(String text, double x, double y) {
    annotations.add(text);
    annotationPoints.add(new double[] {x, y});
  }

  public synchronized int getAnnotationCount() { return annotations.size(); }
  public synchronized String getAnnotationAt(int index) { return annotations.get(index); }
  public synchronized double getAnnotationX(int index) { return annotationPoints.get(index)[0]; }
  public synchronized double getAnnotationY(int index) { return annotationPoints.get(index)[1]; }
}
