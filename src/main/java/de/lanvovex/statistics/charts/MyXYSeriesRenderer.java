/*
 * Sets up a series renderer with line width and point stroke taken from dimension resources,
 * filled point markers, the given colour and bounding points shown. The legend item follows
 * showLegendItem.
 */
package de.lanvovex.statistics.charts;

import android.content.Context;

import de.lanvovex.R;

import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYSeriesRenderer;

class MyXYSeriesRenderer extends XYSeriesRenderer{

	private static final long serialVersionUID = 7103122312683154184L;
	
	public MyXYSeriesRenderer(Context context, int color, boolean showAnnotation, boolean showLegendItem){
		this.setLineWidth(context.getResources().getDimensionPixelOffset(R.dimen.graphLine));
		this.setFillPoints(true);
		this.setColor(color);
		this.setDisplayBoundingPoints(true);
		this.setPointStyle(PointStyle.POINT);
		this.setPointStrokeWidth(context.getResources().getDimensionPixelOffset(R.dimen.graphPoint));
		// Annotation colour and text size are set only when showAnnotation is true; otherwise the
		// renderer keeps its defaults.
		if (showAnnotation){
			this.setAnnotationsColor(color);
			this.setAnnotationsTextSize(context.getResources().getDimension(R.dimen.graphAnnotation));
		}
		this.setShowLegendItem(showLegendItem);
	}

}
