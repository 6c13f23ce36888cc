/*
 * Builds a bar chart of fuel burned per day for one month from a JSON array of daily records. It
 * seeds and fills a date-sorted map the same way as the per-100-km chart, but reads "dayFuel" and
 * reports both the total and the average to the listener. Each map value becomes one bar in a
 * RangeCategorySeries that spans from 0 to the day's value. Bars are placed by position in key
 * order on an x range of 0 to the map size, not by date.
 */
package com.ixmerio.xfinder.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.ixmerio.xfinder.ui.StatisticsView;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.RangeCategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OilConsumptionMonthChart extends AbstractChart{
	@Override
	public String getName() {
		return "OilConsumptionDayChart";
	}

	@Override
	public String getDesc() {
		return "OilConsumptionDayChart（range bar）";
	}

	@Override
	public Object execute(Context context, String currentMonth, JSONArray dayJsonArray, StatisticsView.GetTextViewListener getTextViewListener) {
		Map<String, Double> map = new TreeMap<String, Double>();//存放一个月天数的数据Map集合
		
		//预先放入本月1日到11日的日期，初始数据都为0
		for (int i = 1; i <= 11; i++) {
			map.put(currentMonth + "-" + (i < 10 ? "0" + i : i), 0.0);
		}
		//分析传入的JSONArray
		Double maxValue = 0.0;//初始值
		int len = dayJsonArray.length();
		float sumDayFuel = 0.0F;
		for(int i = 0; i < len; i++){
			JSONObject temp;
			try {
				temp = dayJsonArray.getJSONObject(i);
				//日期
				String dateTime = temp.getString("day");
				// As in the day chart, a non-numeric "dayFuel" throws NumberFormatException, which
				// is not caught here.
				Double dayFuelDouble = Double.parseDouble(temp.getString("dayFuel"));
				sumDayFuel += dayFuelDouble;
				if(dayFuelDouble > maxValue){
					maxValue = dayFuelDouble;
				}
				if(map.containsKey(dateTime)){//如果有这个key，修改value 日期相同的数据就直接更新
					map.put(dateTime, dayFuelDouble);
				}else{//没有这个key，添加这个key，value
					map.put(dateTime, dayFuelDouble);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				getTextViewListener.error();
			}
		}
		DecimalFormat df = new DecimalFormat("########0.0");
		// Example: three records of 10, 20 and 30 give sum 60 and average 20, reported as "60.0L"
		// and "20.0L". The average divides by every array entry, including unreadable ones.
		float avgDayFuel = sumDayFuel/len;
		double avgValue = avgDayFuel;
		try{
			//通过接口回传总油耗和平均油耗
			String avg =df.format(avgValue);
			getTextViewListener.setTextView( df.format(sumDayFuel) + "L", avg + "L" );
		}catch(Exception e){
			e.printStackTrace();
			getTextViewListener.error();
		}
		if(len == 0){ //无数据，接口，回调设置无数据提示信息
			getTextViewListener.error();
		}
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		RangeCategorySeries series = new RangeCategorySeries("日耗油量");

		Set<String> keySet = map.keySet();
		// Each added range has minimum 0 and maximum equal to the day's value, so each bar rises
		// from the axis; bars follow sorted key order because the date strings themselves are not
		// passed to the series.
		for (String dateString : keySet) {
			series.add(0, map.get(dateString));
		}
		
		dataset.addSeries(series.toXYSeries());

		int[] colors = {Color.BLUE};
		XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);
		// With only the 11 seeded days the x axis spans 0 to 11, one slot per bar.
		setChartSettings(renderer, currentMonth + "时段油耗统计","时间（日）" , "燃油消耗量（L）", 
				0, map.size(), 0, maxValue==0?100:maxValue, Color.GRAY, Color.LTGRAY);
		renderer.setPanLimits(new double[] {0, map.size(), 0, maxValue==0?100:maxValue});
		//柱子之间的间距
		renderer.setBarSpacing(0.5);
		renderer.setPanEnabled(false,false);
		renderer.setZoomEnabled(false, false);

		renderer.setXLabels(11);
		renderer.setYLabels(10);
		renderer.setMarginsColor(0x00ffffff);
		renderer.setAxesColor(0xff303030);
		renderer.setLabelsColor(0xff303030);
		renderer.setMargins(new int[] {40, 40, 10, 10});
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setZoomEnabled(false, false);
		SimpleSeriesRenderer xySeriesRenderer = renderer.getSeriesRendererAt(0);
		xySeriesRenderer.setDisplayChartValues(false);
		xySeriesRenderer.setChartValuesTextSize(12);
		xySeriesRenderer.setChartValuesSpacing(3);
		// The start and stop are y values, so bar colour shades from blue at 0 toward green at 10.
		xySeriesRenderer.setGradientEnabled(true);
		xySeriesRenderer.setGradientStart(0, Color.BLUE);
		xySeriesRenderer.setGradientStop(10, Color.GREEN);
		return ChartFactory.getRangeBarChartView(context, dataset, renderer, BarChart.Type.DEFAULT);
	}
	
}
