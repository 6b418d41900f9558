// Stand-in for AChartEngine's XYMultipleSeriesDataset: keeps its series in the order they were added.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset implements Serializable {
  private static final long serialVersionUID = 1L;
  private final List<XYSeries> series = new ArrayList<>();

  public synchronized void addSeries(XYSeries s) { series.add(s); }
  public synchronized XYSeries getSeriesAt(int index) { return series.get(index); }
  public synchronized int getSeriesCount() { return series.size(); }
  public synchronized XYSeries[] getSeries() { return series.toArray(new XYSeries[0]); }
}
