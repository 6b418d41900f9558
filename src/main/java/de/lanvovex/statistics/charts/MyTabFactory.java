/*
 * Hands a prebuilt chart view to a TabHost tab and returns that same view whatever tag is passed
 * in.
 */
package de.lanvovex.statistics.charts;

import android.view.View;
import android.widget.TabHost;

import org.achartengine.GraphicalView;

class MyTabFactory implements TabHost.TabContentFactory {
	GraphicalView plot;

	public MyTabFactory(GraphicalView plot) {
		this.plot = plot;
	}

	@Override
	public View createTabContent(String tag) {
		return plot;
	}
}
