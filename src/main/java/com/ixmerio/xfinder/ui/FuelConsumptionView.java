/*
 * A pop-up panel that shows one vehicle's fuel statistics for the current month. It has three
 * comparison bars for per-100-km consumption and text fields for speed, mileage, running time,
 * monthly fuel, cost and price. show resets the panel and opens the selection menu. When the menu
 * callback returns a non-empty id, the panel stores that id and plate and calls
 * getFuelStatisticsDetail, which starts a network thread. The reply comes back through uiSuccess
 * to showFuelStatistics, or through uiError, which may offer a retry dialog. The month-report
 * button is enabled from the start of a request until an error or the next reset.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.IAlertDialog;
import com.ixmerio.app.view.PopView;
import com.ixmerio.app.view.TextProgressBar;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class FuelConsumptionView extends PopView implements OnClickListener {
	
	Button btnLeft;
	
	Button btnRight;
	
	private PopMenu popMenu;
	
	private TextView tvAvgSpeed,tvOdometer,tvRunningTime,
    				 tvMonthFuel,tvMonthFuelFee,tvFuelPrice;
	
	/**
	 * The bars show comprehensiveFuelConsumption, sameVehicleFuelConsumption and
	 * monthFuelConsumption, in that order.
	 */
	private TextProgressBar gfyhProgressbar,tlcpjyhProgressbar,bcpjyhProgressbar;
	
	private Map<String,Float> dataMap = new HashMap<String, Float>();
	
	/**
	 * This is the full bar width in pixels, converted from 172 dp in the constructor. Each value
	 * bar is drawn as a fraction of it, and any bar with no data is drawn at this full width.
	 */
	int dip2px = 0;
	
	/**
	 * Set by show and replaced by the menu callback. It is read later by the request and by the
	 * month-report button, so both follow the latest choice.
	 */
	String globalVehicleId;
	
	String globalVehiclePlateNo;
	
	/**
	 * Computed once at construction. It is used both for the fuel request and for the monthly
	 * report.
	 */
	String currentMonth;

	public FuelConsumptionView(Context context, int flag) {
		super(context, flag);
		setContentView(R.layout.fuel_consumption);
		// The cast means this panel must be built with an XFinder context.
		xfinder = (XFinder) context;
		popMenu = new PopMenu(xfinder, getTextView());
		dip2px = Utils.dip2px(xfinder, 172);
		btnLeft = this.getLeftDefaultButton();
		btnLeft.setText(R.string.btn_left_default);
		btnLeft.setOnClickListener(this);
		btnRight = this.getRightDefalutButton();
		btnRight.setText("月度报表");

		// Stays disabled until getFuelStatisticsDetail starts a load.
		btnRight.setEnabled(false);
		
		// The vehicle and month are read when the button is clicked, not when the listener is
		// created.
		btnRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹出月度统计
				
				xfinder.getStatisticsView().getTaskStatus(globalVehicleId,currentMonth,globalVehiclePlateNo);
				
				xfinder.getStatisticsView().show();
			}
		});
		
		setTitle("");
		
		tvAvgSpeed = (TextView) this.findViewById(R.id.avgSpeed);
		tvOdometer = (TextView) this.findViewById(R.id.odometer);
		
		
		tvRunningTime = (TextView) this.findViewById(R.id.runningTime);
		tvMonthFuel = (TextView) this.findViewById(R.id.monthFuel);
		tvMonthFuelFee = (TextView) this.findViewById(R.id.monthFuelFee);
		tvFuelPrice = (TextView) this.findViewById(R.id.fuelPrice);
		
		gfyhProgressbar = (TextProgressBar) this.findViewById(R.id.gfyhprogressbar);
		tlcpjyhProgressbar = (TextProgressBar) this.findViewById(R.id.tlcpjyhprogressbar);
		bcpjyhProgressbar = (TextProgressBar) this.findViewById(R.id.bcpjyhprogressbar);
		
		currentMonth = Utils.formatMonth(Utils.getNowYear(), Utils.getNowMonth(),Utils.getNowDay());
		
		
		// Clears the bar captions until the first reset or result sets them.
		gfyhProgressbar.setProgress("");
		tlcpjyhProgressbar.setProgress("");
		bcpjyhProgressbar.setProgress("");
	}
	
	public void show(String vehicleId,final String lpno) {
		setTitle(lpno);
		// Resets the figures before the menu opens, so the previous vehicle's numbers are not on
		// screen.
		clearData();
		getTextView().setClickable(false);
		getTextView().setCompoundDrawables(null, null, null, null);
		
		globalVehicleId = vehicleId;
		globalVehiclePlateNo = lpno;
		
		// An empty objId means no vehicle was picked. In that case lpno carries the text to toast,
		// and the branch repeats clearData's reset under a generic title.
		popMenu.showPopMenu(vehicleId,lpno,new Refreshable() {
			
			@Override
			public void doRetrieve(String objId, String lpno) {
				if("".equals(objId)) {
					setTitle("油耗统计");
					Toast.makeText(xfinder, lpno, Toast.LENGTH_SHORT).show();
					
					LayoutParams lpGfyh = gfyhProgressbar.getLayoutParams();
					LayoutParams lpTlcpjyh = tlcpjyhProgressbar.getLayoutParams();
					LayoutParams lpBcpjyh = bcpjyhProgressbar.getLayoutParams();
					
					lpGfyh.width = dip2px;
					lpTlcpjyh.width = dip2px;
					lpBcpjyh.width = dip2px;
					
					btnRight.setEnabled(false);
					
					gfyhProgressbar.setLayoutParams(lpGfyh);
					tlcpjyhProgressbar.setLayoutParams(lpTlcpjyh);
					bcpjyhProgressbar.setLayoutParams(lpBcpjyh);
					
					gfyhProgressbar.setProgress("无数据");
					tlcpjyhProgressbar.setProgress("无数据");
					bcpjyhProgressbar.setProgress("无数据");
					
					
					tvAvgSpeed.setText(R.string.unknow2);
					tvOdometer.setText(R.string.unknow2);
					tvRunningTime.setText(R.string.unknow2);
					tvMonthFuel.setText(R.string.unknow2);
					tvMonthFuelFee.setText(R.string.unknow2);
					tvFuelPrice.setText(MessageFormat.format(xfinder.getString(R.string.fuelprice),xfinder.getString(R.string.unknow2)));
					
				} else {
					setTitle(lpno);
					
					// Overwrites the values passed to show, so retries and the report use the
					// menu's choice.
					globalVehicleId = objId;
					globalVehiclePlateNo = lpno;
					
					getFuelStatisticsDetail();

				}
			}
		});
		super.show();
	}

	@Override
	public void onClick(View v) {
		// Outside the Message state the whole pop view is closed through the activity; in that
		// state only this panel hides.
		if (v.equals(btnLeft)) {
			if(xfinder.model.nowState != XFinder.Model.Message) {
				xfinder.hidePopView();
			} else {
				hide();
			}
		}
	}
	
	public void getFuelStatisticsDetail() {//获取该车辆油耗统计详情
		
		// Drops any earlier request thread before starting a new one. clearData then blanks the
		// panel while the request runs.
		this.cancelThread();
		clearData();
		xfinder.model.showProgress(xfinder.getResourceString(R.string.get_chart_info));
		
		// Enabled after clearData, which disables it, so that the report is available from the
		// start of the request.
		btnRight.setEnabled(true);
		
		// The vehicle id is encoded before it is packed into the request body.
		String vId = Utils.encodeParam(globalVehicleId);
		String param = PackagePostData.getVehicleFuelAna(vId,currentMonth);
		netWorkThread=new NetWorkThread(mHandler, EventId.fuelStatistics, param, true,xfinder);
		netWorkThread.start();
	}
	
//	comprehensiveFuelConsumption综合百公里油耗   L/100KM
//	sameVehicleFuelConsumption同车型百公里油耗   L/100KM
//	monthFuelConsumption月度百公里油耗           L/100KM
//	monthMile月度里程                            KM
//	monthSpeed月度平均速度                       KM/H
//	monthFuelCost月度费用                        元
//	monthFuel月度油耗                            升
//	monthDuration月度行驶时间                    小时
//	fuelPrice油价

	@Override
	protected void uiSuccess(ResultJson resultJson) {
		super.uiSuccess(resultJson);
		switch (resultJson.eventId) {
		case EventId.fuelStatistics:
			
			showFuelStatistics(resultJson);
			
			break;
		}
	}
	
	/**
	 * Every value bar is scaled against the largest of the three values. For example, with 8, 10
	 * and 5 and dip2px 516, the maximum is 10 and the widths are 412, 516 and 258.
	 */
	public void showFuelStatistics(ResultJson resultJson) {
		
		try {
			// Any exception here goes to the outer catch. The panel then keeps the reset state
			// from clearData.
			String comprehensiveFuelConsumption = resultJson.detail.getString("comprehensiveFuelConsumption");
			String sameVehicleFuelConsumption = resultJson.detail.getString("sameVehicleFuelConsumption");
			String monthFuelConsumption = resultJson.detail.getString("monthFuelConsumption");
			String monthMile = resultJson.detail.getString("monthMile");
			String monthSpeed = resultJson.detail.getString("monthSpeed");
			String monthFuelCost = resultJson.detail.getString("monthFuelCost");
			String monthFuel = resultJson.detail.getString("monthFuel");
			String monthDuration = resultJson.detail.getString("monthDuration");
			String fuelPrice = resultJson.detail.getString("fuelPrice");

			LayoutParams lpGfyh = null;
			LayoutParams lpTlcpjyh = null;
			LayoutParams lpBcpjyh = null;

			int gfyhException=0,tlcpjyhException=0,bcpjyhException=0;
			float gfyh=0,tlcpjyh=0,bcpjyh=0,maxValue;

			// A value that cannot be parsed is flagged -1 and counted as 0, so it cannot raise
			// maxValue.
			try {
				gfyh = Float.parseFloat(comprehensiveFuelConsumption);
			} catch (Exception e) {
				gfyhException = -1;
				gfyh=0;
			}

			try {
				tlcpjyh = Float.parseFloat(sameVehicleFuelConsumption);
			} catch (Exception e) {
				tlcpjyhException = -1;
				tlcpjyh=0;
			}

			try {
				bcpjyh = Float.parseFloat(monthFuelConsumption);
			} catch (Exception e) {
				bcpjyhException = -1;
				bcpjyh=0;
			}

			// Takes the maximum of the three parsed values. Failed parses add nothing because they
			// count as 0.
			maxValue = bcpjyh>tlcpjyh?bcpjyh:tlcpjyh;

			maxValue = gfyh>maxValue?gfyh:maxValue;

			if(gfyhException<0){
				gfyhProgressbar.setProgress("无数据");
				lpGfyh = gfyhProgressbar.getLayoutParams();
				lpGfyh.width = dip2px;
				gfyhProgressbar.setLayoutParams(lpGfyh);
			}else{
				gfyhProgressbar.setProgress(comprehensiveFuelConsumption);
				lpGfyh = gfyhProgressbar.getLayoutParams();
				// A zero reading gets the full width, not a zero-width bar, and keeps its text.
				if(gfyh==0){
					lpGfyh.width = dip2px;
				}else{
					lpGfyh.width = (int) ((gfyh*1.0/maxValue)*dip2px);
				}
				gfyhProgressbar.setLayoutParams(lpGfyh);
			}

			if(tlcpjyhException<0){
				tlcpjyhProgressbar.setProgress("无数据");
				lpTlcpjyh = tlcpjyhProgressbar.getLayoutParams();
				lpTlcpjyh.width = dip2px;
				tlcpjyhProgressbar.setLayoutParams(lpTlcpjyh);
			}else{
				tlcpjyhProgressbar.setProgress(sameVehicleFuelConsumption);
				lpTlcpjyh = tlcpjyhProgressbar.getLayoutParams();
				if(tlcpjyh==0){
					lpTlcpjyh.width = dip2px;
				}else{
					lpTlcpjyh.width = (int) ((tlcpjyh*1.0/maxValue)*dip2px);
				}
				tlcpjyhProgressbar.setLayoutParams(lpTlcpjyh);
			}

			if(bcpjyhException<0){
				bcpjyhProgressbar.setProgress("无数据");
				lpBcpjyh = bcpjyhProgressbar.getLayoutParams();
				lpBcpjyh.width = dip2px;
				bcpjyhProgressbar.setLayoutParams(lpBcpjyh);
			}else{
				bcpjyhProgressbar.setProgress(monthFuelConsumption);
				lpBcpjyh = bcpjyhProgressbar.getLayoutParams();
				if(bcpjyh==0){
					lpBcpjyh.width = dip2px;
				}else{
					lpBcpjyh.width = (int)((bcpjyh*1.0/maxValue)*dip2px);
				}
				bcpjyhProgressbar.setLayoutParams(lpBcpjyh);
			}

			// If every value is zero or unparsable, this overrides the per-bar results. All bars
			// go to full width with the no-data text, and the widths are written straight into the
			// existing layout params.
			if(maxValue == 0){
				gfyhProgressbar.getLayoutParams().width = dip2px;
				tlcpjyhProgressbar.getLayoutParams().width = dip2px;
				bcpjyhProgressbar.getLayoutParams().width = dip2px;
				gfyhProgressbar.setProgress("无数据");
				tlcpjyhProgressbar.setProgress("无数据");
				bcpjyhProgressbar.setProgress("无数据");
			}
			
			bcpjyhProgressbar.invalidate();
			tlcpjyhProgressbar.invalidate();
			gfyhProgressbar.invalidate();

			// An empty string shows "--" without a unit; any other value gets its unit appended.
			tvAvgSpeed.setText("".equals(monthSpeed)?"--":monthSpeed + " KM/H");
			tvOdometer.setText("".equals(monthMile)?"--":monthMile + " KM");
			tvRunningTime.setText("".equals(monthDuration)?"--":monthDuration + " 小时");
			tvMonthFuel.setText("".equals(monthFuel)?"--":monthFuel + " 升");
			tvMonthFuelFee.setText("".equals(monthFuelCost)?"--":monthFuelCost + " 元");
			// The price goes into the fuelprice template as is, with no empty check.
			tvFuelPrice.setText(MessageFormat.format(xfinder.getString(R.string.fuelprice),fuelPrice));
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	protected void uiError(MyMessage message) {

		
		switch (message.EventId) {
			case EventId.fuelStatistics:
				// Only a String error for this event opens the retry dialog.
				if (message.obj instanceof String) {
					
					final IAlertDialog dialog = new IAlertDialog(xfinder, xfinder.getString(R.string.remind),"获取信息失败，是否需要重新载入",
									xfinder.getString(R.string.btn_ok), null,
									xfinder.getString(R.string.cancel));
					dialog.setCancelable(true);
					dialog.setOkListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// getFuelStatisticsDetail shows the same progress message
										// again and re-enables the report button that this method
										// disabled.
										xfinder.model.showProgress(xfinder.getResourceString(R.string.get_chart_info));
										getFuelStatisticsDetail();

										dialog.dismiss();
									}

					});
					dialog.setCancelListener(new OnClickListener() {
						
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// Cancelling the dialog also closes the panel.
									hide();
								}
					});
					dialog.show();
				}
				break;
			default:
				break;
		}
		
		// Runs for every error event, not only for fuelStatistics.
		btnRight.setEnabled(false);
		super.uiError(message);
	}
	
	/**
	 * Puts the panel into its no-data state. All bars are at full width with the no-data text, the
	 * text fields hold the unknown placeholder, and the report button is disabled.
	 */
	private void clearData() {
		
		LayoutParams lpGfyh = gfyhProgressbar.getLayoutParams();
		LayoutParams lpTlcpjyh = tlcpjyhProgressbar.getLayoutParams();
		LayoutParams lpBcpjyh = bcpjyhProgressbar.getLayoutParams();
		
		lpGfyh.width = dip2px;
		lpTlcpjyh.width = dip2px;
		lpBcpjyh.width = dip2px;
		
		btnRight.setEnabled(false);
		
		gfyhProgressbar.setLayoutParams(lpGfyh);
		tlcpjyhProgressbar.setLayoutParams(lpTlcpjyh);
		bcpjyhProgressbar.setLayoutParams(lpBcpjyh);
		
		gfyhProgressbar.setProgress("无数据");
		tlcpjyhProgressbar.setProgress("无数据");
		bcpjyhProgressbar.setProgress("无数据");

		tvAvgSpeed.setText(R.string.unknow2);
		tvOdometer.setText(R.string.unknow2);
		tvRunningTime.setText(R.string.unknow2);
		tvMonthFuel.setText(R.string.unknow2);
		tvMonthFuelFee.setText(R.string.unknow2);
		tvFuelPrice.setText(MessageFormat.format(xfinder.getString(R.string.fuelprice),xfinder.getString(R.string.unknow2)));
	}

}
