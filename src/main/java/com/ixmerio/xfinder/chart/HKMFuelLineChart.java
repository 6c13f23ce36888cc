/*
 * Draws a one-month line chart of fuel use per hundred kilometres, with two extra single-point
 * series marking the day with the highest value and the day with the lowest. execute makes one
 * pass over the StatisticData list, filling the x values (day of month) and y values while keeping
 * track of the extreme entries. It then works out the axis ranges and the step between x labels,
 * and hands three series to the AbstractChart helpers and achartengine's ChartFactory. The series
 * order in xValues and yValues must match the order of the three colours and point styles given to
 * buildRenderer.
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
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;

/**
 * 百公里油耗趋势图，另外标出最高点和最低点
 * 
 */
public class HKMFuelLineChart extends AbstractChart {

	public String getName() {
		return "HKMFuelLineChart";
	}

	public String getDesc() {
		return "百公里油耗";
	}

	/**
	 * 生成当月百公里油耗的折线图。
	 */
	public View execute(Context context, List<StatisticsView.StatisticData> mData,
			Date curDate) {
		String title = "百公里油耗";
		SimpleDateFormat smf = new SimpleDateFormat("M");
		String curDateString = smf.format(curDate);
		int dataLength = mData.size();
		double[] xValue = new double[dataLength];
		double[] yValue = new double[dataLength];
		// The marker arrays hold one element when there is data and none otherwise, so the highest
		// and lowest series draw nothing for an empty month.
		double[] maxXvalue = new double[(dataLength == 0 ? 0 : 1)];
		double[] maxYvalue = new double[(dataLength == 0 ? 0 : 1)];
		double[] minXvalue = new double[(dataLength == 0 ? 0 : 1)];
		double[] minYvalue = new double[(dataLength == 0 ? 0 : 1)];
		// max and min are reused: first for the x-axis end and y-axis floor, then max becomes the
		// number of x labels.
		double max = 0; // 最终为X轴标签数
		double min = 0;
		double maxX = 10; // 显示的最大X值
		double maxY = 10;// 显示的最大Y值
		double minY = 0;// 显示的最小Y值

		// The colours map to the data line, the highest-point marker and the lowest-point marker,
		// in the same order as the series added at the end.
		XYMultipleSeriesRenderer renderer = buildRenderer(new int[] { 0xFF4F7EB9,
				0xFFFF6600, 0xFF4AA102}, new PointStyle[] {
				PointStyle.CIRCLE, PointStyle.CIRCLE,
				PointStyle.CIRCLE });
		renderer.setPointSize(3);
		renderer.setAxisTitleTextSize(16);
		renderer.setChartTitleTextSize(16);
		renderer.setLabelsTextSize(16);
		renderer.setLegendTextSize(16);
		renderer.setShowLegend(false);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = (XYSeriesRenderer) renderer
					.getSeriesRendererAt(i);
			r.setFillPoints(true);
		}

		if (dataLength > 0) {
			StatisticsView.StatisticData maxhKMFuel = mData.get(0);
			StatisticsView.StatisticData minhKMFuel = mData.get(0);
			for (int i = 0; i < dataLength; i++) {
				StatisticsView.StatisticData statisticData = mData.get(i);
				// The x value is the day of the month, not the list position, so days with no data
				// leave gaps along the axis.
				xValue[i] =  statisticData.day.getDate();//X轴值
				yValue[i] = statisticData.hKMFuel;

				// Strict comparisons keep the first of several equal extremes.
				if (statisticData.hKMFuel > maxhKMFuel.hKMFuel) {
					maxhKMFuel = statisticData;
				}
				if (statisticData.hKMFuel < minhKMFuel.hKMFuel) {
					minhKMFuel = statisticData;
				}
			}

			// The x axis covers at least 10 days; otherwise it ends at the last entry's day, which
			// assumes the list is ordered by day.
			if (xValue[dataLength - 1] > 10) {
				 max = xValue[dataLength - 1];
			} else {
				max = maxX;
			}

			// The y floor sits 2 below the lowest value but never below 0; a lowest value of 7.5
			// gives 5.5, and 1.5 gives 0.
			if (minhKMFuel.hKMFuel > 2) {
				 min = minhKMFuel.hKMFuel - 2;
			} else {
				min = minY;
			}
			maxX = max;
			// The y top is 2 above the highest value, for example 9.8 gives 11.8.
			maxY = maxhKMFuel.hKMFuel + 2;
			 minY = min;

			 // Number of labels: the last entry's day plus 2, truncated to a whole number, so a
			 // last day of 28 gives 30 labels.
			 min =xValue[dataLength - 1] + 2;
			 max = (int) min;
			maxXvalue[0] = maxhKMFuel.day.getDate();
			maxYvalue[0] = maxhKMFuel.hKMFuel;
			minXvalue[0] =  minhKMFuel.day.getDate();
			minYvalue[0] = minhKMFuel.hKMFuel;

		} else {
			// With no data, a single point at (0, 0) keeps the main series non-empty, and the axes
			// run from 0 to 11 on x and from 0 to 10 on y.
			maxX = 10;
			maxY = 10;
			minY = 0;
			max = maxX;
			min = minY;
			xValue = new double[1];
			yValue = new double[1];
			xValue[0] = min;
			yValue[0] = min;
		}

		// The x axis ends one unit past maxX so the last point does not sit on the edge.
		setChartSettings(renderer, curDateString + "月 百公里油耗趋势图", "日期(日)",
				"百公里油耗(升/百公里)", 0, maxX + 1, minY, maxY, Color.DKGRAY,
				Color.DKGRAY);
		
		int changerow = 1;
		// Label step: 30 labels give a step of 3, so only every third day shows a number.
		if (max > 10) {
			changerow = (int) max / 10;
		}

		for (int i = 1; i < max + 1; i++) {
			if (i <= 31) {
				if (i % changerow == 0) {
					renderer.addXTextLabel(i, i + "");
				} else {
					renderer.addXTextLabel(i, "");
				}
			}
		}
		renderer.setXLabels(0);
		renderer.setYLabels(10);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setAxesColor(Color.DKGRAY);
		renderer.setLabelsColor(Color.DKGRAY);
		renderer.setXLabelsColor(Color.DKGRAY);
		renderer.setYLabelsColor(0, Color.DKGRAY);
		// 禁止缩放禁止拖动
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false, false);
		renderer.setInScroll(true);
		renderer.setMargins(new int[] { 40, 45, 20, 10 });

		List<double[]> xValues = new ArrayList<double[]>();
		List<double[]> yValues = new ArrayList<double[]>();
		xValues.add(xValue);
		xValues.add(maxXvalue);
		xValues.add(minXvalue);

		yValues.add(yValue);
		yValues.add(maxYvalue);
		yValues.add(minYvalue);

		return ChartFactory.getLineChartView(context, buildDataset(new String[] {
				title, "最高点", "最低点" }, xValues, yValues), renderer);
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
