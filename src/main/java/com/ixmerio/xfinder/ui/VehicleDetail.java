/*
 * Shows the full record of one vehicle in a pop-up panel with tabs switched by a GroupButton: live
 * gauges, the day's trip segments and three property cards (basic, sales, insurance).
 * showVehicleDetail fills the cards from a server reply, stores vehicleId and chooses the opening
 * tab from the hasExtStatus flag. Network requests run on NetWorkThread with the inherited
 * mHandler, and their replies come back through uiSuccess and uiError keyed by EventId. While the
 * live tab is selected, an ActiveThread polls the vehicle's dynamic data and sends the readings to
 * uiHandler. hide stops the polling and then reopens the map or list view recorded in prevMode by
 * show(int).
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.DashView;
import com.ixmerio.app.view.DateTimePickerDialog;
import com.ixmerio.app.view.GroupButton;
import com.ixmerio.app.view.MyFootView;
import com.ixmerio.app.view.PopView;
import com.ixmerio.app.view.SpeechView;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.model.VehicleProperty;
import com.ixmerio.xfinder.net.JsonWork;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A PopView panel for a single vehicle. The constructor casts its Context to XFinder, so it can
 * only be built from that activity, and it reads and drives several of XFinder's dialogs directly.
 */
public class VehicleDetail extends PopView  {
	
	private VehicleProperty vehiclePro;
	LinearLayout vehicleProLayout;
	WebView webCheckInfo;
	private float totalFuel;
	private float totalMile;
	private SpeechView sp1,sp2,sp3;
	private TextView basic_licensePlateNo,basic_idName,basic_brandName,basic_productName,basic_seriesName;		//第一组
	private TextView basic_color,basic_engineDisplacement,basic_transmissionType,basic_fuelType,basic_emissionStd;
	private TextView basic_vehicleType,basic_ownerName,basic_ownerTelephone,basic_produceTime,basic_serviceType;
	private TextView basic_registTime,basic_registAgency,basic_curmile;
	private TextView sales_salerVendor,sales_salerPhone,sales_salerStaff,sales_salerStaffPhone,sales_saleTime;	//第二组
	private TextView sales_saleContractNo,sales_payByLoan;
	private TextView insur_isCurrent,insur_insuranceVendor,insur_vendorPhone,insur_policyNo,insur_policyDetail;	//第三组
	private TextView insur_startTime,insur_dueTime,insur_note,insur_serviceStaff,insur_serviceStaffPhone;
	private Button btn_basic,btn_sales,btn_insur;
	private String json_basicProperty,json_salesProperty,json_insurProperty,json_commProperty;
	/**
	 * Labels for the four live readings. They are paired by index with the map keys read in
	 * uiHandler and with the placeholder lines written in reset, so the order here must match both
	 * places.
	 */
	String[] infos = { "油 耗:  ", "里 程:  ", "水 温:  ", "电 压:  " };
	/**
	 * Placeholder for a live reading the server did not send, and for every reading after reset.
	 */
	String unknow = "--";
	

	/**
	 * The adapter holds this same list object. Changes to it become visible once
	 * notifyDataSetChanged is called, so every clear or add below is followed by that call.
	 */
	private ArrayList<TrackInfo> recentTrackList = new ArrayList<VehicleDetail.TrackInfo>();
	private TrackListAdapter recentTrackAdapter = new TrackListAdapter(recentTrackList);
	/**
	 * Paging state for the unfiltered segment list. pageNo is zero-based and set from each reply,
	 * pages is the page count from the server, and pageSize is sent with every paged request.
	 */
	private int pageNo = 0;
	private int pages = 0;
	private int pageSize = 10;
	/**
	 * Guards against duplicate page requests. onScroll sets it to false before it asks for the
	 * next page, and uiSuccess sets it back to true once a list reply arrives.
	 */
	private boolean getNext = true;
	/**
	 * Makes the track tab load only on its first opening for each shown vehicle. reset sets it
	 * back to true, and any path that already loads the list sets it to false.
	 */
	private boolean isFirstGetTrackList = true ;
	/**
	 * Passed unchanged to the three edit dialogs. Nothing in this class assigns it after its
	 * declaration.
	 */
	boolean isTrack = false;
	/**
	 * Becomes true once initInsurance has built the insurance company tables. After that, later
	 * details look up the vendor without a new request.
	 */
	private boolean isInsuranceVendor = false;
	/**
	 * The vendor key of the vehicle on screen, kept so that the asynchronous initInsurance can
	 * resolve it after the company list arrives.
	 */
	private String insuranceVendorkey="";
	
	String vehicleId;
	String vehicleLpno;
	Context context;
	XFinder xfinder;
	Button btnLeft;
	Button btnRight;
	RelativeLayout layout;
	GroupButton groupButton;
	ScrollView activeInfo;
	DashView dvSpeed;
	DashView dvRotateSpeed;
	TextView licheng;
	TextView youhao;
	TextView shuiwen;
	TextView dianya;
	/**
	 * Null whenever no polling is running. killThread resets it to null, so the next selection of
	 * the live tab starts a fresh thread.
	 */
	ActiveThread activeThread;
	Handler uiHandler;
	private MyFootView footView;
	
	private Button reTry;
	private LinearLayout mileLayout;
	private TextView mTextMile;
	private TextView mTextFuel;
	private TextView mTextAvgFuel;
	private Button preDay;
	private Button date;
	private Button nexDay;
	private ListView mRecentTrackList;
	String currentdate;
	String idName;
	String licensePlateNo;
	private DateTimePickerDialog dtpDialog_date;
	
	/**
	 * Records which view opened this panel. show(int) sets it and hide reads it to choose where to
	 * return.
	 */
	int prevMode;

	public VehicleDetail(Context context,int theme,int position) {
		super(context, position);
		this.context = context;
		// ClassCastException if the panel is created from any other Context type.
		xfinder = (XFinder)context;
		mode = XFinder.Model.ShowMode_Vehicle_Detail;

		setContentView(R.layout.vehicle_detail);
		btnLeft = (Button)findViewById(R.id.button1);
		btnLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hide();
			}});
		btnRight = (Button)findViewById(R.id.button2);
		// The right title button shows the home icon instead of text.
		btnRight.setText("");
		btnRight.setBackgroundDrawable(xfinder.getResources().getDrawable(R.drawable.titlehome_btn));
		btnRight.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Before hiding the pop view stack, the home button resets each vehicle list
				// dialog that exists, so both lists are back in their default state afterwards.
				if(xfinder.dialogMyVehicleList != null){
					xfinder.dialogMyVehicleList.returnDefault();
				}
				if(xfinder.dialogOtherVehicleList != null){
					xfinder.dialogOtherVehicleList.returnDefault();
				}
				xfinder.hidePopView();
			}});
		 
		layout = (RelativeLayout)findViewById(R.id.reallayout);
		groupButton = (GroupButton)findViewById(R.id.groupbtn);
		groupButton.setButtonClickListener(new GroupButton.ButtonClickListener() {			
			@Override
			public void onButtonClick(Button btn,int position) {
				System.err.println("position: "+position);
				// The track tab loads the day in currentdate the first time it is opened. Later
				// switches back to this tab keep the list already loaded.
				if (position==1 && isFirstGetTrackList) {
					getTrackSegListWithDate(currentdate);
					isFirstGetTrackList = false;
				}
				// Polling runs only while tab 0 is selected. Selecting it starts a thread if none
				// is running, and selecting any other tab stops the running one.
				if ( position == 0) {
					if(activeThread == null){
						activeThread = new ActiveThread();
						activeThread.start();
					}
				}else {
					killThread();
				}
			}
		});
		groupButton.setContent(MyApplication.res.getStringArray(R.array.vehicleDetail), layout);	
		
		// Binds every property TextView. It has to run before showVehicleDetail writes to them.
		initProperty();
		
		activeInfo = (ScrollView)findViewById(R.id.activeinfoView);
		LinearLayout mkh = (LinearLayout)findViewById(R.id.mkh);
		dvSpeed = new DashView(context, -120);
		ImageView arrow = new ImageView(context);
		arrow.setImageResource(R.drawable.zz);
		// Needle sizes in pixels for the speed dial (aw, ah) and the rotation dial (rw, rh). A
		// screen width not listed below keeps these 320-pixel values.
		int aw = 9;
		int ah = 90;
		int rw = 7;
		int rh = 51;
		if (MyApplication.SCREEN_WIDTH == 320) {

			aw = 9;
			ah = 90;
			rw = 7;
			rh = 51;

		} else if (MyApplication.SCREEN_WIDTH == 480) {

			aw = 13;
			ah = 135;
			rw = 11;
			rh = 76;
		} else if (MyApplication.SCREEN_WIDTH == 600) {

			aw = 13;
			ah = 135;
			rw = 11;
			rh = 75;

		} else if (MyApplication.SCREEN_WIDTH == 640) {

			aw = 18;
			ah = 180;
			rw = 14;
			rh = 102;
		}else if (MyApplication.SCREEN_WIDTH == 540) {

			aw = 15;
			ah = 135;
			rw = 11;
			rh = 76;
		}else if (MyApplication.SCREEN_WIDTH == 720) {
			aw = 21;
			ah = 180;
			rw = 16;
			rh = 102;
		}
		
		dvSpeed.addView(arrow, aw, ah);
		// Each dial is a square whose side is twice the needle height, so the needle reaches from
		// the centre to the edge. For example, at width 480 ah is 135 and the speed dial is 270 by
		// 270.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ah*2, ah*2);
		mkh.addView(dvSpeed, lp);
		LinearLayout rs = (LinearLayout)findViewById(R.id.rs);
		dvRotateSpeed = new DashView(context, -120);
		ImageView arrow1 = new ImageView(context);
		arrow1.setImageResource(R.drawable.zzs);
		dvRotateSpeed.addView(arrow1, rw, rh);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(rh*2,rh*2);
		rs.addView(dvRotateSpeed, lp1);
		licheng = (TextView)findViewById(R.id.licheng);
		youhao = (TextView)findViewById(R.id.youhao);
		shuiwen = (TextView)findViewById(R.id.shuiwen);
		dianya = (TextView)findViewById(R.id.dianya);
		// Created on the constructing thread, so the text updates below run there. ActiveThread
		// sends what 0 with a map of four strings, and any other what is ignored.
		uiHandler = new Handler(){
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if ( msg.what == 0 ) {
					Map<String, String> obj = (HashMap<String, String>)msg.obj;
					youhao.setText(infos[0]+obj.get("fuleConsumption"));
					licheng.setText(infos[1]+obj.get("distanceTotal"));
					shuiwen.setText(infos[2]+obj.get("shuiwen"));
					dianya.setText(infos[3]+obj.get("dianya"));
				}
				
				
			}
		};
		
		// The list footer shows in turn a progress state, end-of-list or empty text, and a refresh
		// button after errors.
		footView = new MyFootView(context);
		footView.showGetOverText("无内容！");
		reTry = footView.getRefreshButton();
		// Retry reloads the whole day currently shown on the date button, not only the page that
		// failed.
		reTry.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				getTrackSegListWithDate(date.getText().toString());
			}});
		
		// The mileage summary cannot be clicked until a day reply carries a non-empty total
		// mileage. uiSuccess then enables it.
		mileLayout = (LinearLayout)findViewById(R.id.mileLayout);
		mileLayout.setEnabled(false);
		mileLayout.setFocusable(false);
		mileLayout.setFocusableInTouchMode(false);
		mileLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			// Requests the full track of the shown day, from 00:00:00 to 23:59:59, and the reply
			// is drawn on the map in uiSuccess.
			getVehicleTrack(vehicleId , date.getText().toString() + " 00:00:00" , date.getText().toString() + " 23:59:59");
			}});
		mTextMile = (TextView)findViewById(R.id.mile);
		mTextFuel = (TextView)findViewById(R.id.fuel);
		mTextAvgFuel = (TextView)findViewById(R.id.avgFuel);
		preDay = (Button)findViewById(R.id.preDay);
		date = (Button)findViewById(R.id.date);
		nexDay = (Button)findViewById(R.id.nexDay);
		mRecentTrackList = (ListView)findViewById(R.id.recentTrack);
		// Added before setAdapter, and marked not selectable so that a tap on it does not reach
		// the item click listener.
		mRecentTrackList.addFooterView(footView, null, false);
		mRecentTrackList.setAdapter(recentTrackAdapter);
		mRecentTrackList.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads the next page when the last row, counting the footer, is visible, more
				// pages remain and no request is pending. For example, with pages 3 it loads page
				// 1 and then page 2, and at pageNo 2 the test 2 < 2 fails and loading stops.
				if(totalItemCount == firstVisibleItem + visibleItemCount &&  pageNo < pages - 1 &&getNext){
					getNext =false;
					pageNo++;
					// This paged request carries no date range. Its reply is appended in the
					// trackSegList case of uiSuccess.
					getTrackSegList();
				}
				
			}});
		
		mRecentTrackList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer comes after every data row and cannot be selected, so position
				// indexes recentTrackList directly. The segment's own start and end times bound
				// the track request.
				getSegTrackData(vehicleId, recentTrackAdapter
						.getItem(position).startTime, recentTrackAdapter
						.getItem(position).endTime);
				
			}});
		
		currentdate = Utils.formatDate(Utils.getNowYear(),Utils.getNowMonth(),Utils.getNowDay());	
		date.setText(currentdate);
		// One formatter and one calendar are shared by the day buttons and the picker. The date
		// button text has to parse as yyyy-MM-dd, otherwise the ParseException is printed and the
		// date stays unchanged.
		final SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
		final Calendar calendar = Calendar.getInstance();
		preDay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					calendar.setTime(formater.parse(date.getText().toString()));
					// Calendar.add handles month and year boundaries, so the first day of a month
					// steps back to the last day of the previous month.
					calendar.add(Calendar.DATE, -1);
					String yestedayDate = formater.format(calendar.getTime());
					System.out.println(yestedayDate);
					date.setText(yestedayDate);
					getTrackSegListWithDate(yestedayDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}});
		
		date.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The picker is created once and reused. Its cancel listener applies the chosen
				// date only when it differs from the one shown.
				if(dtpDialog_date == null){
					dtpDialog_date = new DateTimePickerDialog(getContext(), true, new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
							if(!date.getText().toString().equals(dtpDialog_date.getSetDate())){
								try {
									// A date later than today shows a toast and returns, so the
									// shown date and the list stay as they were. If parsing fails,
									// the exception is printed and the chosen date is still
									// applied.
									if(formater.parse(dtpDialog_date.getSetDate()).getTime() > formater.parse(Utils.formatDate(Utils.getNowYear(),Utils.getNowMonth(),Utils.getNowDay())).getTime()){
										Toast.makeText(getContext(), "您选择的查询时间已超出当前日期范围！", Toast.LENGTH_SHORT).show();
										return;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
						date.setText(dtpDialog_date.getSetDate());
						dtpDialog_date.dismiss();
						getTrackSegListWithDate(date.getText().toString());
					}
						}});
				}
				dtpDialog_date.showOnlyPickDate();
				
			}});
		
		nexDay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					calendar.setTime(formater.parse(date.getText().toString()));
					calendar.add(Calendar.DATE, 1);
					String tomorrow = formater.format(calendar.getTime());
						// Both days are compared at midnight. A step past today only shows a
						// toast, so the next button never moves beyond the current day.
						if(formater.parse(tomorrow).getTime() > formater.parse(Utils.formatDate(Utils.getNowYear(),Utils.getNowMonth(),Utils.getNowDay())).getTime()){
							Toast.makeText(getContext(), "您选择的查询时间已超出当前日期范围！", Toast.LENGTH_SHORT).show();
						}else {
							System.out.println(tomorrow);
							date.setText(tomorrow);
							getTrackSegListWithDate(tomorrow);
						}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				
			}});
		
	}

	/**
	 * Inflates the three property layouts, wraps each in a titled SpeechView section added to
	 * vehicleProLayout, binds their TextViews and wires the edit buttons.
	 */
	private void initProperty() {

		vehicleProLayout = (LinearLayout)findViewById(R.id.vehiclepropertylayout);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		
		View basic = inflater.inflate(R.layout.vehicle_basicproperty, null);
		sp1 = new SpeechView(xfinder, MyApplication.res.getString(R.string.basicpro), basic,false);
		View sales = inflater.inflate(R.layout.vehicle_salesproperty, null);
		sp2 = new SpeechView(xfinder, MyApplication.res.getString(R.string.salespro), sales,false);
		View insur = inflater.inflate(R.layout.vehicle_insurproperty, null);
		sp3 = new SpeechView(xfinder, MyApplication.res.getString(R.string.insurpro), insur,false);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each section fills the width and takes
		// the height of its content.
		LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(-1,-2);
		slp.setMargins(10, 15, 10, 5);
		vehicleProLayout.addView(sp1,slp);
		vehicleProLayout.addView(sp2,slp);
		vehicleProLayout.addView(sp3,slp);
		
		basic_licensePlateNo = (TextView)basic.findViewById(R.id.basic_licensePlateNo);
		basic_idName = (TextView)basic.findViewById(R.id.basic_idName);
		basic_brandName = (TextView)basic.findViewById(R.id.basic_brandName);
		basic_productName = (TextView)basic.findViewById(R.id.basic_productName);
		basic_seriesName = (TextView)basic.findViewById(R.id.basic_seriesName);
		basic_color = (TextView)basic.findViewById(R.id.basic_color);
		basic_engineDisplacement = (TextView)basic.findViewById(R.id.basic_engineDisplacement);
		basic_transmissionType = (TextView)basic.findViewById(R.id.basic_transmissionType);
		basic_fuelType = (TextView)basic.findViewById(R.id.basic_fuelType);
		basic_emissionStd = (TextView)basic.findViewById(R.id.basic_emissionStd);
		basic_vehicleType = (TextView)basic.findViewById(R.id.basic_vehicleType);
		basic_ownerName = (TextView)basic.findViewById(R.id.basic_ownerName);
		basic_ownerTelephone = (TextView)basic.findViewById(R.id.basic_ownerTelephone);
		basic_produceTime = (TextView)basic.findViewById(R.id.basic_produceTime);
		basic_serviceType = (TextView)basic.findViewById(R.id.basic_serviceType);
		basic_registTime = (TextView)basic.findViewById(R.id.basic_registTime);
		basic_registAgency = (TextView)basic.findViewById(R.id.basic_registAgency);
		basic_curmile = (TextView)basic.findViewById(R.id.basic_curmile);

		
		sales_salerVendor = (TextView)sales.findViewById(R.id.sales_salerVendor);
		sales_salerPhone = (TextView)sales.findViewById(R.id.sales_salerPhone);
		sales_salerStaff = (TextView)sales.findViewById(R.id.sales_salerStaff);
		sales_salerStaffPhone= (TextView)sales.findViewById(R.id.sales_salerStaffPhone);
		sales_saleTime = (TextView)sales.findViewById(R.id.sales_saleTime);
		sales_saleContractNo = (TextView)sales.findViewById(R.id.sales_saleContractNo);
		sales_payByLoan = (TextView)sales.findViewById(R.id.sales_payByLoan);

		
		insur_isCurrent = (TextView)insur.findViewById(R.id.insur_isCurrent);
		insur_insuranceVendor = (TextView)insur.findViewById(R.id.insur_insuranceVendor);
		insur_vendorPhone = (TextView)insur.findViewById(R.id.insur_vendorPhone);
		insur_policyNo = (TextView)insur.findViewById(R.id.insur_policyNo);
		insur_startTime = (TextView)insur.findViewById(R.id.insur_startTime);
		insur_dueTime = (TextView)insur.findViewById(R.id.insur_dueTime);
		insur_serviceStaff = (TextView)insur.findViewById(R.id.insur_serviceStaff);
		insur_serviceStaffPhone = (TextView)insur.findViewById(R.id.insur_serviceStaffPhone);
		insur_policyDetail = (TextView)insur.findViewById(R.id.insur_policyDetail);
		insur_note = (TextView)insur.findViewById(R.id.insur_note);
		
		// The edit dialogs receive the raw JSON of the matching section as captured by
		// showVehicleDetail. Before any detail has been shown, these values are still null.
		btn_basic=(Button)basic.findViewById(R.id.basic_edit);
		btn_basic.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				xfinder.getVehicleBasicEdit().show(vehicleId, licensePlateNo, json_basicProperty,isTrack);
			}});
		
		btn_sales=(Button)sales.findViewById(R.id.sales_edit);
		btn_sales.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				xfinder.getVehicleSalesEdit().show(vehicleId, licensePlateNo,json_salesProperty,isTrack);
			}});
		
		btn_insur=(Button)insur.findViewById(R.id.insur_edit);
		btn_insur.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				xfinder.getVehicleInsurEdit().show(vehicleId, licensePlateNo, json_insurProperty,isTrack);
			}});
		
		
	}

	/**
	 * A null value, or one that is only whitespace, shows the no_setvalue string. Any other value
	 * is shown trimmed.
	 */
	private void setValue(TextView view , String value){
		if(value == null || "".equals(value.trim())){
			view.setText(MyApplication.res.getString(R.string.no_setvalue));
		}else{
			view.setText(value.trim());
		}
	}
	
	/**
	 * Appends " L" unless a T appears after the first character. For example, "1.6" becomes "1.6
	 * L" and "2.0T" stays "2.0T", while a T at index 0 does not count because indexOf must be
	 * greater than 0.
	 */
	private void setBasicEngine(TextView view , String value){
		if("".equals(value.trim())){
			view.setText(MyApplication.res.getString(R.string.no_setvalue));
		}else{
			if(value.trim().indexOf("T")>0){
				view.setText(value.trim()+"");
			}else{
					view.setText(value.trim()+" L");
			}
			
		}
	}
	/**
	 * The reply comes back as EventId.insuranceCorpList and is handled by initInsurance through
	 * uiSuccess.
	 */
	private void getinsuranceVendor() {
	
		String param = PackagePostData.getAllInsuranceCorpList();
		netWorkThread = new NetWorkThread(mHandler, EventId.insuranceCorpList, param, true,xfinder);
		netWorkThread.start();
	}
	/**
	 * Rebuilds the shared static insurance tables with one extra leading entry: key "-1" with its
	 * unset label, followed by each company from corpList. For example, three companies give
	 * arrays of size 4, where index i holds JSON element i-1. Any exception before the flag is set
	 * leaves isInsuranceVendor false, so the next detail requests the list again.
	 */
	private void initInsurance(ResultJson rj){
		try {

			JSONArray group = rj.detail.getJSONArray("corpList");
			int size = group.length()+1;
			VehicleProperty.insurancekeys = new String[size];
			VehicleProperty.insurancevalues = new String[size];
			VehicleProperty.insurancekeys[0]="-1";
			VehicleProperty.insurancevalues[0]="未设置";
			for (int i = 1; i < size; i++) {
				JSONObject temp = group.getJSONObject(i-1);
				VehicleProperty.insurancekeys[i] = temp.getString("corpId");
				VehicleProperty.insurancevalues[i] = temp.getString("name");

			}
			isInsuranceVendor = true;
			// Resolves the vendor key saved by showVehicleDetail, which may have been stored
			// before this reply arrived.
			String insuranceVendor = VehicleProperty.getvalue(insuranceVendorkey, VehicleProperty.insurancekeys, VehicleProperty.insurancevalues);
			VehicleProperty.setValue(insur_insuranceVendor , insuranceVendor);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Calls the inherited cancelThread before starting, shows a progress message and URL-encodes
	 * all three parameters. The vehicleTrack reply is passed to the map view in uiSuccess.
	 */
	public void getVehicleTrack(String vehicleId, String sTime, String eTime){
		cancelThread();
		xfinder.model.showProgress(xfinder.getResourceString(R.string.get_vehicle_locus));
		String vId = Utils.encodeParam(vehicleId);
		String beginTime = Utils.encodeParam(sTime);
		String endTime = Utils.encodeParam(eTime);
		String param = PackagePostData.vehicleTrackPressData(vId, beginTime, endTime);
		netWorkThread = new NetWorkThread(mHandler, EventId.vehicleTrack, param, true,xfinder);
		netWorkThread.start();
	}
/**
 * Returns the panel to its starting look for the next vehicle. It collapses the three sections,
 * sets the date back to today, arms the first track load again, zeroes both dials and puts the
 * placeholder in every live label.
 */
public void reset(){
		
		sp1.setExpanded(false);
		sp2.setExpanded(false);
		sp3.setExpanded(false);
		
		isFirstGetTrackList = true;
		currentdate = Utils.formatDate(Utils.getNowYear(),Utils.getNowMonth(),Utils.getNowDay());
		date.setText(currentdate);
		activeInfo.scrollTo(0, 0);
		dvSpeed.setSpeed(0);
		dvRotateSpeed.setSpeed(0);
		youhao.setText(infos[0]+unknow);
		licheng.setText(infos[1]+unknow);
		shuiwen.setText(infos[2]+unknow);
		dianya.setText(infos[3]+unknow);
	}
	/**
	 * Stops polling and selects the last tab.
	 */
	public void groupSelectDetail(){
		killThread();
		groupButton.select(groupButton.getChildCount()-1);
	}
	/**
	 * Stops polling, selects the second-to-last tab and loads the day in currentdate right away,
	 * so the tab's first-open load will not repeat it.
	 */
	public void groupSelectHistrack(){
		killThread();
		groupButton.select(groupButton.getChildCount()-2);
		getTrackSegListWithDate(currentdate);
		isFirstGetTrackList = false;
	}
	/**
	 * Fills the panel from a detail reply. reset runs first, and vehicleId is stored before any
	 * request, since the track loaders and ActiveThread read it. Any missing required key throws
	 * out of the outer try, and the error is printed. Steps already done stay, and the later
	 * fields keep their earlier values.
	 */
	public void showVehicleDetail(ResultJson rj){
		try {
			reset();
			vehiclePro = new VehicleProperty();
			JSONObject obj = rj.detail.getJSONObject("objProperty");
			vehicleId = obj.getString("objId");
			vehicleLpno = obj.getString("idName");
			JSONObject basic = rj.detail.getJSONObject("basicProperty");
			json_basicProperty = basic.toString();
			licensePlateNo = basic.getString("licensePlateNo");
			
			// idName is optional. When it is missing, the title falls back to the licence plate.
			try {
				idName = basic.getString("idName");
			} catch (Exception e) {
				idName = null;
			}
			basic_licensePlateNo.setText(licensePlateNo);
			setTitle(Utils.isStringEmpty(idName)?licensePlateNo:idName);
			setValue(basic_idName,idName);
			setValue(basic_brandName,basic.getString("brandName"));
			setValue(basic_productName,basic.getString("productName"));
			setValue(basic_seriesName,basic.getString("seriesName"));
			setValue(basic_color,basic.getString("color"));
			
			setBasicEngine(basic_engineDisplacement,basic.getString("engineDisplacement"));

			String transmissionTypekey = basic.getString("transmissionType");
			// Coded fields are turned into display text through the VehicleProperty key and value
			// tables before setValue handles empty results.
			String transmissionType = VehicleProperty.getvalue(transmissionTypekey, VehicleProperty.transmissionTypekeys, VehicleProperty.transmissionTypesvalues);
			setValue(basic_transmissionType, transmissionType);

			String fuelTypekey = basic.getString("fuelType");
			String fuelType = VehicleProperty.getvalue(fuelTypekey, VehicleProperty.fuelTypekeys, VehicleProperty.fuelTypevalues);
			setValue(basic_fuelType, fuelType);

			String emissionStd = VehicleProperty.getvalue(basic.getString("emissionStd"), VehicleProperty.emissionStdkeys, VehicleProperty.emissionStdvalues);
			setValue(basic_emissionStd, emissionStd);

			setValue(basic_produceTime,Utils.formatDate(basic.getString("produceTime")));
			
			String vehicleType = VehicleProperty.getvalue(basic.getString("vehicleType"), VehicleProperty.vehicleTypekeys, VehicleProperty.vehicleTypevalues);
			setValue(basic_vehicleType, vehicleType);
			setValue(basic_ownerName,basic.getString("ownerName"));
			setValue(basic_ownerTelephone,basic.getString("ownerTelephone"));
			setValue(basic_registTime,Utils.formatDate(basic.getString("registTime")));
			setValue(basic_registAgency,basic.getString("registAgency"));
			setValue(basic_curmile,basic.getString("displayDistance")+" 公里");

			
			String serviceType = VehicleProperty.getvalue(basic.getString("serviceType"), VehicleProperty.serviceTypekeys, VehicleProperty.serviceTypevalues);
			setValue(basic_serviceType, serviceType);
			
			JSONObject sales = rj.detail.getJSONObject("salesProperty");
			json_salesProperty = sales.toString();
			
			setValue(sales_salerVendor,sales.getString("salerVendor"));
			setValue(sales_salerPhone,sales.getString("salerPhone"));
			setValue(sales_salerStaff,sales.getString("salerStaff"));
			setValue(sales_salerStaffPhone,sales.getString("salerStaffPhone"));
			setValue(sales_saleTime,Utils.formatDate(sales.getString("saleTime")));
			String payByLoan = VehicleProperty.getvalue(sales.getString("payByLoan"), VehicleProperty.payByLoankeys, VehicleProperty.payByLoanvalues);
			setValue(sales_payByLoan,payByLoan);
			setValue(sales_saleContractNo,sales.getString("saleContractNo"));
			
			JSONObject insur = rj.detail.getJSONObject("insurProperty");
			json_insurProperty = insur.toString();
			
			String isCurrent = VehicleProperty.getvalue(insur.getString("isCurrent"), VehicleProperty.isCurrentkeys, VehicleProperty.isCurrentvalues);
			setValue(insur_isCurrent,isCurrent);
			setValue(insur_policyNo,insur.getString("policyNo"));
			setValue(insur_policyDetail,insur.getString("policyDetail"));
			setValue(insur_startTime,Utils.formatDate(insur.getString("startTime")));
			setValue(insur_dueTime,Utils.formatDate(insur.getString("dueTime")));
			setValue(insur_note,insur.getString("note"));
			setValue(insur_serviceStaff,insur.getString("serviceStaff"));
			setValue(insur_serviceStaffPhone,insur.getString("serviceStaffPhone"));
			setValue(insur_vendorPhone,insur.getString("vendorPhone"));
			
			// The insurance corp list is fetched until it has arrived once. Later details
			// look the vendor up in the static arrays that initInsurance already filled.
			insuranceVendorkey = insur.getString("insuranceVendor");
			if(isInsuranceVendor==false){
				getinsuranceVendor();
			}else{
			insuranceVendorkey = insur.getString("insuranceVendor");
			String insuranceVendor = VehicleProperty.getvalue(insuranceVendorkey, VehicleProperty.insurancekeys, VehicleProperty.insurancevalues);
			VehicleProperty.setValue(insur_insuranceVendor , insuranceVendor);
			}
			
			// A flag of "1" shows the live tab, starts polling and selects it. Any other value
			// hides tab 0, opens the track tab and loads today's segments at once.
			String hasExtStatus = basic.getString("hasExtStatus");
			if (hasExtStatus.equals("1")) {
				groupButton.setVisible(0);
				if(activeThread == null ){
					activeThread = new ActiveThread();
					activeThread.start();
				}
				groupButton.select(0);
			}else {
				groupButton.setGone(0);
				groupButton.select(1);
				getTrackSegListWithDate(currentdate);
				isFirstGetTrackList = false;
				if(isInsuranceVendor==false){
					getinsuranceVendor();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stops polling and hides the panel. Unless MyApplication.allBack is non-zero or the panel was
	 * opened from vehicle search, it then restores the opener chosen by prevMode. The
	 * single-vehicle map modes reopen that vehicle, the list-on-map modes reopen their list, the
	 * all-vehicles list is refreshed if it exists, and the other list modes do nothing.
	 */
	@Override
	public void hide() {
		killThread();
		super.hide();
		if(MyApplication.allBack == 0 && prevMode != XFinder.Model.showMode_Vehicle_Search){
		if (prevMode==XFinder.Model.ShowMode_DeptVehilceOne_Map) {
			xfinder.dialogXFinderMapView.showDeptOneVehicle(vehicleId,vehicleLpno);
		}else if (prevMode==XFinder.Model.ShowMode_MyVehilceOne_Map) {
			xfinder.dialogXFinderMapView.showMyOneVehicle(vehicleId,vehicleLpno);
		}else if (prevMode==XFinder.Model.ShowMode_DeptVehilce_Map){
			xfinder.dialogXFinderMapView.showDeptVehicleList(null,true);
		}else if (prevMode==XFinder.Model.ShowMode_MyVehilce_Map) {
			xfinder.dialogXFinderMapView.showMyVehicleList(null,true);
		}else if (prevMode==XFinder.Model.ShowMode_AllVehilce_List) {
			if (xfinder.dialogMyVehicleList != null) {
				xfinder.getMyVehicleListView().updateList();
			}
		}else if (prevMode==XFinder.Model.ShowMode_DeptVehilce_List) {
		}else if (prevMode==XFinder.Model.ShowMode_GrantVehilce_List) {
		}else if (prevMode==XFinder.Model.ShowMode_PublicVehilce_List) {
		}else if (prevMode==XFinder.Model.ShowMode_SearchVehilce_Map) {
			xfinder.dialogXFinderMapView.showSearchVehicle(vehicleId,1,vehicleLpno,false);
		}
		}
	}
	
	
	/**
	 * Only clears the thread's active flag. The running loop ends after its current request and
	 * sleep, which can take up to 4.5 seconds plus the request time.
	 */
	public void killThread(){
		if ( activeThread != null ) {
			activeThread.kill();
			activeThread = null;
		}
	}
	
	/**
	 * prevMode is recorded after show(), so hide can use it. The left button reads as a link back
	 * to search when opened from there, and as a go-back button otherwise.
	 */
	public void show(int mode) {
		show();
		prevMode = mode;
		System.err.println("mode: "+mode);
		if(mode == XFinder.Model.showMode_Vehicle_Search){
			btnLeft.setText(xfinder.getString(R.string.vehicle_search));
		}else{
			btnLeft.setText(R.string.goback);
		}	
	}
	public void show() {
		super.show();
	}
	/**获取车辆轨迹*/
	public void getTrackSegList(){

		System.out.println("============================" + vehicleId);
		String param = PackagePostData.trackSegList(vehicleId, pageSize, pageNo);
		netWorkThread = new NetWorkThread(mHandler, EventId.trackSegList, param, true,xfinder);
		netWorkThread.start();
		footView.showGetingProgress();
	}
	
	
	/**获取车辆轨迹*/
	public void getTrackSegListWithDate(String date){
		// Clearing the flags removes the underline set by an earlier reply. The three summary
		// values show the unknown text until the new day arrives.
		mTextMile.getPaint().setFlags(0);
		mTextMile.setText(R.string.unknow2);
		mTextFuel.setText(R.string.unknow2);
		mTextAvgFuel.setText(R.string.unknow2);
		getTrackSegListWithTime(vehicleId, date + " 00:00:00", date + " 23:59:59");
	}
	public void getTrackSegListWithTime(String objId, String sTime, String eTime){
		// Calls the inherited cancelThread before the new request starts.
		cancelThread();
		String vId = Utils.encodeParam(objId);
		String param = PackagePostData.trackSegListWithTime(vId, sTime, eTime);
		netWorkThread = new NetWorkThread(mHandler, EventId.trackSegListWithTime, param, true,xfinder);
		netWorkThread.start();
		// The old day's rows disappear at once, so the list stays empty while the new day is
		// loading.
		if(recentTrackList!=null){
			recentTrackList.clear();
			recentTrackAdapter.notifyDataSetChanged();
		}
		footView.showGetingProgress();
		
	}
	/**获取当天每段轨迹*/
	public void getSegTrackData(String objId, String sTime, String eTime){
		// Draws one segment on the map. The segTrackData reply is handled in uiSuccess.
		xfinder.model.showProgress(xfinder.getResourceString(R.string.get_vehicle_locus));
		String vId = Utils.encodeParam(objId);
		String beginTime = Utils.encodeParam(sTime);
		String endTime = Utils.encodeParam(eTime);
		String param = PackagePostData.segTrackPressData(vId, beginTime, endTime);
		netWorkThread = new NetWorkThread(mHandler, EventId.segTrackData,param ,true,xfinder);
		netWorkThread.start();
	}
	
	protected void uiSuccess(ResultJson rj){
		// Base handling runs first, then the reply is routed by its event id.
		super.uiSuccess(rj);
		switch (rj.eventId) {
			case EventId.vehicleTrack:
				xfinder.dialogXFinderMapView.showVehicleTrack(rj ,mode , Utils.isStringEmpty(idName)?licensePlateNo:idName, vehicleId);
				break;
			case EventId.insuranceCorpList:
				initInsurance(rj);
				break;
			case EventId.trackSegListWithTime:
				// On page 0 the old rows are dropped. pageNo and pages are then taken from the
				// reply, and getNext allows the next scroll request.
				if(pageNo == 0){
					recentTrackList.clear();
				}
				
				pageNo = rj.pageNo;
				pages = rj.pages;
				getNext = true;
				// For example, pageNo 0 with pages 1 means everything has arrived, and the footer
				// shows the all-loaded text instead of the pull-up hint.
				if (pageNo < pages - 1) {
					footView.showGetOverText("上拉显示更多！");
				}else {
					footView.showGetOverText(xfinder.getResourceString(R.string.getalldata));

				}
				
				try {
					JSONArray content_list = rj.detail.getJSONArray("segList");
					String totalMileAge = rj.detail.getString("totalMileAge");
					String totalOil = rj.detail.getString("totalFuelAge");
					String averageFuel = rj.detail.getString("averageFuel");
					// A non-empty day total underlines the mileage and makes the summary clickable
					// for the full-day track. An empty total removes the underline and disables
					// the click again.
					if(totalMileAge != null && !"".equals(totalMileAge)){
					mTextMile.setText(totalMileAge);
					mTextMile.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					mTextMile.getPaint().setAntiAlias(true);
					mileLayout.setEnabled(true);
					mileLayout.setFocusable(true);
					mileLayout.setFocusableInTouchMode(true);
					}else {
						mTextMile.getPaint().setFlags(0);
						mileLayout.setEnabled(false);
						mileLayout.setFocusable(false);
						mileLayout.setFocusableInTouchMode(false);
					}
					if(totalOil != null && !"".equals(totalOil)){
						mTextFuel.setText(totalOil);
					}
					if(averageFuel != null && !"".equals(averageFuel)){
						mTextAvgFuel.setText(averageFuel);
					}
					int count = content_list.length();
					// Cleared again regardless of pageNo, so this case always shows exactly the
					// segments in this reply.
					recentTrackList.clear();
					for (int i = 0; i < count; i++) {
						JSONObject temp = content_list.getJSONObject(i);
						TrackInfo ti = new TrackInfo();
						ti.recUid = temp.getString("recUid");
						ti.startTime = temp.getString("startTime");
						ti.endTime = temp.getString("endTime");
						ti.startLocation = temp.getString("startLocation");
						ti.endLocation = temp.getString("endLocation");
						ti.startLat = temp.getString("startLng");
						ti.startLng = temp.getString("startLat");
						ti.endLat = temp.getString("endLng");
						ti.endLng = temp.getString("endLat");
						ti.mileAge = temp.getString("mileAge");
						ti.totalMileAge = totalMileAge;
						recentTrackList.add(ti);
						// Each new segment sets the stay time of the one before it, from that
						// segment's end to this one's start, using Utils.timeGap. The last segment
						// keeps an empty stayTime, so its row shows no stay text.
						if(i>0){
							TrackInfo tl = recentTrackList.get(i - 1);
							tl.stayTime = Utils.timeGap(ti.startTime,tl.endTime);
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				recentTrackAdapter.notifyDataSetChanged();
				break;
			case EventId.segTrackData:
				// Uses the licence plate as the track title, while the vehicleTrack case prefers
				// idName.
				xfinder.dialogXFinderMapView.showVehicleTrack(rj , mode ,licensePlateNo, vehicleId);
				break;
			case EventId.trackSegList:
				// Unlike the dated case, pages are appended here, so only the first page clears
				// the list.
				if(pageNo == 0){
					recentTrackList.clear();
				}
				
				pageNo = rj.pageNo;
				pages = rj.pages;
				getNext = true;
				if (pageNo < pages - 1) {
					footView.showGetOverText("上拉显示更多！");
				}else {
					footView.showGetOverText(xfinder.getResourceString(R.string.getalldata));

				}
				
				try {
					JSONArray content_list = rj.detail.getJSONArray("segList");
					String totalMileAge = rj.detail.getString("totalMileAge");
					int count = content_list.length();
					for (int i = 0; i < count; i++) {
						JSONObject temp = content_list.getJSONObject(i);
						TrackInfo ti = new TrackInfo();
						ti.recUid = temp.getString("recUid");
						ti.startTime = temp.getString("startTime");
						ti.endTime = temp.getString("endTime");
						ti.startLocation = temp.getString("startLocation");
						ti.endLocation = temp.getString("endLocation");
						ti.startLat = temp.getString("startLng");
						ti.startLng = temp.getString("startLat");
						ti.endLat = temp.getString("endLng");
						ti.endLng = temp.getString("endLat");
						ti.mileAge = temp.getString("mileAge");
						ti.totalMileAge = totalMileAge;
						recentTrackList.add(ti);
						// Uses the list size rather than the loop index, so the first segment of a
						// new page also sets the stay time of the last segment from the previous
						// page.
						if(recentTrackList.size()>1){
							TrackInfo tl = recentTrackList.get(recentTrackList.size() - 2);
							tl.stayTime = Utils.timeGap(ti.startTime,tl.endTime);
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				recentTrackAdapter.notifyDataSetChanged();
				break;

		}
	}
	protected void uiError(MyMessage mobj) {
		// For both list requests, result code 11 shows the no-records text. Any other server
		// error, or a String message, shows the refresh button with that text.
		switch (mobj.EventId) {
		case EventId.trackSegListWithTime:
			if(mobj.obj instanceof ResultJson){
				if(((ResultJson)mobj.obj).result == 11){
					footView.showGetOverText("当日无轨迹记录！");
				}else{
					footView.showRefreshButton(((ResultJson)mobj.obj).resultNote);
				}
			}else if (mobj.obj instanceof String) {
				footView.showRefreshButton((String)mobj.obj);
			}
			break;
		case EventId.trackSegList:
			// Steps pageNo back to the last page that did load. getNext is not set back to true
			// here, so scrolling alone will not ask again.
			if(pageNo > 0)
				pageNo--;
			if(mobj.obj instanceof ResultJson){
				if(((ResultJson)mobj.obj).result == 11){
					footView.showGetOverText("当日无轨迹记录！");
				}else{
					footView.showRefreshButton(((ResultJson)mobj.obj).resultNote);
				}
			}else if (mobj.obj instanceof String) {
				footView.showRefreshButton((String)mobj.obj);
			}
			break;
		default:
			break;
		}
		// Base error handling runs after the footer has been updated.
		super.uiError(mobj);
	}
	
	/**
	 * Polls the vehicle's live data on its own thread until kill is called. Each pass makes a
	 * blocking post. A first result element of "0" is treated as success, and any other value
	 * skips to the sleep. On success the dials are set, the four readings are gathered into a map,
	 * and the map is sent to uiHandler.
	 */
	class ActiveThread extends Thread{
		public boolean active = true;
		public void kill(){
			active = false;
		}
		public void run() {
			while ( active ) {
				String param = PackagePostData.vehicleDynamicInfo(vehicleId);
				System.out.println("2: "+ param);
				String []remoteResult = JsonWork.postResponse("http://saas.example:19080/saasapi/saasapi",
						param);
				if ( remoteResult[0].equals("0") ) {
					try {
						JSONObject jroot = new JSONObject(remoteResult[1]);
						JSONObject detail = jroot.getJSONObject("detail");
						System.out.println(jroot.toString());
						int speed;
						if ( detail.has("speed") ){
							// Missing numeric fields count as 0 and missing text fields as the
							// placeholder. Speed is truncated to an int, so 63.8 shows as 63.
							speed = (int)detail.getDouble("speed");
						}else {
							speed = 0;
						}
						
						double rotateSpeed;
						if ( detail.has("rotateSpeed") ) {
							rotateSpeed = detail.getDouble("rotateSpeed");
								
						}else{
							rotateSpeed = 0;
						}
						dvSpeed.setSpeed(speed);
						// Rotation speed is multiplied by 30 before it reaches the dial. For
						// example, 2.5 becomes 75.
						dvRotateSpeed.setSpeed((int)(rotateSpeed*30));
						String distanceTotal;
						if ( detail.has("distanceTotal") ) {
							distanceTotal = detail.getString("distanceTotal");
							
						}else {
							distanceTotal = unknow;
						}
						
						String fuleConsumption;
						if ( detail.has("fuleConsumption")) {
							fuleConsumption = detail.getString("fuleConsumption");
						}else {
							fuleConsumption = unknow;
						}
						
						String shuiwen;
						if ( detail.has("coolLiquidTemp") ) {
							shuiwen = detail.getString("coolLiquidTemp");
						}else{
							shuiwen = unknow;
						}
						
						String dianya;
						if ( detail.has("storageBatteryVoltage") ) {
							dianya = detail.getString("storageBatteryVoltage");
						}else {
							dianya = unknow;
						}
						
						String guzhangma;
						if (detail.has("troubleCode")) {
							guzhangma = detail.getString("troubleCode");
							if (guzhangma != null) {
								guzhangma.equals("");
							}
						}else{
							guzhangma = unknow;
						}
						
						dvSpeed.mile = "";
						// The keys must match those read in uiHandler, and fuleConsumption is
						// spelled the same way in both places.
						Map<String, String> obj = new HashMap<String, String>();
						obj.put("distanceTotal", distanceTotal);
						obj.put("fuleConsumption", fuleConsumption);
						obj.put("shuiwen", shuiwen);
						obj.put("dianya", dianya);
						uiHandler.sendMessage(uiHandler.obtainMessage(0, obj));
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				try {
					// Sets the interval between polls to 4.5 seconds. An interrupt is ignored, so
					// only the active flag ends the loop.
					Thread.sleep(4500);
				} catch (Exception e) {
					
				}
			}
			
			
			
		}
	}
	/**
	 * Adapts the shared recentTrackList to rows. The item id is simply the position.
	 */
	class TrackListAdapter extends BaseAdapter{
		private ArrayList<TrackInfo> data;
		public TrackListAdapter(ArrayList<TrackInfo> data) {
			this.data =data;
		}
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public TrackInfo getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New row views are inflated and their children cached in a ViewHolder tag. Recycled
			// rows reuse that holder.
			if(convertView == null){
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.track_list_item, null);
				holder = new ViewHolder();
				holder.start = (TextView)convertView.findViewById(R.id.start);
				holder.time = (TextView)convertView.findViewById(R.id.time);
				holder.end = (TextView)convertView.findViewById(R.id.end);
				holder.location = (TextView)convertView.findViewById(R.id.location);
				holder.mile = (TextView)convertView.findViewById(R.id.mile);
				holder.stayTime = (TextView)convertView.findViewById(R.id.stayTime);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			TrackInfo ti = data.get(position);
			// Utils.handleAddress returns the start and end text as the first and second elements,
			// shown next to the start and end times.
			String []locs = Utils.handleAddress(ti.startLocation, ti.endLocation);
			holder.start.setText(getTime(ti.startTime)+" 从：");
			holder.time.setText(locs[0]);
			holder.end.setText(getTime(ti.endTime)+" 到：");
			holder.location.setText(locs[1]);
			holder.mile.setText(ti.mileAge+" Km");
			// An empty stayTime, as on the last segment, leaves the stay line blank.
			holder.stayTime .setText(Utils.isStringEmpty(ti.stayTime)?"":("停留 "+ti.stayTime));
			return convertView;
		}
		/**
		 * Reformats a "yyyy-MM-dd HH:mm:ss" string to its "HH:mm" part, so a value ending in
		 * 08:05:30 shows 08:05. If parsing fails, it prints the error and returns null.
		 */
		private String getTime(String date){
			String s = null;
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date d = format.parse(date);
				SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
				 s = format2.format(d);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return s;
		}
		
	}
	/**
	 * One trip segment, holding the server's strings as received. totalMileAge is the day's total
	 * copied into every segment, and stayTime stays empty until the next segment arrives.
	 */
	class TrackInfo{
		String recUid;
		String startTime;
		String endTime;
		String startLocation;
		String endLocation;
		String startLat;
		String startLng;
		String endLat;
		String endLng;
		String mileAge;
		String totalMileAge;
		String stayTime = "";
		
	}
	/**
	 * Caches the six TextViews of a row, so a recycled row skips findViewById.
	 */
	private class ViewHolder{
		TextView start;
		TextView time;
		TextView end;
		TextView location;
		TextView mile;
		TextView stayTime;
	}
	
}
