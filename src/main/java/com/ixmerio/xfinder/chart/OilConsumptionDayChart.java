/*
 * Builds a line chart of one month's fuel use per 100 km from a JSON array of daily records, with
 * one point per day on a time axis. execute seeds a date-sorted map with days 1 to 11 at zero and
 * overwrites or adds each record's "day" with its parsed "hKMFuel". It also tracks the largest
 * value and the sum, and sends the formatted average to the listener. It then copies the map into
 * parallel Date and value arrays and configures an AChartEngine renderer through the AbstractChart
 * helpers. The listener's error() fires when a record cannot be read, when formatting fails, or
 * when the array is empty.
 */
package com.ixmerio.xfinder.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.ixmerio.xfinder.ui.StatisticsView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OilConsumptionDayChart extends AbstractChart{
	private static final String TAG = "OilConsumptionDayChart";

	@Override
	public String getName() {
		return "百公里油耗";
	}

	@Override
	public String getDesc() {
		return "百公里油耗";
	}

	@Override
	public Object execute(Context context, String currentMonth, JSONArray dayJsonArray, StatisticsView.GetTextViewListener getTextViewListener) {
		// TreeMap orders keys as strings, so keys must be zero-padded "year-month-day" for string
		// order to equal date order, and currentMonth must hold exactly one hyphen for the
		// three-part split below to work.
		Map<String, Double> map = new TreeMap<String, Double>();//存放一个月天数的数据Map集合
		//预先放入本月1日到11日的日期，初始数据都为0
		for (int i = 1; i <= 11; i++) {
			// Padding keeps order: with currentMonth "2020-05" the keys run "2020-05-01" to
			// "2020-05-11", whereas an unpadded "2020-05-2" would sort after "2020-05-10".
			map.put(currentMonth + "-" + (i < 10 ? "0" + i : i), 0.0);
		}
		String[] titles = new String[] {"百公里油耗" };
		List<Date[]> dates = new ArrayList<Date[]>();
		List<double[]> values = new ArrayList<double[]>();
		int length = titles.length;
		//分析传入的JSONArray
		Double maxValue = 0.0;//初始值
		int len = dayJsonArray.length();
		float sumKMFuel = 0.0F;//一月内百公里油耗和
		for(int i = 0; i < len; i++){
			JSONObject temp;
			try {
				temp = dayJsonArray.getJSONObject(i);
				//日期
				String dateTime = temp.getString("day");
				// A non-numeric "hKMFuel" throws NumberFormatException, which the JSONException
				// handler below does not catch, so it leaves execute.
				Double hKMFuelDouble = Double.parseDouble(temp.getString("hKMFuel"));	
				sumKMFuel += hKMFuelDouble;
				// maxValue starts at 0 and only rises, so it becomes the y-axis top; negative
				// readings never lower it.
				if(hKMFuelDouble > maxValue){
					maxValue = hKMFuelDouble;
				}
				// Both branches put the same value, so a day repeated in the array shows its last
				// value on the chart, while the sum above still counts every copy.
				if(map.containsKey(dateTime)){//如果有这个key，修改value 日期相同的数据就直接更新
					map.put(dateTime, hKMFuelDouble);
				}else{//没有这个key，添加这个key，value
					map.put(dateTime, hKMFuelDouble);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				getTextViewListener.error();
			}
		}
		// The pattern always prints at least one integer digit and exactly one decimal, e.g. 12.34
		// becomes "12.3".
		DecimalFormat df = new DecimalFormat("########0.0");
		// The divisor counts every array entry, including ones skipped by a JSONException;
		// readings 6.0 and 8.0 give 14/2 = 7.0, sent as "7.0L/100KM". With len 0 this float
		// division yields NaN instead of throwing.
		float avgKMFuel = sumKMFuel/len;
		double avgValue = avgKMFuel;
		try{
			//通过接口回传平均油耗
			String avg =df.format(avgValue);
			getTextViewListener.setTextView( "" , avg + "L/100KM" );
		}catch(Exception e){
			e.printStackTrace();
			getTextViewListener.error();
		}
		if(len == 0){ //无数据，接口，回调设置无数据提示信息
			getTextViewListener.error();
		}
		// One series whose arrays match the map size, which is at least 11 because of the seeded
		// days.
		dates.add(new Date[map.size()]);
		values.add(new double[map.size()]);
		Set<String> keySet = map.keySet();
		int i = 0;
		// Keys arrive in ascending order, so the Date array ascends too; "2020-05-03" becomes
		// Date(120, 4, 3) since this constructor counts years from 1900 and months from 0. After
		// the loop i equals the map size, so i-1 indexes the last date.
		for (String dateString : keySet) {
			//截取日期，获得年月日
			String[] dateSplit = dateString.split("[-]");
			//多少号的数据填充进曲线图，Date的月份从0开始
			dates.get(0)[i] = new Date(Integer.parseInt(dateSplit[0]) - 1900, Integer.parseInt(dateSplit[1]) - 1, Integer.parseInt(dateSplit[2]));
			values.get(0)[i] = map.get(dateString);
			i++;
		}
		//数据
		int timing_dataLen = values.get(0).length;

		int[] colors = new int[] {Color.BLUE};

		//曲线点的样式
		PointStyle[] styles = new PointStyle[] {PointStyle.CIRCLE };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		// The cast assumes the single series renderer is an XYSeriesRenderer. The x range below
		// runs from the first to the last date in milliseconds, and the y range tops at 100 when
		// every value is 0, so an empty month still gets a non-zero axis.
		XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(0);
		// fill out the points
		r.setFillPoints(true);
		//设置整个曲线图的样式，x，y轴文字、颜色等
		setChartSettings(renderer, currentMonth + "百公里油耗统计报表", "时间(日)", "耗油量（升/百公里）",
				dates.get(0)[0].getTime(), dates.get(0)[i-1].getTime() , 0, maxValue==0?100:maxValue,
				Color.GRAY, Color.LTGRAY);
		//设置可以移动的区域
		renderer.setPanLimits(new double[] {dates.get(0)[0].getTime(), dates.get(0)[i-1].getTime(), 0, maxValue==0?100:maxValue});
		//x，y轴不可移动
		renderer.setPanEnabled(false,false);
		//x，y不可缩放
		renderer.setZoomEnabled(false, false);
		//设置x轴，y轴上要显示多少个点数
		renderer.setXLabels(11);
		renderer.setYLabels(10);
		renderer.setAxisTitleTextSize(15);
		renderer.setChartTitleTextSize(20);
		renderer.setLabelsTextSize(15);
		renderer.setLegendTextSize(15);
		renderer.setShowGrid(false);// 没有网格
		// An alpha byte of 0x00 makes the margin fully transparent.
		renderer.setMarginsColor(0x00ffffff);// 去除黑色边框
		renderer.setAxesColor(0xff303030);
		renderer.setLabelsColor(0xff303030);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);//y轴显示的点数右对齐
		renderer.setMargins(new int[] {40, 40, 10, 10});//上左下右边界的大小

		int seriesCount = renderer.getSeriesRendererCount();
		// i is reused here and restarts at 0 for the renderer loop.
		for (i = 0; i < seriesCount; i++) {
			//多条曲线的话，这里可以分别设置别的曲线的样式了
			SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
			//设置不显示点上的文字
			seriesRenderer.setDisplayChartValues(false);
		}
		
		//设置样式完成，拿到View对象
		return ChartFactory.getTimeChartView(context, buildDateDataset(titles, dates, values), renderer, "d");
	}

}
