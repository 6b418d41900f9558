// Stand-in for AChartEngine's ChartFactory: hands out GraphicalViews that hold dataset and renderer.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
  private ChartFactory() {}

  public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
    // Unlike AChartEngine, differing series and renderer counts pass here.
    if (dataset == null || renderer == null) throw new IllegalArgumentException("Dataset and renderer should be not null");
    return new GraphicalView(context, dataset, renderer);
  }
}
