/*
 * Shows a pop-up screen of one vehicle's monthly driving statistics: six summary text fields, two
 * bar charts for mileage and fuel, and a line chart of fuel per hundred kilometres. getTaskStatus
 * opens a session by storing the vehicle id and month, then a NetWorkThread requests that month's
 * figures. The previous/next buttons, the month picker and the retry button all send new requests
 * through getTrackSegListWithDate. uiSuccess parses the JSON reply into StatisticData rows, fills
 * the text fields and rebuilds the three chart views, while uiError either offers a reload dialog
 * or draws empty charts. globalVehicleId and currentMonth are shared state read by the requests
 * and by chart building, so getTaskStatus must run before the month controls are used.
 */
package com.ixmerio.xfinder.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.DateMonthPickerDialog;
import com.ixmerio.app.view.GroupButton;
import com.ixmerio.app.view.IAlertDialog;
import com.ixmerio.app.view.MyFootView;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.chart.BarChart;
import com.ixmerio.xfinder.chart.HKMFuelLineChart;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统计图
 */
public class StatisticsView extends PopView {

	/** 显示里程柱状图的布局 */
	LinearLayout mileChartContainer;
	/** 显示油耗柱状图的布局 */
	LinearLayout fuelChartContainer;
	/**
	 * Holds the line chart of fuel per hundred kilometres.
	 */
	LinearLayout hkmFuelChartContainer;
	LinearLayout vehicleProLayout;
	/**
	 * Chart views currently attached to their containers, kept so the next request can remove them
	 * before new ones are added; otherwise charts would stack up.
	 */
	View mileChart;
	View fuelChart;
	View kmFuelChart;
	boolean flag = false;
	/**
	 * Day rows parsed from the last reply; every chart is built from this list.
	 */
	private ArrayList<StatisticData> datas;
	// 返回按钮
	Button btnLeft;
	Button btnRight;
	private Button preMonth;
	private Button nextMonth;
	private Button date;
	private DateMonthPickerDialog dateMonthPickerDialog;
	/**
	 * Mode passed to the last show(int) call.
	 */
	int prevMode;
	/**
	 * Month text in yyyy-MM form, kept in step with the date button; uiSuccess appends "-01" to it
	 * to get the first day for the charts.
	 */
	String currentMonth;
	/**
	 * Parses and formats month text as yyyy-MM for the month buttons, the picker check and the
	 * error charts.
	 */
	SimpleDateFormat formater;
	SimpleDateFormat formaterDay;
	/**
	 * Month figures from the last reply; each falls back to 0 when its key is missing or not
	 * numeric.
	 */
	double totalFuel = 0;
	double totalMile = 0;
	double avgFuel = 0;
	double avgMile = 0;
	double avgHKMFuel = 0;
	double fuelCost = 0;

	private MyFootView footView;
	private Button reTry;

	private TextView tvTotalMile;
	private TextView tvAvgMile;
	private TextView tvTotalFuel;
	private TextView tvAvgFuel;
	private TextView tvAvgHKMFuel;
	private TextView tvTotalCost;
	GroupButton groupButton;
	FrameLayout groupContainer;
	String globalVehicleId;
	String vehicleLpno;
	/**
	 * One decimal place with at least one integer digit: 1234.56 shows as 1234.6 and 0.04 as 0.0.
	 */
	DecimalFormat decimalFormater = new DecimalFormat("########0.0");
	/**
	 * One day of the month from the reply's dayList; missing numbers are stored as 0.
	 */
	public static class StatisticData {
		public Date day;
		public double dayFuel;
		public double hKMFuel;
		public double dayMile;
	}

	XFinder xfinder;

	/**
	 * The context is cast to XFinder, so this view can only be built from that activity; any other
	 * context throws ClassCastException.
	 */
	public StatisticsView(Context context, int position) {
		super(context, position);
		this.xfinder = (XFinder) context;
		initContent();
	}

	/**
	 * Looks up the views and wires the buttons; it runs from the constructor because every request
	 * method writes to the text views found here.
	 */
	void initContent() {
		Button btn_left = getLeftDefaultButton();
		btnLeft = btn_left;
		btn_left.setText("返回");
		btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});

		// INVISIBLE hides the right button but keeps its space in the title bar.
		getRightDefalutButton().setVisibility(View.INVISIBLE);
		setContentView(R.layout.statistics_charts);
		tvTotalMile = (TextView) findViewById(R.id.month_total_mileage);
		tvAvgMile = (TextView) findViewById(R.id.day_avg_mileage);
		tvTotalFuel = (TextView) findViewById(R.id.month_total_oil);
		tvAvgFuel = (TextView) findViewById(R.id.day_avg_oil);
		tvAvgHKMFuel = (TextView) findViewById(R.id.agv_fuelconsumption);
		tvTotalCost = (TextView) findViewById(R.id.month_total_cost);
		preMonth = (Button) findViewById(R.id.preMonth);
		date = (Button) findViewById(R.id.date);
		nextMonth = (Button) findViewById(R.id.nextMonth);
		groupContainer = (FrameLayout) findViewById(R.id.group_container);
		groupButton = (GroupButton) findViewById(R.id.groupbtn);
		groupButton.setButtonClickListener(new GroupButton.ButtonClickListener() {
			@Override
			public void onButtonClick(Button btn, int position) {
				System.err.println("position: " + position);
			}
		});
		groupButton.setContent(
				MyApplication.res.getStringArray(R.array.statisticsChart),
				groupContainer);

		// The screen starts on the current month until getTaskStatus sets another.
		currentMonth = Utils.formatMonth(Utils.getNowYear(),
				Utils.getNowMonth(), Utils.getNowDay());
		date.setText(currentMonth);
		formater = new SimpleDateFormat("yyyy-MM");
		// One Calendar is shared by both month-step handlers; each handler re-reads the button
		// text before stepping, so no value carries over between clicks.
		final Calendar calendar = Calendar.getInstance();

		// 上个月
		preMonth.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					// Steps from the month shown on the button, not from currentMonth; Calendar
					// rolls the year, so stepping back from January gives December of the year
					// before.
					calendar.setTime(formater.parse(date.getText().toString()));
					calendar.add(Calendar.MONTH, -1);
					String preMonth = formater.format(calendar.getTime());
					currentMonth = preMonth;
					date.setText(preMonth);
					getTrackSegListWithDate(preMonth);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		// 点击选择日期
		date.setOnClickListener(new DateClickListener());
		// 下个月
		nextMonth.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					calendar.setTime(formater.parse(date.getText().toString()));
					calendar.add(Calendar.MONTH, +1);
					String nextMonth = formater.format(calendar.getTime());
					// Compares the first instants of the two months, so any month after today's
					// month is refused with a toast and nothing changes.
					if (formater.parse(nextMonth).getTime() > formater.parse(
							Utils.formatMonth(Utils.getNowYear(),
									Utils.getNowMonth(), Utils.getNowDay()))
							.getTime()) {
						Toast.makeText(getContext(), "您选择的查询时间已超出当前月份范围！", Toast.LENGTH_SHORT).show();
					} else {
						currentMonth = nextMonth;
						date.setText(nextMonth);
						getTrackSegListWithDate(nextMonth);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		mileChartContainer = (LinearLayout) findViewById(R.id.mileChartContainer);
		fuelChartContainer = (LinearLayout) findViewById(R.id.fuelChartContainer);
		hkmFuelChartContainer = (LinearLayout) findViewById(R.id.hkmFuelChartContainer);
		// Footer whose retry button re-requests the month shown on the date button.
		footView = new MyFootView(xfinder);
		footView.showGetOverText("无内容！");
		reTry = footView.getRefreshButton();
		reTry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getTrackSegListWithDate(date.getText().toString());
			}
		});
	}

	/**
	 * Entry point for a new vehicle or month: it resets the fields to the placeholder, stores the
	 * vehicle id and month, removes old charts, requests the data and selects the first tab.
	 */
	public void getTaskStatus(String vehicleId, String month, String title) {
		tvTotalMile.setText(R.string.unknow2);
		tvAvgMile.setText(R.string.unknow2);
		tvTotalFuel.setText(R.string.unknow2);
		tvAvgFuel.setText(R.string.unknow2);
		tvAvgHKMFuel.setText(R.string.unknow2);
		tvTotalCost.setText(R.string.unknow2);
		date.setText(month);
		globalVehicleId = vehicleId;
		currentMonth = month;
		setTitle(title);
		// getVehicleSummary leaves charts in place, so they are removed here before uiSuccess adds
		// new ones.
		mileChartContainer.removeView(mileChart);
		fuelChartContainer.removeView(fuelChart);
		hkmFuelChartContainer.removeView(kmFuelChart);

		getVehicleSummary();
		groupButton.select(0);
	}

	/**
	 * Uses the stored globalVehicleId and does not update currentMonth; callers set currentMonth
	 * first, so the charts are labelled with the requested month.
	 */
	public void getTrackSegListWithDate(String date) {
		tvTotalMile.setText(R.string.unknow2);
		tvAvgMile.setText(R.string.unknow2);
		tvTotalFuel.setText(R.string.unknow2);
		tvAvgFuel.setText(R.string.unknow2);
		tvAvgHKMFuel.setText(R.string.unknow2);
		tvTotalCost.setText(R.string.unknow2);
		getTrackSegListWithTime(globalVehicleId, date);
	}

	/**
	 * Sends the same request as getVehicleSummary for an explicit vehicle and month, and also
	 * detaches the current charts so the reply does not stack new ones on them.
	 */
	public void getTrackSegListWithTime(String vehicleId, String date) {
		cancelThread();
		xfinder.model
				.showProgress(xfinder.getResourceString(R.string.get_chart_info));
		String vId = Utils.encodeParam(vehicleId);
		String param = PackagePostData.getMonthStatistics(vId, date);
		netWorkThread = new NetWorkThread(mHandler,
				EventId.monthStatistics, param, true, getContext());
		netWorkThread.start();
		mileChartContainer.removeView(mileChart);
		fuelChartContainer.removeView(fuelChart);
		hkmFuelChartContainer.removeView(kmFuelChart);
	}

	/**
	 * 根据车辆和月份获取信息
	 */
	private void getVehicleSummary() {
		// Reads globalVehicleId and currentMonth, so both must be set first; it is also the retry
		// path from the error dialog.
		cancelThread();
		xfinder.model
				.showProgress(xfinder.getResourceString(R.string.get_chart_info));
		String vId = Utils.encodeParam(globalVehicleId);
		String param = PackagePostData.getMonthStatistics(vId, currentMonth);
		netWorkThread = new NetWorkThread(mHandler,
				EventId.monthStatistics, param, true, getContext());
		netWorkThread.start();
	}

	@Override
	protected void uiSuccess(ResultJson rj) {
		super.uiSuccess(rj);
		// Only monthStatistics replies are handled; other events are ignored here.
		switch (rj.eventId) {
		case EventId.monthStatistics:
			try {
				tvTotalMile.setText(R.string.unknow2);
				tvAvgMile.setText(R.string.unknow2);
				tvTotalFuel.setText(R.string.unknow2);
				tvAvgFuel.setText(R.string.unknow2);
				tvAvgHKMFuel.setText(R.string.unknow2);
				tvTotalCost.setText(R.string.unknow2);

				// This local format shadows the month field; it reads yyyy-MM-dd, both for the day
				// entries and for currentMonth plus "-01".
				SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
				// dayList is required: if it is absent this throws, and the outer catch skips
				// everything below, leaving the placeholders and no charts.
				JSONArray dayJsonArray = rj.detail.getJSONArray("dayList");
				datas = new ArrayList<StatisticData>();
				
				// Each total is read in its own try, so one missing or non-numeric key gives 0
				// instead of aborting the whole reply.
				try{
					totalFuel = rj.detail.getDouble("fuel");
				}catch(Exception e){
					totalFuel=0;
				}
				
				try{
					totalMile = rj.detail.getDouble("mile");
				}catch(Exception e){
					totalMile=0;
				}
				
				try{
					avgFuel = rj.detail.getDouble("dayFuel");
				}catch(Exception e){
					avgFuel=0;
				}
				
				try{
					avgMile = rj.detail.getDouble("dayMile");
				}catch(Exception e){
					avgMile=0;
				}
				
				try{
					avgHKMFuel = rj.detail.getDouble("hKMFuel");
				}catch(Exception e){
					avgHKMFuel=0;
				}
				
				try{
					fuelCost = rj.detail.getDouble("fuelCost");
				}catch(Exception e){
					fuelCost=0;
				}

				for (int i = 0; i < dayJsonArray.length(); i++) {
					JSONObject jd = dayJsonArray.getJSONObject(i);
					StatisticData data = new StatisticData();
					// A day that does not parse as yyyy-MM-dd aborts the whole reply through the
					// outer catch, so no fields or charts are filled.
					data.day = formater.parse(jd.getString("day"));
					
					try{
						data.dayFuel = jd.getDouble("dayFuel");
					}catch(Exception e){
						data.dayFuel=0;
					}
					
					try{
						data.hKMFuel = jd.getDouble("hKMFuel");
					}catch(Exception e){
						data.hKMFuel=0;
					}
					
					try{
						data.dayMile = jd.getDouble("dayMile");
					}catch(Exception e){
						data.dayMile=0;
					}
					
					datas.add(data);
				}
				
				// Figures appear only when at least one day came back; otherwise the fields keep
				// the placeholder, a toast is shown, and the charts are still drawn from the empty
				// list.
				if (dayJsonArray.length()>0) {
					// For example, totalMile 1234.56 shows as "1234.6 KM".
					tvTotalMile
							.setText(new StringBuilder()
									.append(decimalFormater.format(totalMile))
									.append(" KM").toString());
					tvAvgMile.setText(new StringBuilder()
							.append(decimalFormater.format(avgMile))
							.append(" KM").toString());
					tvTotalFuel.setText(new StringBuilder()
							.append(decimalFormater.format(totalFuel))
							.append(" L").toString());
					tvAvgFuel.setText(new StringBuilder()
							.append(decimalFormater.format(avgFuel))
							.append(" L").toString());
					tvAvgHKMFuel
							.setText(new StringBuilder().append(
									decimalFormater.format(avgHKMFuel)).append(
									" L/100KM").toString());
					tvTotalCost.setText(new StringBuilder()
							.append(decimalFormater.format(fuelCost))
							.append(" 元").toString());
				} else {
					Toast.makeText(getContext(), "暂无该月份统计数据", Toast.LENGTH_SHORT)
							.show();
				}

				// Each chart gets the day rows plus the first day of currentMonth, so currentMonth
				// must still name the month that was requested.
				BarChart mileBarChart = new BarChart();
				mileChart = mileBarChart.execute(getContext(), datas,
						formater.parse(currentMonth + "-01"), BarChart.BarType.Mile);
				mileChartContainer.addView(mileChart,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT));
				BarChart fuelBarChart = new BarChart();
				fuelChart = fuelBarChart.execute(getContext(), datas,
						formater.parse(currentMonth + "-01"), BarChart.BarType.Fuel);
				fuelChartContainer.addView(fuelChart,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT));
				HKMFuelLineChart hkmFuelLineChart = new HKMFuelLineChart();
				kmFuelChart = hkmFuelLineChart.execute(getContext(), datas,
						formater.parse(currentMonth + "-01"));
				hkmFuelChartContainer.addView(kmFuelChart,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT));

			} catch (Exception e) {
				// Any parse or JSON failure ends handling here, and charts added before the
				// failure stay attached.
				e.printStackTrace();
			}
			break;
		default:

			break;
		}
	}

	@Override
	protected void uiError(MyMessage mobj) {

		// A String payload is treated as a failed network request and gets a reload dialog; any
		// other payload leads to empty charts for currentMonth.
		switch (mobj.EventId) {
		case EventId.monthStatistics:

			if (mobj.obj instanceof String) {
				// 请求网络失败，提示是否重新载入
				IAlertDialog dialog = new IAlertDialog(xfinder,
						xfinder.getString(R.string.remind), "获取信息失败，是否需要重新载入",
						xfinder.getString(R.string.btn_ok), null,
						xfinder.getString(R.string.cancel));
				dialog.setCancelable(true);
				dialog.setOkListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						xfinder.model.showProgress(xfinder
								.getResourceString(R.string.get_chart_info));
						// Retries with the stored vehicle and month.
						getVehicleSummary();
						dialog.dismiss();
					}
				});

				dialog.setCancelListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						// Cancelling closes the whole statistics screen as well as the dialog.
						hide();
					}
				});
				dialog.show();
			} else {
				// Draws empty charts so the screen still shows axes for the month.
				BarChart mileBarChart = new BarChart();
				BarChart fuelBarChart = new BarChart();
				HKMFuelLineChart hkmFuelLineChart = new HKMFuelLineChart();
				datas = new ArrayList<StatisticData>();

				Date date = null;
				try {
					// If the month fails to parse, date stays null and is passed to the charts as
					// is.
					date = formater.parse(currentMonth + "-01");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				mileChart = mileBarChart.execute(getContext(), datas, date,
						BarChart.BarType.Mile);
				fuelChart = fuelBarChart.execute(getContext(), datas, date,
						BarChart.BarType.Fuel);
				kmFuelChart = hkmFuelLineChart.execute(getContext(), datas,
						date);

				mileChartContainer.addView(mileChart,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT));
				fuelChartContainer.addView(fuelChart,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT));
				hkmFuelChartContainer.addView(kmFuelChart,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT));
			}

			break;
		}
		// The base handler runs after this screen's own handling.
		super.uiError(mobj);
	}

	@Override
	public void hide() {
		super.hide();
	}

	/**
	 * @param mode
	 */
	public void show(int mode) {
		// Back-button label depends on the caller: the vehicle-search mode shows that screen's
		// name, and every other mode shows the plain back text.
		show();
		prevMode = mode;
		System.err.println("mode: " + mode);
		if (mode == XFinder.Model.showMode_Vehicle_Search) {
			btnLeft.setText(xfinder.getString(R.string.vehicle_search));
		} else {
			btnLeft.setText("返回");
		}
	}

	@Override
	public void show() {
		super.show();
	}

	public interface GetTextViewListener {
		void setTextView(String dayLoan, String totalLoan);
		void error();
	}

	/**
	 * Rejects a picked month after the current month; if parsing fails it logs the error and still
	 * loads the picked month.
	 */
	private class DateListener implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			try {
				if (formater.parse(
						Utils.formatMonth(year, monthOfYear, 1))
						.getTime() > formater.parse(
						Utils.formatMonth(Utils.getNowYear(),
								Utils.getNowMonth(), Utils.getNowDay()))
						.getTime()) {
					Toast.makeText(getContext(), "您选择的查询时间已超出当前月份范围！", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The day is fixed to 1, so only the year and month of the pick matter.
			date.setText(Utils.formatMonth(year, monthOfYear, 1));
			currentMonth = date.getText().toString();
			getTrackSegListWithDate(currentMonth);
		}

	}

	private class DateClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The picker is created on the first click only, starting at today's date, and reused
			// for later clicks.
			if (dateMonthPickerDialog == null) {
				dateMonthPickerDialog = new DateMonthPickerDialog(
						getContext(),
						new DateListener(),
						Calendar.getInstance().get(Calendar.YEAR),
						Calendar.getInstance().get(Calendar.MONTH),
						Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
			}
			dateMonthPickerDialog.showDate(dateMonthPickerDialog);
		}
	}
}
