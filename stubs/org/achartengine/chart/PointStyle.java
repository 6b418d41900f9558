// Stand-in for AChartEngine's PointStyle: the point shapes the app names.
package org.achartengine.chart;

public enum PointStyle { POINT }
