/*
 * Shows a pop-up panel with a vehicle's trouble codes in a paged list, plus the contact details of
 * its service agency. showFromMsg opens the panel through a PopMenu whose callback loads page 0
 * for the chosen vehicle. Scrolling to the end of the list asks for the next page, and each
 * response appends rows and updates the agency fields. pageNo, pages and getNext are shared by the
 * scroll listener, the request method and the response handler, so scrolling triggers at most one
 * page request at a time. The footer reports progress, the end of the data, or a retry button
 * after a failure.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.DropDownBox;
import com.ixmerio.app.view.MyFootView;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.GroupAdapter;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.model.VehicleTroubleAdapter;
import com.ixmerio.xfinder.model.VehicleTroubleInfo;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleTrouble extends PopView implements View.OnClickListener {

	String authStoreId;
	String globalVehicleId;
	String globalLpno;
	Button mBtnSetting; 
	private PopupWindow popupWindow;
	private View view;
	private ListView lv_group;
	DropDownBox.DropDownListAdapter dropAdapter = null;
	
	/**
	 * Zero-based index of the last page requested or received; pages is the page count from the
	 * last response.
	 */
	int pageNo;
	int pages;
	/**
	 * Gate for the scroll listener: it is cleared when a page is asked for and set again only by a
	 * successful response.
	 */
	boolean getNext = true;
    Drawable img_on ;
    Drawable img_off ;
    
    int count = 0;

	Button btnLeft;
	Button btnRight;
	TextView agencyname;
	TextView agencytel;
	TextView agencyaddress;
	MyFootView footView;
	Button refreshButton;
	ListView listview;
	VehicleTroubleAdapter adapter;
	private PopMenu popMenu;
	Context context1;
	private GroupAdapter groupAdapter;
	
	public VehicleTrouble (Context context,int theme,int position){
		super(context,position);
		setContentView(R.layout.vehicletrouble);
		popMenu = new PopMenu(xfinder, getTextView());
		xfinder = (XFinder)context;
		context1 =context;
		groupAdapter = new GroupAdapter(context1);
		
		btnLeft = getLeftDefaultButton();
		btnLeft.setText(R.string.btn_left_default);
		btnLeft.setOnClickListener(this);
		setTitle("");
		btnRight = getRightDefalutButton();
		btnRight.setText("历史故障");
		btnRight.setEnabled(false);
		btnRight.setOnClickListener(this);
		
		agencyname = (TextView)findViewById(R.id.agencyname);
		agencytel = (TextView)findViewById(R.id.agencytel);
		agencyaddress = (TextView)findViewById(R.id.agencyaddress);
		
		footView = new MyFootView(context);
		footView.showGetOverText("无内容！");
		refreshButton = footView.getRefreshButton();
		refreshButton.setOnClickListener(this);
		
		listview = (ListView)findViewById(R.id.listview);
		// Added as a non-selectable footer so it sits below the rows and shows status text or a
		// refresh button.
		listview.addFooterView(footView,null,false);
		adapter = new VehicleTroubleAdapter(context);
		listview.setAdapter(adapter);
		
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// at the end of the list, request the next page if there is one
				if (totalItemCount == firstVisibleItem + visibleItemCount) {
					// Worked case with pages = 3: after page 0 arrives, 0 < 2 asks for page 1,
					// then page 2; once pageNo is 2 the test fails and no more requests are made.
					if(pageNo<pages-1 && getNext){
						getNext = false; 
						pageNo++;
						getvehicleTroubleCode(globalVehicleId,globalLpno,pageNo);
					}
				}
			}
		});
		
	}

	/**
	 * The agency fields are reset before the menu lets the user pick a vehicle. An empty vehicleId
	 * from the callback carries a message in lpno, which is toasted instead of loading data.
	 */
	public void showFromMsg(String vehicleId,String lpno){
		
		agencyname.setText(R.string.nothing);
		agencytel.setText(R.string.nothing);
		agencyaddress.setText(R.string.nothing);
		
		globalVehicleId = vehicleId;
		globalLpno = lpno;
		setTitle(lpno);
		popMenu.showPopMenu(vehicleId, lpno, new Refreshable() {
			
			@Override
			public void doRetrieve(String vehicleId, String lpno) {
				if("".equals(vehicleId)){
					setTitle("故障查询");
					Toast.makeText(xfinder, lpno, Toast.LENGTH_SHORT).show();
				}else {
					setTitle(lpno);
					globalVehicleId = vehicleId;
					globalLpno = lpno;
					getvehicleTroubleCode(globalVehicleId,globalLpno,0);
				}
			}
		});
		super.show();
		// In the message state the left button is relabelled, and onClick then closes only this
		// panel instead of calling hidePopView.
		if (xfinder.model.nowState == XFinder.Model.Message) {
			btnLeft.setText(R.string.goback);
		}
	}
	@Override
	public void hide(){
		super.hide();
	}
	
	/**
	 * The list is cleared only before page 0, so a later page adds its rows below the earlier ones.
	 */
	private void getvehicleTroubleCode(String vehicleId,String lpno,int pageNo) {
		// History becomes available as soon as a vehicle is being queried, whether or not the
		// query succeeds.
		btnRight.setEnabled(true);
		setTitle(lpno);
		cancelThread();
		if(pageNo==0){
			// No later page is asked for before page 0 arrives; showTroubleList re-arms getNext.
			this.pageNo = 0;
			getNext = false;
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		// Any page number other than 0 keeps the current rows, so the refresh button retrying page
		// 2 only adds page 2 again.
		footView.showGetingProgress();
		String param = PackagePostData.vehicleTroubleCode(vehicleId, pageNo);
		netWorkThread = new NetWorkThread(mHandler, EventId.vehicleTroubleCode, param, true, xfinder);
		netWorkThread.start();
	}
	
	
	
	@Override
	protected void uiSuccess(ResultJson rj) {
		super.uiSuccess(rj);
		switch (rj.eventId) {
		case EventId.vehicleTroubleCode:
			showTroubleList(rj);
			break;


		default:
			break;
		}
	}
	
	
	@Override
	protected void uiError(MyMessage mobj) {
		// Clears the list, except that rows of earlier pages stay when a later page fails.
		if(adapter!=null && (mobj.EventId != EventId.vehicleTroubleCode || pageNo == 0)){
			adapter.clear();
		}
		if (mobj.EventId == EventId.vehicleTroubleCode) {
			if (mobj.obj instanceof ResultJson) {
				ResultJson rj = (ResultJson) mobj.obj;
				// Results 11 and 426 are shown as final footer text without a retry, and their
				// detail still fills the agency fields; any other result offers the refresh button
				// with the server note.
				if (rj.result == 11 || rj.result == 426) {
					footView.showGetOverText(rj.resultNote);
					showServiceAgency(rj);
				} else{
					footView.showRefreshButton(((ResultJson) mobj.obj).resultNote);
				}
			} else if (mobj.obj instanceof String) {
				footView.showRefreshButton((String) mobj.obj);
			} 
		}else if (mobj.EventId == EventId.getMySimpVehicleList) {
			String error = "";
			if (mobj.obj instanceof ResultJson) {
				ResultJson r = (ResultJson) mobj.obj;
				error = r.resultNote;		
			} else if (mobj.obj instanceof String) {
				error = (String) mobj.obj;
			} 
			setTitle("故障查询");
			getTextView().setClickable(false);
			footView.showGetOverText(error);
			btnRight.setEnabled(false);
		}
		super.uiError(mobj);
	}
	
	
	/**
	 * Empty values are shown as 无; a missing key throws, so the fields after it keep their earlier
	 * text and authStoreId is not updated.
	 */
	private void showServiceAgency(ResultJson rj){
		try {
			
			String authStoreName = rj.detail.getString("authStoreName");
			if("".equals(authStoreName)){
				authStoreName = "无";
			}
			agencyname.setText(authStoreName);
			String authStorePhone = rj.detail.getString("authStorePhone");
			if("".equals(authStorePhone)){
				authStorePhone = "无";
			}
			agencytel.setText(authStorePhone);
			String authStoreAddress = rj.detail.getString("authStoreAddress");
			if("".equals(authStoreAddress)){
				authStoreAddress = "无";
			}
			agencyaddress.setText(authStoreAddress);
			this.authStoreId = rj.detail.getString("authStoreId");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void showTroubleList(ResultJson rj){
		// The server's page numbers replace the local ones, so the scroll test uses what the
		// response reports rather than what was asked for.
		pageNo = rj.pageNo;
		pages = rj.pages;
		getNext = true;
		if(pageNo < pages-1){
			footView.showGetOverText("上拉显示更多！");
		}else {
			footView.showGetOverText(xfinder.getResourceString(R.string.getalldata));
		}
		try {
			showServiceAgency(rj);
			
			// Rows are appended through getData and the list is redrawn once after the loop; a
			// missing key in one entry ends parsing, keeps the rows added before it and skips the
			// redraw.
			JSONArray troubleCodeList = rj.detail.getJSONArray("troubleCodeList");
			int size = troubleCodeList.length();
			for(int i=0;i<size;i++){
				JSONObject object = troubleCodeList.getJSONObject(i);
				String tcCode= object.getString("tcCode");
				String tcMsg= object.getString("tcMsg");
				String tcReportTime = object.getString("tcReportTime");
				String tcComment= object.getString("tcComment");
				VehicleTroubleInfo info = new VehicleTroubleInfo(tcCode, tcMsg,tcReportTime, tcComment, null);
				adapter.getData().add(info);
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		if(v.equals(btnLeft)){
			if (xfinder.model.nowState != XFinder.Model.Message) {
				xfinder.hidePopView();
			}else {
				hide();
			}
		}else if(v.equals(btnRight)){
			// Opens the history panel for globalVehicleId, the vehicle last set by showFromMsg or
			// the menu callback.
			xfinder.getVehicleTroubleHis().show(globalVehicleId);
		}else if(v.equals(refreshButton)){
			// Retries the current pageNo. After a later page fails, this is the failed page,
			// because pageNo was raised before its request; getNext stays false until the retry
			// succeeds.
			getvehicleTroubleCode(globalVehicleId,globalLpno,pageNo);
		} 
	}

	
}
