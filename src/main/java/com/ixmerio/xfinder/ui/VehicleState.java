/*
 * Shows a pop-up panel that lists the user's vehicles in a drop-down and displays the status of
 * the chosen vehicle. Opening the panel requests the vehicle list. That response fills
 * arrayVehicleInfo and the drop-down, picks a vehicle, and starts a second request for that
 * vehicle's status, whose response fills four text fields. Both requests run on a NetWorkThread
 * and come back through uiSuccess or uiError, which branch on the event id. The chosen id is kept
 * in vehicleId for the refresh button and is copied into MyApplication.lastOperateOwnerVehicle,
 * when that object exists, so it is preselected next time.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.DropDownBox;
import com.ixmerio.app.view.PopView;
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

public class VehicleState extends PopView{
	
	/**
	 * Created on the first list response and reused after that; show() empties it instead of
	 * replacing it.
	 */
	DropDownBox.DropDownListAdapter ddLAdapter = null;
	/**
	 * Vehicles parsed from list responses; rows are only appended here, and hide() is where the
	 * list is emptied.
	 */
	public ArrayList<VehicleInfo> arrayVehicleInfo = new ArrayList<VehicleInfo>();
	XFinder xfinder;
	Button btnLeft;
	Button btnRight;
	DropDownBox ddbVehiclelopo;
	TextView tv_Vehicletype;
	TextView tv_PoolState;
	TextView tv_PublicState;
	TextView tv_OnlineState;
	RelativeLayout rl_getVehicleList;
	TextView tv_text;
	ProgressBar progressBar;
	
	public VehicleState(Context context,int position){
		super(context,position);
		this.setContentView(R.layout.vehicle_state);
		xfinder = ((XFinder)context);
		
		setTitle("车辆状态");
		btnLeft = getLeftDefaultButton();
		btnLeft.setText("主界面");
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				xfinder.hidePopView();
			}
		});
		btnRight = this.getRightDefalutButton();
		btnRight.setText("刷新");
		// Stays disabled until a list or status response arrives, and clearView turns it off
		// again.
		btnRight.setEnabled(false);
		btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Refresh does nothing until some vehicle has been queried, because vehicleId is
				// set only in searchVehicleState.
				if (vehicleId != null) {
					clearView();
					searchVehicleState(vehicleId);
					btnRight.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.titlebar_btn_right));
					getReloadingProgressBar().setVisibility(View.VISIBLE);
				}
			}
		});
		
		ddbVehiclelopo = (DropDownBox)findViewById(R.id.com_vehicle_obj);
		
		DropDownBox.DropItemClickListener changeListen = new DropDownBox.DropItemClickListener() {
			@Override
			public void onClick(int position, String value, String key) {
				clearView();
				if(key!=null){
					searchVehicleState(key);
					if (MyApplication.lastOperateOwnerVehicle != null) {
						MyApplication.lastOperateOwnerVehicle.lpno = value;
						MyApplication.lastOperateOwnerVehicle.objId = key;			
					}					
				}
			}
		};
		ddbVehiclelopo.setDropItemClickListener(changeListen);

		tv_Vehicletype = (TextView)findViewById(R.id.tv_type_text);
		tv_PoolState = (TextView)findViewById(R.id.tv_state_text);
		tv_PublicState = (TextView)findViewById(R.id.tv_ispublic_text);
		tv_OnlineState = (TextView)findViewById(R.id.tv_isonline_text);
		rl_getVehicleList = (RelativeLayout)findViewById(R.id.rl_getVehicleList);
		tv_text = (TextView)rl_getVehicleList.findViewById(R.id.tv_text);
		progressBar = (ProgressBar)rl_getVehicleList.findViewById(R.id.pg);
		// The row is clickable only after showGettingFailure offers a retry, so this tap repeats
		// the list request.
		rl_getVehicleList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showGetting();
				getMySimpVehicleList("0", 0);
			}
		});
	}
	/**
	 * Swaps the drop-down for the loading row and blocks taps on that row so it can't start a
	 * second list request while one is pending.
	 */
	public void showGetting(){
		rl_getVehicleList.setVisibility(View.VISIBLE);
		tv_text.setText("正在获取车辆列表");
		tv_text.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		ddbVehiclelopo.setVisibility(View.GONE);
		rl_getVehicleList.setClickable(false);
	}
	/**
	 * With isShowButton the note goes to a toast and the row becomes a retry button; without it
	 * the note stays in the row and no retry is offered.
	 */
	public void showGettingFailure(String note,boolean isShowButton){
		progressBar.setVisibility(View.GONE);
		tv_text.setVisibility(View.VISIBLE);
		if (isShowButton) {
			Toast.makeText(xfinder, note, Toast.LENGTH_SHORT).show();
			tv_text.setText("点击重新获取车辆列表");
			rl_getVehicleList.setClickable(true);
		}else {
			tv_text.setText(note);
			rl_getVehicleList.setClickable(false);
		}
	}
	public void showGettingSuccess(){
		rl_getVehicleList.setVisibility(View.GONE);
		ddbVehiclelopo.setVisibility(View.VISIBLE);
	}
	
	String vehicleId;
	
	/**
	 * Remembers objId for the refresh button, calls cancelThread before replacing netWorkThread,
	 * and sends the id through Utils.encodeParam.
	 */
	private void searchVehicleState(String objId){
		vehicleId = objId;
		cancelThread();
		xfinder.model.showProgress(xfinder.getResourceString(R.string.get_vehicle_state));
		String encodeKey = Utils.encodeParam(objId);
		String param = PackagePostData.vehicleStatus(encodeKey);
		netWorkThread = new NetWorkThread(mHandler,EventId.vehicleStatus,param,true,xfinder);
		netWorkThread.start();
	}


	/**
	 * Rebuilds the drop-down from arrayVehicleInfo as two parallel arrays. For example, two
	 * vehicles give vehicleObjId {id0,id1} and vehicleLpno {plate0,plate1}, where index i of each
	 * belongs to the same vehicle.
	 */
	private void initListData() {		

		showGettingSuccess();

		String[] vehicleLpno = new String[arrayVehicleInfo.size()];
		String[] vehicleObjId = new String[arrayVehicleInfo.size()];
		for (int i = 0; i < arrayVehicleInfo.size(); i++) {
			vehicleLpno[i] = arrayVehicleInfo.get(i).lpno;
			vehicleObjId[i] = arrayVehicleInfo.get(i).objId;
		}
		if (ddLAdapter == null) {
			ddLAdapter = ddbVehiclelopo.new DropDownListAdapter(vehicleObjId, vehicleLpno);
			ddbVehiclelopo.setDropDownListAdapter(ddLAdapter);
		} else {
			ddLAdapter.setDropDownListAdapter(vehicleObjId, vehicleLpno);
			ddLAdapter.notifyDataSetChanged();
		}
		// A vehicle is selected automatically only when the list is non-empty and the panel is
		// visible; a stored last vehicle with a non-empty id wins over the first list entry.
		if (!arrayVehicleInfo.isEmpty() && this.isShown()) {			
			if (MyApplication.lastOperateOwnerVehicle!=null && MyApplication.lastOperateOwnerVehicle.objId != null && !MyApplication.lastOperateOwnerVehicle.objId.equals("") ) {
				ddbVehiclelopo.setText(MyApplication.lastOperateOwnerVehicle.lpno);
				searchVehicleState(MyApplication.lastOperateOwnerVehicle.objId);
			}else {
				ddbVehiclelopo.setText(arrayVehicleInfo.get(0).lpno);
				// The first entry is queried only if the drop-down reports a key after setText.
				if (ddbVehiclelopo.getKey() != null) {
					searchVehicleState(arrayVehicleInfo.get(0).objId);
				}
			}
		}		
	}
	 
	
	@Override
	public void show(){
		super.show();
		// Each opening empties the drop-down and fetches the list again; every call in this class
		// passes key "0" and page 0.
		if (ddLAdapter != null) {
			ddLAdapter.clear();
			ddLAdapter.notifyDataSetChanged();
		}
		
		showGetting();
		getMySimpVehicleList("0", 0);
	}

	@Override
	public void hide() {
		super.hide();
		// Leaves nothing for the next show(): the selection text, parsed vehicles and status
		// fields are all reset.
		ddbVehiclelopo.setText("");
		arrayVehicleInfo.clear();
		clearView();
	}
	
	
	/**
	 * Also disables refresh and hides the reloading indicator, which is why the UI calls it before
	 * each new status request.
	 */
	void clearView(){
		getReloadingProgressBar().setVisibility(View.GONE);
		btnRight.setEnabled(false);
		tv_Vehicletype.setText("");
		tv_PoolState.setText("");
		tv_PublicState.setText("");
		tv_OnlineState.setText("");
		
	}
	
	/**
	 * Values are shown as received; if one key is missing, getString throws and the later fields
	 * keep their cleared text.
	 */
	void showVehicleState(ResultJson r){
		btnRight.setEnabled(true);
		getReloadingProgressBar().setVisibility(View.GONE);
		try{
			String serviceType = r.detail.getString("serviceType");	
			tv_Vehicletype.setText(serviceType);
			String carpool = r.detail.getString("carpool");	
			tv_PoolState.setText(carpool);
			String publicStatus = r.detail.getString("publicStatus");	
			tv_PublicState.setText(publicStatus);
			String onlineStatus = r.detail.getString("onlineStatus");	
			tv_OnlineState.setText(onlineStatus);		
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Each entry needs objId, lpno and idName; a missing key stops the loop, skips initListData
	 * and keeps the entries already added.
	 */
	public void showMySimpVehicle(ResultJson rj){
		btnRight.setEnabled(true);
		try {
			JSONArray arraySimpVehicleList = rj.detail.getJSONArray("vehicleList");

			for (int i = 0; i < arraySimpVehicleList.length(); i++) {
				JSONObject obj = arraySimpVehicleList.getJSONObject(i);
				String objId = obj.getString("objId");
				String lpno = obj.getString("lpno");
				String idName = obj.getString("idName");
				VehicleInfo vi = new VehicleInfo(objId, lpno, idName);
				arrayVehicleInfo.add(vi);
			}
			
			initListData();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void getMySimpVehicleList(String key, int pageno) {
		cancelThread();
		String encodeParam = Utils.encodeParam(key);
		String param = PackagePostData.mySimpVehicleList(encodeParam, pageno);
		netWorkThread = new NetWorkThread(mHandler, EventId.getMySimpVehicleList, param, true, xfinder);
		netWorkThread.start();

	}
	@Override
	protected void uiSuccess(ResultJson rj) {
		super.uiSuccess(rj);
		// Events other than the two requested in this class are ignored.
		switch (rj.eventId) {
		case EventId.vehicleStatus:
			showVehicleState(rj);
			break;
			
		case EventId.getMySimpVehicleList:
			showMySimpVehicle(rj);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void uiError(MyMessage mobj) {
		super.uiError(mobj);
		// Only the list request drives the loading row; a failed status request just re-enables
		// refresh and hides the reloading indicator.
		if (mobj.EventId == EventId.getMySimpVehicleList) {
			if (mobj.obj instanceof ResultJson) {
				ResultJson r = (ResultJson) mobj.obj;
				// Result 11 shows the server note in place with no retry; any other result, a
				// String message or an unknown payload gives a toast plus a retry row, so a String
				// "timeout" would be toasted as is.
				if (r.result == 11) {
					showGettingFailure(r.resultNote, false);
				}else {
					showGettingFailure(r.resultNote, true);
				}
			} else if (mobj.obj instanceof String) {
				showGettingFailure((String) mobj.obj, true);
			} else {
				showGettingFailure("连接失败", true);
			}
		}else if (mobj.EventId == EventId.vehicleStatus) {
			btnRight.setEnabled(true);
			getReloadingProgressBar().setVisibility(View.GONE);
		}
	}
	
}
