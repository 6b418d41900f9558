// Stand-in for AChartEngine's ZoomListener: the two zoom callbacks the app implements.
package org.achartengine.tools;

public interface ZoomListener {
  void zoomApplied(ZoomEvent e);
  void zoomReset();
}
