// Stand-in for the achartengine library's XYSeriesRenderer (outside code): how one line series is drawn.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	/**
	 * Null here; achartengine defaults to POINT.
	 */
	private PointStyle pointStyle;
	private boolean fillPoints;

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public void setPointStyle(PointStyle style) {
		pointStyle = style;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	public void setFillPoints(boolean fill) {
		fillPoints = fill;
	}
}
