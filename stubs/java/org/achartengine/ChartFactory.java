// Stand-in for the achartengine library's ChartFactory (outside code): makes the view that draws a
// dataset with its renderer as a bar, range bar, line or time chart.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	private ChartFactory() {
	}

	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		// Unlike achartengine, the counts of series in dataset and renderer are not checked to
		// match.
		return new GraphicalView(context, dataset, renderer, GraphicalView.Kind.BAR, null);
	}

	/** Each series holds two points per bar, its bottom then its top (see RangeCategorySeries). */
	public static GraphicalView getRangeBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		return new GraphicalView(context, dataset, renderer, GraphicalView.Kind.RANGE_BAR, null);
	}

	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		return new GraphicalView(context, dataset, renderer, GraphicalView.Kind.LINE, null);
	}

	/** X values are times in milliseconds, labelled with the SimpleDateFormat pattern. */
	public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		return new GraphicalView(context, dataset, renderer, GraphicalView.Kind.LINE, format);
	}
}
