/*
 * Shows a pop-up screen that loads the user's vehicle list into a drop-down, then fetches and
 * displays a condition report for the chosen vehicle, both as text rows and as digit and gauge
 * graphics. Each request runs on a NetWorkThread that reports to mHandler, and the replies come
 * back through uiSuccess or uiError, routed by event id. The usual path is show,
 * getMySimpVehicleList, showMySimpVehicle, initListData, searchVehicleCheck and then
 * showVehicleCheck. A drop-down pick or the right title button re-enters that path at
 * searchVehicleCheck. The last chosen vehicle is shared through
 * MyApplication.lastOperateOwnerVehicle and is preselected on the next load.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.DropDownBox;
import com.ixmerio.app.view.MyProgress;
import com.ixmerio.app.view.PopView;
import com.ixmerio.app.view.SpeechView;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.model.VehicleInfo;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleCheck extends PopView{
	XFinder xfinder;
	LayoutInflater mInflater;
	DropDownBox ddbVehiclelopo;
	DropDownBox.DropDownListAdapter ddLAdapter = null;
	/**
	 * Vehicles in the order the server listed them. Index i matches drop-down position i, which
	 * the selection listener relies on. Entries are appended by showMySimpVehicle and removed only
	 * in hide().
	 */
	public ArrayList<VehicleInfo> arrayVehicleInfo = new ArrayList<VehicleInfo>();
	RelativeLayout rl_getVehicleList;
	TextView tv_text;
	ProgressBar progressBar;

	SpeechView speechTable;
	SpeechView speechGraph;
	/**
	 * Id last passed to searchVehicleCheck. The right button requests it again, and a tap does
	 * nothing while it is still null.
	 */
	String vehicleId;

	LinearLayout layout;

	Button  btnLeft;
	Button  btnRight;

	TextView tv_DoorStatus_text;
	TextView tv_HeadlightLeft_text;
	TextView tv_HeadlightRight_text;
	TextView tv_SkyLight_text;
	TextView tv_FuleConsumption_text;
	TextView tv_Battery_text;
	TextView tv_DistanceTotal_text;
	
	ImageView ivState_bk;
	ImageView ivState_light;
	/**水平进度条*/
	MyProgress myProgress;
	/**电量提示*/
	TextView tv_p;
	/**
	 * Seven odometer digit images, most significant first; showLiCheng sets each drawable's level
	 * to one decimal digit.
	 */
	ImageView licheng1;
	ImageView licheng2;
	ImageView licheng3;
	ImageView licheng4;
	ImageView licheng5;
	ImageView licheng6;
	ImageView licheng7;
	
	/**
	 * Fuel-consumption digit images, most significant first. youhao7 holds the tenths digit
	 * because showYouHao scales the value by 10; there is no youhao6.
	 */
	ImageView youhao1;
	ImageView youhao2;
	ImageView youhao3;
	ImageView youhao4;
	ImageView youhao5;
	ImageView youhao7;
	
	RelativeLayout rl_licheng;
	RelativeLayout rl_youhao;
	
	TextView tv_weizhi_licheng;
	TextView tv_weizhi_youhao;

	public VehicleCheck(Context context, int position) {
		super(context, position);
		setContentView(R.layout.vehicle_check);
		xfinder = (XFinder)context;
		mInflater = LayoutInflater.from(context);
		setTitle("车况检查");

		btnLeft = this.getLeftDefaultButton();
		btnLeft.setText("主界面"); 
		btnLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The left button leaves this screen by asking the host activity to hide the pop
				// view.
				xfinder.hidePopView();
			}
		});

		btnRight = this.getRightDefalutButton();
		btnRight.setText("");
		// The reload button starts disabled and blank; replies to either request re-enable it.
		btnRight.setEnabled(false);
		btnRight.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(vehicleId!=null){
					// clearView disables this button, so further taps are ignored until
					// showVehicleCheck or the vehicleCheck branch of uiError enables it again and
					// hides the spinner.
					clearView();
					
					searchVehicleCheck(vehicleId);
					btnRight.setBackgroundDrawable(MyApplication.res
							.getDrawable(R.drawable.titlebar_btn_right));
					getReloadingProgressBar().setVisibility(View.VISIBLE);
				}
			}
		});
		
		ddbVehiclelopo = (DropDownBox)findViewById(R.id.com_vehicle_obj);
		DropDownBox.DropItemClickListener changeListen = new DropDownBox.DropItemClickListener() {

			@Override
			public void onClick(int position, String text, String key) {

				clearView();
				
				if(key!=null){
					// A null key means no vehicle id to query, so the panels stay cleared.
					searchVehicleCheck(key);
					if(MyApplication.lastOperateOwnerVehicle!=null){
						MyApplication.lastOperateOwnerVehicle.lpno = text;
						MyApplication.lastOperateOwnerVehicle.objId = key;
						// position can index arrayVehicleInfo because initListData built the
						// drop-down arrays in that same order.
						MyApplication.lastOperateOwnerVehicle.idName = arrayVehicleInfo.get(position).idName;
					}
				}
			}
			
		};
		ddbVehiclelopo.setDropItemClickListener(changeListen);
		
		rl_getVehicleList = (RelativeLayout) findViewById(R.id.rl_getVehicleList);
		tv_text = (TextView) rl_getVehicleList.findViewById(R.id.tv_text);
		progressBar = (ProgressBar) rl_getVehicleList.findViewById(R.id.pg);
		rl_getVehicleList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bar only becomes clickable after a failure that offers a retry (see
				// showGettingFailure), so this re-runs the same first-page list request that
				// show() makes.
				showGetting();
				getMySimpVehicleList("0", 0);
			}
		});
		
		layout = (LinearLayout) findViewById(R.id.speechllayout);
		// Order matters: initGraphSpeech ends with clearView, which uses the table text views set
		// in initTableSpeech and btnRight assigned above.
		initTableSpeech();
		initGraphSpeech();
		
	}
	/**初始化表格显示部分*/
	void initTableSpeech(){
		View v = mInflater.inflate(R.layout.speech_table,null);
		tv_DoorStatus_text = (TextView)v.findViewById(R.id.tv_door_status_text);
		tv_SkyLight_text = (TextView)v.findViewById(R.id.tv_skylight_text);
		
		tv_HeadlightLeft_text = (TextView)v.findViewById(R.id.tv_headlight_left_text);
		tv_HeadlightRight_text = (TextView)v.findViewById(R.id.tv_headlight_right_text);
	
		tv_Battery_text = (TextView)v.findViewById(R.id.tv_Battery_text);
		tv_FuleConsumption_text = (TextView)v.findViewById(R.id.tv_fuleConsumption_text);
		tv_DistanceTotal_text = (TextView)v.findViewById(R.id.tv_distanceTotal_text);
		
		// The table section gets a 15-pixel bottom margin, the graph section below gets 5.
		speechTable = new SpeechView(getContext(),"表格显示", v, false);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 15);
		layout.addView(speechTable, lp);
	}
	/**初始化图形显示部分*/
	void initGraphSpeech() {
		View v = mInflater.inflate(R.layout.speech_graph, null);

		speechGraph = new SpeechView(getContext(), "图形显示", v, true);
		ivState_bk = (ImageView) v.findViewById(R.id.ivstate_bk);
		ivState_light = (ImageView) v.findViewById(R.id.ivstate_light);
		myProgress = (MyProgress) v.findViewById(R.id.progress_horizontal);
		// The gauge starts full, at 100 of 100, the same value clearView uses for an unknown
		// battery reading.
		myProgress.setMaxProgrss(100);
		myProgress.setProgress(100);
		// Level 0 is the door-state picture that showVehicleCheck uses when no door is reported
		// open.
		ivState_bk.getDrawable().setLevel(0);
		ivState_light.setVisibility(View.GONE);
		tv_p = (TextView) v.findViewById(R.id.tv_progress);
		
		licheng1 = (ImageView) v.findViewById(R.id.licheng1);
		licheng2 = (ImageView) v.findViewById(R.id.licheng2);
		licheng3 = (ImageView) v.findViewById(R.id.licheng3);
		licheng4 = (ImageView) v.findViewById(R.id.licheng4);
		licheng5 = (ImageView) v.findViewById(R.id.licheng5);
		licheng6 = (ImageView) v.findViewById(R.id.licheng6);
		licheng7 = (ImageView) v.findViewById(R.id.licheng7);
		
		youhao1 = (ImageView) v.findViewById(R.id.youhao1);
		youhao2 = (ImageView) v.findViewById(R.id.youhao2);
		youhao3 = (ImageView) v.findViewById(R.id.youhao3);
		youhao4 = (ImageView) v.findViewById(R.id.youhao4);
		youhao5 = (ImageView) v.findViewById(R.id.youhao5);
		youhao7 = (ImageView) v.findViewById(R.id.youhao7);
		
		rl_licheng = (RelativeLayout) v.findViewById(R.id.rl_licheng1);
		rl_youhao = (RelativeLayout) v.findViewById(R.id.rl_youhao1);
		
		tv_weizhi_licheng=(TextView) v.findViewById(R.id.tv_weizhi_licheng);
		tv_weizhi_youhao=(TextView) v.findViewById(R.id.tv_weizhi_youhao);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 5);
		layout.addView(speechGraph, lp);
		clearView();
	}
	public void showGetting(){
		rl_getVehicleList.setVisibility(View.VISIBLE);
		tv_text.setText("正在获取车辆列表");
		tv_text.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		ddbVehiclelopo.setVisibility(View.GONE);
		// The bar is not clickable while loading, so a second tap cannot start another list
		// request.
		rl_getVehicleList.setClickable(false);
		
	}
	/**
	 * With isShowButton true the error appears as a toast and the bar becomes a tap-to-retry
	 * prompt. With it false the error text stays in the bar and no retry is offered.
	 */
	public void showGettingFailure(String errorText, boolean isShowButton){
		progressBar.setVisibility(View.GONE);
		tv_text.setVisibility(View.VISIBLE);
		if (isShowButton) {
			Toast.makeText(xfinder, errorText, Toast.LENGTH_SHORT).show();
			tv_text.setText("点击重新获取车辆列表"); 
			rl_getVehicleList.setClickable(true);
		}else {
			tv_text.setText(errorText);
			rl_getVehicleList.setClickable(false);
		}
	}
	
	public void showGettingSuccess(){
		rl_getVehicleList.setVisibility(View.GONE);
		ddbVehiclelopo.setVisibility(View.VISIBLE);
	}
	private void searchVehicleCheck(String objId){
		//判断上一个线程是否结束，没结束就取消
		cancelThread();
		// Saved before the request goes out so the reload button can repeat it, even if this
		// request fails.
		vehicleId=objId; 
		xfinder.model.showProgress(xfinder.getResourceString(R.string.get_vehicle_check));
		String param =	PackagePostData.vehicleDetect(Utils.encodeParam(objId));
		netWorkThread = new NetWorkThread(mHandler, EventId.vehicleCheck,param,true,xfinder);
		netWorkThread.start();
	}
	

	private void initListData() {
		showGettingSuccess();
		// Parallel arrays of labels and keys, built so the adapter's position i is
		// arrayVehicleInfo's index i.
		String[] vehicleLpno = new String[arrayVehicleInfo.size()];
		String[] vehicleObjId = new String[arrayVehicleInfo.size()];
		for (int i = 0; i < arrayVehicleInfo.size(); i++) {
			vehicleLpno[i] = arrayVehicleInfo.get(i).lpno;
			vehicleObjId[i] = arrayVehicleInfo.get(i).objId;
		}
		// The adapter is created on the first list reply and only refilled after that.
		if (ddLAdapter == null) {
			ddLAdapter = ddbVehiclelopo.new DropDownListAdapter(vehicleObjId,
					vehicleLpno);
			ddbVehiclelopo.setDropDownListAdapter(ddLAdapter);

		} else {
			ddLAdapter.setDropDownListAdapter(vehicleObjId, vehicleLpno);
			ddLAdapter.notifyDataSetChanged();
		}

		// Auto-selection runs only when the list is non-empty and this view is visible. The last
		// vehicle used is preferred, and an empty or null stored id falls back to the first entry.
		if (!arrayVehicleInfo.isEmpty() && this.isShown()) {
			if (MyApplication.lastOperateOwnerVehicle != null && MyApplication.lastOperateOwnerVehicle.objId!=null && !MyApplication.lastOperateOwnerVehicle.objId.equals("")) {
				ddbVehiclelopo.setText(MyApplication.lastOperateOwnerVehicle.lpno);
				searchVehicleCheck(MyApplication.lastOperateOwnerVehicle.objId);
			}else{
				ddbVehiclelopo.setText(arrayVehicleInfo.get(0).lpno);
				if(ddbVehiclelopo.getKey()!=null)
					searchVehicleCheck(arrayVehicleInfo.get(0).objId);
			}
		}
	
	}
	public void show(){
		super.show();
		if(ddLAdapter != null){
			// Old entries are cleared so the drop-down holds nothing stale while the new list
			// loads.
			ddLAdapter.clear();
			ddLAdapter.notifyDataSetChanged();
		}
		showGetting();
		getMySimpVehicleList("0", 0);
	}
	public void hide() {
		super.hide();
		// The list is emptied here because showMySimpVehicle only appends; without this, reopening
		// would duplicate every vehicle.
		arrayVehicleInfo.clear();
		ddbVehiclelopo.setText("");
		clearView();
	}
	/**清空界面*/
	void clearView(){
		// Puts every panel in its unknown state: text blank, door picture at level 0, lights icon
		// hidden, digit rows replaced by their unknown labels, gauge full with the "未知" label.
		getReloadingProgressBar().setVisibility(View.GONE);
		btnRight.setEnabled(false);
		tv_DoorStatus_text.setText("");
		tv_HeadlightLeft_text.setText("");
		tv_HeadlightRight_text.setText("");
		tv_SkyLight_text.setText("");
		tv_FuleConsumption_text.setText("");
		tv_Battery_text.setText("");
		tv_DistanceTotal_text.setText("");
		
		ivState_bk.getDrawable().setLevel(0);
		ivState_light.setVisibility(View.GONE);
		rl_youhao.setVisibility(View.GONE);
		tv_weizhi_youhao.setVisibility(View.VISIBLE);
		rl_licheng.setVisibility(View.GONE);
		tv_weizhi_licheng.setVisibility(View.VISIBLE);
		tv_p.setText("未知");
		myProgress.setProgress(100);
	}
	/**显示车况检查*/
	void showVehicleCheck(ResultJson r) {
		btnRight.setEnabled(true);
		getReloadingProgressBar().setVisibility(View.GONE);
		// Any missing key or unparsable number jumps to the catch. Fields after the failing one
		// then keep whatever they showed before.
		try {
			String statusDoors = r.detail.getString("statusDoors");
			// Any door status other than "全关", "未知" or "--" is drawn in #aa2116 and switches the
			// door picture to level 1; those three use #145b7d and level 0.
			if (!statusDoors.equals("全关") && !statusDoors.equals("未知")&& !statusDoors.equals("--")) {
				tv_DoorStatus_text.setTextColor(Color.parseColor("#aa2116"));
				ivState_bk.getDrawable().setLevel(1);
			}else{
				tv_DoorStatus_text.setTextColor(Color.parseColor("#145b7d"));
				ivState_bk.getDrawable().setLevel(0);
			}
			tv_DoorStatus_text.setText(statusDoors);
			
			String statusLeftLight = r.detail.getString("statusLeftLight");
			if(statusLeftLight.equals("1"))
				tv_HeadlightLeft_text.setTextColor(Color.parseColor("#aa2116"));
			else
				tv_HeadlightLeft_text.setTextColor(Color.parseColor("#145b7d"));
			tv_HeadlightLeft_text.setText(statusLeftLight);
			
			
			String statusRightLight = r.detail.getString("statusRightLight");
			if(statusRightLight.equals("1"))
				tv_HeadlightRight_text.setTextColor(Color.parseColor("#aa2116"));
			else
				tv_HeadlightRight_text.setTextColor(Color.parseColor("#145b7d"));
			tv_HeadlightRight_text.setText(statusRightLight);
			// The lights icon appears only when neither side reports "关", "--" or "未知".
			if (!statusRightLight.equals("关") && !statusLeftLight.equals("关")
					&& !statusLeftLight.equals("--") && !statusRightLight.equals("--") 
					&& !statusRightLight.equals("未知") && !statusLeftLight.equals("未知")) {
				ivState_light.setVisibility(View.VISIBLE);
			}else{
				ivState_light.setVisibility(View.GONE);
			}
			String skylight = r.detail.getString("skylight");
			if(skylight.equals("1"))
				tv_SkyLight_text.setTextColor(Color.parseColor("#aa2116"));
			else
				tv_SkyLight_text.setTextColor(Color.parseColor("#145b7d"));
			tv_SkyLight_text.setText(skylight);
			
			String fuleConsumption = r.detail.getString("fuleConsumption");
			tv_FuleConsumption_text.setText(fuleConsumption);
			if (fuleConsumption.contains("升/百公里")) {
				// The five-character unit is cut off the end, e.g. "8.5升/百公里" gives 8.5.
				showYouHao(Float.valueOf(fuleConsumption.substring(0, fuleConsumption.length()-5)));
			}else {
				rl_youhao.setVisibility(View.GONE);
				tv_weizhi_youhao.setVisibility(View.VISIBLE);
			}
			
			String storageBatteryVoltage = r.detail.getString("storageBatteryVoltage");
			tv_Battery_text.setText(storageBatteryVoltage);
			if (storageBatteryVoltage.contains("伏")) {
				// The one-character unit is cut off, e.g. "12.6伏" gives 12.6, which is above 10
				// and shows 80%; 10 or less shows "危险" at 50.
				float Voltage = Float.valueOf(storageBatteryVoltage.substring(0, storageBatteryVoltage.length()-1));
				if (Voltage > 10) {
					tv_p.setText("80%");
					myProgress.setProgress(80);
				}else {
					tv_p.setText("危险");
					myProgress.setProgress(50);
				}
			}else {
				tv_p.setText("未知");
				myProgress.setProgress(100);
			}
			
			String distanceTotal = r.detail.getString("distanceTotal");
			tv_DistanceTotal_text.setText(distanceTotal);
			if (distanceTotal.contains("公里")) {
				// The two-character unit is cut off, e.g. "123456公里" gives 123456.
				showLiCheng(Integer.parseInt(distanceTotal.substring(0, distanceTotal.length()-2)));
			}else {
				Log.e("tag", "22");
				rl_licheng.setVisibility(View.GONE);
				tv_weizhi_licheng.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	 /**显示里程*/
	void showLiCheng(int distanceTotal) {
		rl_licheng.setVisibility(View.VISIBLE);
		tv_weizhi_licheng.setVisibility(View.GONE);
		// The value is split into decimal digits by dividing by falling powers of ten and keeping
		// the remainder. For 123456 the levels are 0,1,2,3,4,5,6 from licheng1 to licheng7.
		licheng1.getDrawable().setLevel(distanceTotal/1000000);
		distanceTotal = distanceTotal % 1000000;
		licheng2.getDrawable().setLevel(distanceTotal/100000);
		distanceTotal = distanceTotal % 100000;
		licheng3.getDrawable().setLevel(distanceTotal/10000);
		distanceTotal = distanceTotal % 10000;
		licheng4.getDrawable().setLevel(distanceTotal/1000);
		distanceTotal = distanceTotal % 1000;
		licheng5.getDrawable().setLevel( distanceTotal/100);
		distanceTotal = distanceTotal % 100;
		licheng6.getDrawable().setLevel(distanceTotal/10);
		distanceTotal = distanceTotal % 10;
		licheng7.getDrawable().setLevel(distanceTotal);
	}
	/**显示油耗*/
	void showYouHao(float fuleConsumption) {
		rl_youhao.setVisibility(View.VISIBLE);
		tv_weizhi_youhao.setVisibility(View.GONE);
		// Scaling by 10 keeps one decimal place, and the cast truncates: 8.57 becomes 85, so
		// youhao5 gets level 8, youhao7 gets 5, and the higher digits get 0.
		int fule =  (int) (fuleConsumption * 10);
		youhao1.getDrawable().setLevel(fule/100000);
		fule = fule % 100000;
		youhao2.getDrawable().setLevel(fule/10000);
		fule = fule % 10000;
		youhao3.getDrawable().setLevel(fule/1000);
		fule = fule % 1000;
		youhao4.getDrawable().setLevel(fule /100);
		fule = fule % 100;
		youhao5.getDrawable().setLevel(fule/10);
		fule = fule % 10;
		youhao7.getDrawable().setLevel(fule);
	}
	
	/** 显示车辆信息 */
	public void showMySimpVehicle(ResultJson rj) {
		btnRight.setEnabled(true);
		try {
			// Each entry must have objId, lpno and idName. A missing one aborts the loop, so
			// initListData is skipped and the entries read so far stay in the list.
			JSONArray arraySimpVehicleList = rj.detail.getJSONArray("vehicleList");
			for (int i = 0; i < arraySimpVehicleList.length(); i++) {
				JSONObject t = arraySimpVehicleList.getJSONObject(i);
				String objId = t.getString("objId");
				String lpno = t.getString("lpno");
				String idName = t.getString("idName");
				VehicleInfo vi = new VehicleInfo(objId, lpno,idName);
				arrayVehicleInfo.add(vi);
			}
			initListData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getMySimpVehicleList(String type, int pageNo) {

		// Cancels whatever thread this screen started last, so a pending vehicle check is dropped
		// when a list request begins.
		cancelThread();
		String t = Utils.encodeParam(type);
		String param = PackagePostData.mySimpVehicleList(t,pageNo);
		netWorkThread = new NetWorkThread(mHandler, EventId.getMySimpVehicleList,param,true,xfinder);
		netWorkThread.start();
	}

	@Override
	protected void uiSuccess(ResultJson rj) {
		super.uiSuccess(rj);
		// Replies are matched by the event id given when the NetWorkThread was created.
		switch (rj.eventId) {
		case EventId.getMySimpVehicleList:

			showMySimpVehicle(rj);
			break;
		case EventId.vehicleCheck:
			showVehicleCheck(rj);
			break;
		default:
			break;
		}
	}

	@Override
	protected void uiError(MyMessage mobj) {
		super.uiError(mobj);
		if(mobj.EventId == EventId.getMySimpVehicleList){
			if (mobj.obj instanceof ResultJson) {
				ResultJson r = (ResultJson) mobj.obj;
				// Result 11 keeps the server's note in the bar with no retry; any other failure
				// gives a toast and a tap-to-retry bar.
				if (r.result == 11) {
					showGettingFailure(r.resultNote, false);
				} else {
					showGettingFailure(r.resultNote, true);
				}
			}else if (mobj.obj instanceof String) {
				showGettingFailure((String)mobj.obj, true);
			}else {
				showGettingFailure("连接失败", true); 
			}
		}else if (mobj.EventId == EventId.vehicleCheck) {
			
			// A failed check re-enables reload and stops the spinner, leaving the cleared panels
			// as they are.
			btnRight.setEnabled(true);
			getReloadingProgressBar().setVisibility(View.GONE);
	}
	}
}
