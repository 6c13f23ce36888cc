/*
 * Builds a range-bar chart of daily mileage for the IChart JSON path, from an array of objects
 * with "day" and "dayMile" strings. Daily values are gathered in a sorted map, and the total and
 * average are sent back through GetTextViewListener.setTextView. Each bar is then drawn from 0 to
 * that day's mileage. Parse failures and an empty array are reported through the listener's error
 * method, while a chart view is still returned.
 */
package com.ixmerio.xfinder.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.ixmerio.xfinder.ui.StatisticsView;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.achartengine.ChartFactory;
import org.achartengine.model.RangeCategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MileageChart  extends AbstractChart{

	private static final String TAG = "MileageChart";
	
	@Override
	public String getName() {
		return "OilConsumptionDayChart";
	}

	@Override
	public String getDesc() {
		return "OilConsumptionDayChart（range bar）";
	}
	
	@Override
	public Object execute(Context context, String curDateString,
			JSONArray dayJsonArray, StatisticsView.GetTextViewListener getTextViewListener) {
		
		// The TreeMap orders keys as strings; the zero padding makes that match day order, so
		// "P-09" comes before "P-10".
		Map<String, Double> map = new TreeMap<String, Double>();

		// Days 1 to 11 are seeded with 0, so the chart always has at least eleven bars. A JSON
		// "day" must use exactly this prefix and format to replace a seeded value rather than add
		// a new key.
		for (int i = 1; i <= 11; i++) {
			map.put(curDateString + "-" + (i < 10 ? "0" + i : i), 0.0);
		}
		int jsonArrayLength = dayJsonArray.length();
		Double dayMax=0.0;
		float dayMile_total = 0.0f;
		for (int s = 0; s < jsonArrayLength; s++) {
			try {
				JSONObject temp = dayJsonArray.getJSONObject(s);
				String day = temp.getString("day");
				// The mileage arrives as a string; a non-numeric value throws
				// NumberFormatException, which the JSONException handler below does not catch.
				Double dayMile = Double.parseDouble(temp.getString("dayMile"));
				dayMile_total+=dayMile;
				if (dayMile > dayMax) {
					dayMax = dayMile;
				}

				if (map.containsKey(day)) {
					map.put(day, dayMile);
				} else {
					map.put(day, dayMile);
				}
			} catch (JSONException e) {
				// A bad element is reported and skipped, and the loop goes on with the next one.
				getTextViewListener.error();
				e.printStackTrace();
			}
		}
		
		// One decimal place is kept, so a total of 123.456 is shown as "123.5".
		DecimalFormat df = new DecimalFormat("########0.0");
		// The divisor is the full array length, so elements that failed to parse still count
		// toward the average.
		float dayMile_avg =dayMile_total/jsonArrayLength;
		try {
			String dayMile_avg0=df.format(dayMile_avg);
			String dayMile_total0=df.format(dayMile_total);
			getTextViewListener.setTextView(dayMile_total0+"Km", dayMile_avg0+"Km");
		} catch (Exception e) {
			e.printStackTrace();
			getTextViewListener.error();
		}
		// An empty array is reported as an error after the text has already been passed to the
		// listener.
		if (jsonArrayLength == 0) {
			getTextViewListener.error();
		}
		
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		RangeCategorySeries barSeries = new RangeCategorySeries("日里程");

		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			Double value = map.get(key);
			// Each bar spans from 0 to the day's mileage, and bars are placed in key order.
			barSeries.add(0, value);
		}
		dataset.addSeries(barSeries.toXYSeries());
		int[] colors = new int[] {Color.BLUE,};
		XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);

		// The y axis tops out at the largest day, or at 100 when every value is zero, so the range
		// is never empty.
		setChartSettings(renderer, curDateString + "里程统计", "时间（日）", "总里程（Km）", 0,
				map.size(), 0, dayMax == 0 ? 100 : dayMax, Color.GRAY, Color.LTGRAY);

		// Pan limits repeat the axis range, keeping any movement within the plotted days and
		// values.
		renderer.setPanLimits(new double[] { 0, map.size(), 0,  dayMax == 0 ? 100 : dayMax });

		renderer.setBarSpacing(0.5); // 设置长条之间的间隔
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);
		renderer.setXLabels(11);
		renderer.setYLabels(10);
		renderer.setMarginsColor(0x00FFFFFF);// 设置空白处的背景颜色
		renderer.setAxesColor(0xFF303030);// 设置X、Y轴颜色
		renderer.setLabelsColor(0xFF303030);
		renderer.setMargins(new int[]{40, 40, 10, 10});
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setZoomEnabled(false, false);
		SimpleSeriesRenderer simple = renderer.getSeriesRendererAt(0);
		simple.setDisplayChartValues(false);// 是否显示长条上的数值
		simple.setChartValuesTextSize(12);// 长条上的文字大小
		simple.setChartValuesSpacing(3);// 长条上的文字与长条的距离
		simple.setGradientEnabled(true);// enable gradient effect
		// The bar colour shades from blue to green across the gradient range from 0 to 10.
		simple.setGradientStart(0, Color.BLUE);// hex color，最小值点对应颜色
		simple.setGradientStop(10, Color.GREEN);// hex color，最大值点对应颜色

		return ChartFactory.getRangeBarChartView(context, dataset, renderer,
				org.achartengine.chart.BarChart.Type.DEFAULT);
	}
}
