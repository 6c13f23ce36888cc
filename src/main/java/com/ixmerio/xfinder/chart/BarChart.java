/*
 * Draws a one-month bar chart with one bar per day, showing either daily fuel use or daily
 * mileage, chosen by BarType. The typed execute copies the chosen field of each StatisticData into
 * an array indexed by day of month and tracks the largest value. It then passes the results
 * through the AbstractChart helpers buildBarRenderer, setChartSettings and buildBarDataset before
 * asking achartengine's ChartFactory for the view. The JSON-based IChart execute returns null, so
 * only the typed overload produces a chart.
 */
package com.ixmerio.xfinder.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.ixmerio.xfinder.ui.StatisticsView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;

/**
 * 柱形图
 * 
 */
public class BarChart extends AbstractChart {

	/**
	 * Selects which StatisticData field is plotted and which chart and axis titles are used.
	 */
	public enum BarType {
		Fuel, Mile
	};

	public String getName() {
		return "BarChart";
	}

	public String getDesc() {
		return "里程、耗油统计柱图";
	}

	/**
	 * 生成当月每日耗油量或里程的柱形图。
	 */
	public View execute(Context context, List<StatisticsView.StatisticData> mData,
			Date curDate, BarType barType) {
		// Pattern "M" gives the month number without a leading zero, for example "3", which is put
		// in front of the chart title.
		SimpleDateFormat smf = new SimpleDateFormat("M");
		String curDateString = smf.format(curDate);
		String title = "日耗油量";
		if (barType == BarType.Fuel) {
			title = "日耗油量";
		} else if (barType == BarType.Mile) {
			title = "日总里程";
		}
		List<double[]> values = new ArrayList<double[]>();
		// Defaults for an empty list: ten zero bars and a y axis from 0 to 12, since the axis top
		// is maxValue + 2.
		int dataLength = 10;
		double maxValue = 10;
		double minValue = 0;
		double[] value = null;
		if (mData.size() <= 0) {
			value = new double[dataLength];
		} else {
			// The array is sized from the last entry's day of month, so the list should be ordered
			// by day. For example, a last entry on day 30 gives 31 slots, and no entry may fall
			// more than one day after the last one.
			dataLength = mData.get(mData.size() - 1).day.getDate() + 1;
			if (barType == BarType.Fuel) {
				// Max and min start from the first entry. Days with no entry stay 0 in the array
				// but are never compared against min.
				maxValue = mData.get(0).dayFuel;
				minValue = mData.get(0).dayFuel;
				value = new double[dataLength];
				for (int i = 0; i < mData.size(); i++) {
					// Day 1 goes in index 0, so each slot matches its day number minus one.
					int temp = mData.get(i).day.getDate() - 1;
					value[temp] = mData.get(i).dayFuel;
					if (maxValue <= value[temp]) {
						maxValue = value[temp];
					}
					if (minValue >= value[temp]) {
						minValue = value[temp];
					}
				}
			} else if (barType == BarType.Mile) {
				maxValue = mData.get(0).dayMile;
				minValue = mData.get(0).dayMile;
				value = new double[dataLength];
				for (int i = 0; i < mData.size(); i++) {
					int temp = mData.get(i).day.getDate() - 1;
					value[temp] = mData.get(i).dayMile;
					if (maxValue <= value[temp]) {
						maxValue = value[temp];
					}
					if (minValue >= value[temp]) {
						minValue = value[temp];
					}
				}
			} else {
				// Reached only when barType is neither Fuel nor Mile, for example null; this gives
				// the same ten-zero-bar default as an empty list.
				dataLength = 10;
				maxValue = 10;
				minValue = 0;
				value = new double[dataLength];
			}
		}

		values.add(value);

		int[] colors = new int[] { 0xFF4F7EB9 };
		XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);
		String chartTitle = "";
		String xTitle = "";
		String yTitle = "";
		if (barType == BarType.Fuel) {
			chartTitle = curDateString + "月 日耗油量统计柱图";
			xTitle = "日期(日)";
			yTitle = "日耗油量(升)";
		} else if (barType == BarType.Mile) {
			chartTitle = curDateString + "月 日里程统计柱图";
			xTitle = "日期(日)";
			yTitle = "日里程(公里)";
		}
		// The x axis runs from 0 to dataLength + 0.5 and the y axis from 0 to two units above the
		// largest value; a maximum of 35.2 gives a y range of 0 to 37.2.
		setChartSettings(renderer, chartTitle, xTitle, yTitle,
				0.0, dataLength + 0.5, 0.0, maxValue + 2, Color.GRAY,
				Color.DKGRAY);
		// 轴字体
		renderer.setAxisTitleTextSize(16);
		renderer.setChartTitleTextSize(16);
		renderer.setLabelsTextSize(16);
		renderer.setLegendTextSize(16);
		renderer.setBarSpacing(0.4);// 设置, 同一个点上相邻的两条柱条的间距

		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		// Turns off automatic x labels, so only the text labels added below are drawn.
		renderer.setXLabels(0);
		renderer.setShowLegend(false);
		renderer.setInScroll(true);

		// Label step: with dataLength 31 the step is 3, so only days 3, 6, …, 30 get a number.
		// With 10 or fewer slots every day is labelled.
		int changerow = 1;
		if (dataLength > 10) {
			changerow = dataLength / 10;
		}

		for (int i = 1; i < dataLength + 1; i++) {
			// Labels stop at 31 because no month has more days.
			if (i <= 31) {
				if (i % changerow == 0) {
					renderer.addXTextLabel(i, i + "");
				} else {
					renderer.addXTextLabel(i, "");
				}
			}
		}
		renderer.setYLabels(10);
		renderer.setMargins(new int[] { 40, 45, 20, 10 });
		renderer.setShowGrid(false);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setAxesColor(Color.DKGRAY);
		renderer.setLabelsColor(Color.DKGRAY);
		renderer.setXLabelsColor(Color.DKGRAY);
		renderer.setYLabelsColor(0, Color.DKGRAY);
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false, false);

		// Turns off the numbers drawn on top of the bars for every series the renderer holds.
		for (int i = 0, n = renderer.getSeriesRendererCount(); i < n; i++) {
			SimpleSeriesRenderer sr = renderer.getSeriesRendererAt(i);
			sr.setDisplayChartValues(false);
		}
		return ChartFactory.getBarChartView(context,
				buildBarDataset(new String[] { title }, values), renderer,
				org.achartengine.chart.BarChart.Type.DEFAULT);
	}

	/**
	 * Not used by this chart; it always returns null.
	 */
	@Override
	public Object execute(Context context, String curDateString,
			JSONArray dayJsonArray, StatisticsView.GetTextViewListener getTextViewListener) {
		return null;
	}
}
