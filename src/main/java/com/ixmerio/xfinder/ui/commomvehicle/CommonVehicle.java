/*
 * Shows a paged list of the user's vehicles in a pop-up view and opens a repair, check or trouble
 * detail view for the tapped vehicle, depending on the mode given to show. Each request runs on a
 * NetWorkThread that reports to mHandler. uiSuccess passes the reply to showMySimpVehicle, which
 * appends rows and decides whether more pages remain, while uiError turns the footer into a retry
 * button. The request method, the scroll listener and the reply handler share the paging state in
 * pageNo, pages and getNext, and hide resets pageNo so the next show starts again from page 0.
 */
package com.ixmerio.xfinder.ui.commomvehicle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmerio.app.view.MyFootView;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.model.VehicleInfo;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.ixmerio.xfinder.ui.XFinder;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonVehicle extends PopView implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private VehicleListAdapter adapter;
	private CommonVehiceType mode;  
	protected MyFootView footView;
	protected Button reTryNow;
	private Button mBtnLeft;
	private ListView vehicleList;
	private int pageNo = 0, pages = 0;
	private boolean getNext;

	/**
	 * Requests page pageNo, which holds whatever the last reply or hide left in it, so a retry
	 * after an error asks for the same page again.
	 */
	public void getMySimpVehicleList(){
		cancelThread();
		// The adapter is left as it is; showMySimpVehicle clears it when page 0 arrives, so later
		// pages append to the earlier ones.
		footView.showGetingProgress();
		String param = PackagePostData.mySimpVehicleList("0",pageNo);
		netWorkThread = new NetWorkThread(mHandler, EventId.getMySimpVehicleList, param, true, xfinder);
		netWorkThread.start();
    }

    public CommonVehicle(Context context, int type) {
        super(context, type);
        setContentView(R.layout.commonvehicle);
        mBtnLeft = getLeftDefaultButton();
		mBtnLeft.setText("主界面");
		mBtnLeft.setOnClickListener(this);
		getRightDefalutButton().setVisibility(View.GONE);
		vehicleList = (ListView) findViewById(R.id.lv_vehicles);
		adapter = new VehicleListAdapter();
		footView = new MyFootView(context);
		reTryNow = footView.getRefreshButton();
		reTryNow.setOnClickListener(this);
		// The footer is added as not selectable, so tapping it never reaches onItemClick. It is
		// added before setAdapter, which older Android versions require for footer views.
		vehicleList.addFooterView(footView, null, false);
		vehicleList.setAdapter(adapter);
		vehicleList.setOnItemClickListener(this);
		vehicleList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// pageNo is the next page to ask for, so paging stops once it reaches pages. The getNext
				// flag blocks repeated scroll callbacks at the bottom from firing more than one request
				// until showMySimpVehicle re-arms it after a page arrives.
				if(totalItemCount>0)
					if(pageNo < pages){
						if(firstVisibleItem+ visibleItemCount >= totalItemCount)
							if(getNext){
								getNext = false ;
								getMySimpVehicleList();
							}
					}
			}
		});
    }
    
	/**
	 * mode is stored here and read later by onItemClick to choose the detail view; the title
	 * changes only for the three listed modes.
	 */
	public void show(CommonVehiceType type) { //维修，车辆检测，故障诊断
		super.show();
		mode = type;
		switch (mode) {
		case TYPE_REPAIRE:
			setTitle(xfinder.getString(R.string.maintain));
			break;
		case TYPE_CHECK:
			setTitle(xfinder.getString(R.string.vehicle_check));
			break;
		case TYPE_TROUBLE:
			setTitle(xfinder.getString(R.string.vehicletrouble));
			break;
		}
		getMySimpVehicleList();
	}
	
	/**
	 * Resetting pageNo makes the next show ask for page 0, and the reply to that request clears
	 * the old rows.
	 */
	public void hide() {
		pageNo=0;
		cancelThread();
		super.hide();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VehicleInfo v = adapter.getItem(position);
		// The detail title uses idName and falls back to lpno when idName is empty.
		String title = Utils.isStringEmpty(v.idName) ? v.lpno : v.idName;
		switch (mode) {
		case TYPE_REPAIRE:
			xfinder.getMaintain().show(v.objId,title);
			xfinder.model.changeState(XFinder.Model.Maintain);
			break;
		case TYPE_CHECK:
			xfinder.getVehicleCheckDetailView().show(v.objId,title);
			xfinder.model.changeState(XFinder.Model.VehicleCheckDetail);
			break;
		case TYPE_TROUBLE:
			xfinder.getVehicleTrouble().showFromMsg(v.objId,title);
			xfinder.model.changeState(XFinder.Model.VehicleTroubleDetail);
			break;
		}
	}


	public void onClick(View v) {
		if (v.equals(mBtnLeft))
			xfinder.hidePopView();
		else if(v.equals(reTryNow))
			getMySimpVehicleList();
	}

	/**
	 * pages and pageNo come from the reply, not the request, so the server's page number decides
	 * whether rows are replaced or appended.
	 */
	public void showMySimpVehicle(ResultJson rj) {
		pages = rj.pages;
		pageNo = rj.pageNo;
		if (pageNo == 0)
			adapter.clear();
		try {
			JSONArray arraySimpVehicleList = rj.detail
					.getJSONArray("vehicleList");
			for (int i = 0; i < arraySimpVehicleList.length(); i++) {
				JSONObject vehicle = arraySimpVehicleList.getJSONObject(i);
				String objId = vehicle.getString("objId");
				String lpno = vehicle.getString("lpno");
				String idNo = vehicle.getString("idName");
				VehicleInfo vi = new VehicleInfo(objId,lpno, idNo);
				adapter.addItem(vi);
			}
			adapter.notifyDataSetChanged();
			// Example with pages = 3: a reply for page 0 fails 0 >= 2, so pageNo becomes 1 and
			// getNext is re-armed; a reply for page 2 passes 2 >= 2, the footer shows the
			// all-loaded text and pageNo is not advanced. getNext then stays false, which keeps
			// further scrolling from sending requests.
			if(pageNo >= pages-1){
				footView.showGetOverText(xfinder
						.getResourceString(R.string.getalldata));
			}else{
				pageNo = pageNo+1;
				footView.showGetOverText(xfinder.getResourceString(R.string.gotomore));
				getNext = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * addItem only appends without notifying, so a caller notifies once after a batch; clear
     * notifies at once.
     */
    public class VehicleListAdapter extends BaseAdapter {
    	
    	private List<VehicleInfo> data = new ArrayList<VehicleInfo>();
    	private LayoutInflater inflater = LayoutInflater.from(xfinder);
    	
    	public class ViewHolder{
    		public TextView idname;
    		public TextView lpno;
    	}
    	
    	public void addItem(VehicleInfo v){
    		data.add(v);
    	}
    	
    	public void clear(){
    		data.clear();
    		notifyDataSetChanged();
    	}
    	
    	public int getCount() {
    		return data.size();
    	}

    	public VehicleInfo getItem(int position) {
    		return data.get(position);
    	}

    	public long getItemId(int position) {
    		return position;
    	}

    	/**
    	 * A row is inflated only when convertView is null; recycled rows reuse the ViewHolder
    	 * stored in their tag instead of looking the text views up again.
    	 */
    	public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolder holder;
    		View v;
    		if(convertView==null){
    			v = inflater.inflate(R.layout.commonvehicle_item, null);
    			holder = new ViewHolder();
    			holder.idname = (TextView)v.findViewById(R.id.textView1);
    			holder.lpno =(TextView)v.findViewById(R.id.textView2);
    			v.setTag(holder);
    		}else{
    			v = convertView;
    			holder = (ViewHolder)v.getTag();
    		}
    		VehicleInfo vi = getItem(position);
    		holder.idname.setText(vi.idName);
    		holder.lpno.setText(vi.lpno);
    		return v;
    	}
    	
    }
    
    public enum CommonVehiceType{
    	TYPE_REPAIRE,TYPE_CHECK,TYPE_TROUBLE;
    }
    
    @Override
	protected void uiSuccess(ResultJson rj) {
		super.uiSuccess(rj);
    	// Only the vehicle-list event is acted on here; every other event gets only the base class
    	// handling.
    	switch (rj.eventId) {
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
		// The error text comes from a ResultJson note or a plain String, and any other payload
		// leaves it empty. The refresh button shown is reTryNow, which sends the request for the
		// same page again.
		if (mobj.EventId == EventId.getMySimpVehicleList) {
			String error = "";
			if (mobj.obj instanceof ResultJson) {
				ResultJson r = (ResultJson) mobj.obj;
				error = r.resultNote;
			} else if (mobj.obj instanceof String) {
				error = (String) mobj.obj;
			}
			footView.showRefreshButton(error);
		}
	}
    
    
    

}
