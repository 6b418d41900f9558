// Stand-in for AChartEngine's GraphicalView: a plain View holding a chart's dataset, renderer and zoom listeners; draws nothing.
package org.achartengine;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.tools.ZoomListener;

public class GraphicalView extends View {
  private final XYMultipleSeriesDataset dataset;
  private final XYMultipleSeriesRenderer renderer;
  private final List<ZoomListener> zoomListeners = new ArrayList<>();

  public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
    super(context);
    this.dataset = dataset;
    this.renderer = renderer;
  }

  public XYMultipleSeriesDataset getDataset() { return dataset; }
  public XYMultipleSeriesRenderer getRenderer() { return renderer; }

  /** Keeps the listener; the flags (zoom buttons, pinch zoom) are accepted and not used. */
  public synchronized void addZoomListener(ZoomListener listener, boolean onButtons, boolean onPinch) {
    zoomListeners.add(listener);
  }

  /** Tells the zoom listeners that the zoom was reset and repaints. */
  public void zoomReset() {
    List<ZoomListener> listeners;
    synchronized (this) { listeners = new ArrayList<>(zoomListeners); }
    for (ZoomListener l : listeners) l.zoomReset();
    repaint();
  }

  public void repaint() { postInvalidate(); }
}
