/*
 * Shows the user's vehicles page by page from the server, opens the add, edit, bind and permission
 * views, and deletes or unbinds a vehicle after a confirm dialog. Each request runs on a
 * NetWorkThread labelled with an EventId, and uiSuccess and uiError switch on that id to fill the
 * adapter, update the footer or change a single row. pageNo, pages and getNext are shared by show,
 * the scroll listener and uiSuccess. show resets to page 0, uiSuccess advances pageNo and sets
 * getNext while pages remain, and the scroll listener uses up getNext to fetch the next page.
 * Clicks on views tagged with a ListItemButtonTag are routed by its BtnType.
 */
package com.ixmerio.xfinder.ui.vehiclemanage;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.IAlertDialog;
import com.ixmerio.app.view.MyFootView;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleManage extends PopView implements OnClickListener{
	private ListView vehicleList;
	public VehicleAdapter adapter;
	private MyFootView footer;
	private Button reTry;
	/**
	 * pageNo is the page the next list request asks for; uiSuccess overwrites it with the page the
	 * server returned and adds one when more remain. pages is the server's total page count.
	 */
	private int pageNo = 0, pages = 0;
	private Button addVehicle;
	/**
	 * Set by uiSuccess when another page exists and by uiError on string or unknown failures;
	 * cleared by the scroll listener just before it fetches.
	 */
	private boolean getNext;

	public VehicleManage(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.vehicle_management);
		setTitle("车辆管理");
		getLeftDefaultButton().setOnClickListener(this);
		getLeftDefaultButton().setText(R.string.goback);
		vehicleList = (ListView) findViewById(R.id.vehicleList);
		vehicleList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The next page is loaded only when the last row is visible and getNext is set, which
				// uiSuccess does only while a later page exists. getNext is cleared before the request
				// so that repeated onScroll callbacks send just one request.
				if (totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount && getNext) {
					getNext = false;
					getVehicles();
				}
			}
		});

		footer = new MyFootView(context);
		reTry = footer.getRefreshButton();
		reTry.setOnClickListener(this);	
		// The footer is added before setAdapter, which older Android versions require. It is not
		// selectable, so only its retry button reacts to taps.
		vehicleList.addFooterView(footer, null, false);
		
		addVehicle = getRightDefalutButton();
		addVehicle.setOnClickListener(this);
		addVehicle.setText("添加车辆");
		adapter = new VehicleAdapter();
		vehicleList.setAdapter(adapter);
		vehicleList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
				// The footer comes after every row and is not selectable, so position indexes the
				// adapter's data directly.
				xfinder.getVehicleEdit().show(adapter.getItem(position));
			}
		});
	}

	/**
	 * The rows already shown stay; uiSuccess clears them when page 0 arrives, so a later page adds
	 * below them.
	 */
	public void getVehicles() {
		cancelThread();
		String request = PackagePostData.getGrantedVehicleList(pageNo);
		netWorkThread = new NetWorkThread(mHandler, EventId.getMyGrantedVehicleList, request,false,xfinder);
		netWorkThread.start();
		// Progress is shown inside the list footer rather than through xfinder.model.
		footer.showGetingProgress();
	}

	/**
	 * Sends the same page request as getVehicles but reports progress through
	 * xfinder.model.showProgress instead of the footer, and passes true as the fourth
	 * NetWorkThread argument.
	 */
	private void getVehiclesWithProgress() {
		cancelThread();
		String request = PackagePostData.getGrantedVehicleList(pageNo);
		netWorkThread = new NetWorkThread(mHandler, EventId.getMyGrantedVehicleList, request,true,xfinder);
		netWorkThread.start();
		xfinder.model.showProgress("刷新车辆列表");
	}
	
	public void delVehicle(final Vehicle vehicle){
		final IAlertDialog dialog = new IAlertDialog(xfinder, "提醒", "确定删除车辆 " + vehicle.idName + " ?", "确定", null, "取消");
		dialog.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String request = PackagePostData.delVehicle(vehicle.objId);
				netWorkThread = new NetWorkThread(mHandler, EventId.delVehicle, request,true,xfinder);
				// The vehicle travels with the request so the delVehicle branch of uiSuccess can
				// read it back from result.tag and remove that exact row.
				netWorkThread.tag = vehicle;
				netWorkThread.start();
				xfinder.model.showProgress("删除车辆！");
			}
		});
		dialog.show();
	}
	
	public void unBindVehicle(final Vehicle vehicle){
		final IAlertDialog dialog = new IAlertDialog(xfinder, "提醒", "确定解绑车辆 " + vehicle.idName + " ?", "确定", null, "取消");
		dialog.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String request = PackagePostData.unBindDeviceVehicle(vehicle.objId, null);
				netWorkThread = new NetWorkThread(mHandler, EventId.unBindDeviceVehicle, request,true,xfinder);
				// As with delete, the vehicle is attached so the success branch can flip its
				// hasBind flag.
				netWorkThread.tag = vehicle;
				netWorkThread.start();
				xfinder.model.showProgress("解绑车辆！");
			}
		});
		dialog.show();
	}
	
	@Override
	public void show() {
		super.show();
		// Restarting at page 0 makes the first response clear old rows in uiSuccess.
		pageNo = 0;
		getVehicles();
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(reTry)) {
			getVehicles();
			
		} else if(v.equals(addVehicle)){
			xfinder.getVehicleAddView().show();
			
		}else if (v.equals(getLeftDefaultButton())) {
			// Back also resets paging and empties the rows, so the next show starts from a blank
			// list.
			hide();
			pageNo = 0;
			adapter.clear();
			
		} else if(v.getTag() instanceof ListItemButtonTag){
			ListItemButtonTag tag = (ListItemButtonTag) v.getTag();
			Vehicle vehicle = tag.getVehicle();
			Log.i("View", "---------" + vehicle.idName);
			if(tag.getType() == BtnType.accredit){
				xfinder.getVehiclePermissionManageView().show(vehicle);
				
			}else if(tag.getType() == BtnType.bind){
				xfinder.getVehicleBindView().show(vehicle);
				
			}else if(tag.getType() == BtnType.delete){
				delVehicle(vehicle);
				
			}else if(tag.getType() == BtnType.unbind){
				unBindVehicle(vehicle);
			}
		}
	}
	
	private enum BtnType{accredit, unbind, bind, delete}
	
	/**
	 * Pairs a vehicle with the action its button performs; setType lets one tag be switched to
	 * another action.
	 */
	public static class ListItemButtonTag {
		private Vehicle vehicle;
		private BtnType type;

		public ListItemButtonTag(BtnType type, Vehicle vehicle) {
			this.vehicle = vehicle;
			this.type = type;
		}

		public Vehicle getVehicle() {
			return vehicle;
		}

		public void setType(BtnType type) {
			this.type = type;
		}

		public BtnType getType() {
			return type;
		}
	}

	/**
	 * Holds the vehicles for the list. Only clear notifies the list itself; after addItem,
	 * addNewItem or removeItem the caller must call notifyDataSetChanged.
	 */
	public class VehicleAdapter extends BaseAdapter {
		private List<Vehicle> data = new ArrayList<Vehicle>();
		private LayoutInflater inflater = LayoutInflater.from(xfinder);

		@Override
		public int getCount() {
			return data.size();
		}

		public void clear() {
			data.clear();
			notifyDataSetChanged();
		}

		public void addItem(Vehicle vehicle) {
			data.add(vehicle);
		}
		
		public void addNewItem(Vehicle vehicle){
			data.add(0, vehicle);
		}
		
		/**
		 * Vehicle does not override equals, so this removes only the same instance that is in the
		 * list, which is why delete passes the row's own object as the tag.
		 */
		public void removeItem(Vehicle vehicle){
			data.remove(vehicle);
		}

		@Override
		public Vehicle getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when none is passed in, and its
			// ViewHolder is stored as the view tag for later reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.vehicle_management_item, null);
				convertView.setTag(holder);
				holder.idName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.lpno = (TextView) convertView.findViewById(R.id.tv_lpno);
				holder.status = (TextView) convertView.findViewById(R.id.tv_status);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Vehicle v = getItem(position);
			holder.idName.setText(v.idName);
			holder.lpno.setText(v.lpno);
			// The status text follows hasBind, so a successful unbind only needs to flip the flag
			// and redraw.
			if(v.hasBind){
				holder.status.setText("已绑定");
			}else{
				holder.status.setText("未绑定");
			}
			return convertView;
		}
	}

	public class ViewHolder {
		TextView idName;
		TextView lpno;
		TextView status;
	}
	
	/**
	 * An inner class, so each instance belongs to a VehicleManage. users holds the accounts from
	 * grantedTo, and VehiclePermissionManage's adapter edits that same list.
	 */
	public class Vehicle{
		public String objId, lpno, idName, vehiclePhone;
		public List<String> users = new ArrayList<String>();
		public boolean hasBind, isPublic, isHide, canCarpool;
		public String publicInfo;
	}
	
	@Override
	protected void uiSuccess(ResultJson result) {
		super.uiSuccess(result);
		switch (result.eventId) {
		case EventId.getMyGrantedVehicleList:
			try {
				pages = result.pages;
				// The page number comes from the response, not from the request that was sent.
				pageNo = result.pageNo;
				// Rows are cleared only when page 0 arrives, so a fresh load replaces the list
				// while later pages append to it.
				if (pageNo == 0)
					adapter.clear();
				JSONArray array;
				// A missing or mistyped key throws here or in the loop; the catch below then ends
				// parsing, skipping the remaining items, the footer update and
				// notifyDataSetChanged.
				array = result.detail.getJSONArray("vehicleList");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					Vehicle v = new Vehicle();
					String objId = item.getString("objId");
					String idName = item.getString("idName");
					String lpno = item.getString("lpno");
					String vehiclePhone = item.getString("vehiclePhone");
					boolean isbind;
					// Only the value 1 means bound; any other number gives false. The same rule
					// sets canCarpool, isPublic and isHide.
					if(item.getInt("isbind") == 1){
						isbind = true;
					}else{
						isbind = false;
					}
					v.objId = objId;
					v.idName = idName;
					v.lpno = lpno;
					v.hasBind = isbind;
					v.vehiclePhone = vehiclePhone;
					v.canCarpool=item.getInt("canCarpool") == 1;
					v.isPublic= item.getInt("ispublic") == 1;
					v.isHide=item.getInt("invisibleStatus") == 1;
					v.publicInfo=item.getString("serviceTypeDesc");
					
					// grantedTo is optional; without it users stays empty.
					if(item.has("grantedTo")){
						JSONArray userarray = item.getJSONArray("grantedTo");
						for(int n=0;n<userarray.length();++n){
							String user = userarray.getString(n);
							v.users.add(user);
						}
					}
					
					adapter.addItem(v);
				}
				// confirm if there is next page
				if (pageNo >= pages - 1) {
					footer.showGetOverText(xfinder.getResourceString(R.string.getalldata));
				}else{
					pageNo++;
					footer.showGetOverText(xfinder.getResourceString(R.string.gotomore));
					getNext = true;// can get next page
				} 
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case EventId.delVehicle:
			Toast.makeText(xfinder, "删除成功！", Toast.LENGTH_SHORT).show();
			if(result.tag != null && result.tag instanceof Vehicle){
				Vehicle v = (Vehicle) result.tag;
				adapter.removeItem(v);
				adapter.notifyDataSetChanged();
				
				// If the deleted vehicle was the last one operated, that record takes the first
				// remaining row's lpno and objId; when no rows remain it is left unchanged.
				if(v.objId.equals(MyApplication.lastOperateOwnerVehicle.objId)&&adapter.getCount() > 0){
					MyApplication.lastOperateOwnerVehicle.lpno = adapter.getItem(0).lpno;
					MyApplication.lastOperateOwnerVehicle.objId = adapter.getItem(0).objId;
				}
				

				xfinder.refreshVehicleExam();
			}
			
			// Runs on every successful delete, even when no vehicle tag came back.
			xfinder.setDefaultServiceObj();
			break;
		case EventId.unBindDeviceVehicle:
			Toast.makeText(xfinder, "解绑成功！", Toast.LENGTH_SHORT).show();
			if(result.tag != null && result.tag instanceof Vehicle){
				Vehicle vehicle = (Vehicle) result.tag;
				// The flag is changed on the object the adapter holds, so the row shows unbound
				// without a refetch.
				vehicle.hasBind = false;
				adapter.notifyDataSetChanged();
			}
			xfinder.refreshVehicleExam();
			break;
		default:
			break;
		}
	}

	@Override
	protected void uiError(MyMessage message) {
		super.uiError(message);
		switch (message.EventId) {
		case EventId.getMyGrantedVehicleList:
			if (message.obj instanceof ResultJson) {
				ResultJson r = (ResultJson) message.obj;
				// A result of 11 shows its note as final footer text, while any other code offers
				// retry. Neither ResultJson branch sets getNext, so only the retry button fetches
				// again.
				if (r.result == 11) {
					footer.showGetOverText(r.resultNote);
				} else {
					footer.showRefreshButton(r.resultNote);
				}
			} else if (message.obj instanceof String) {
				footer.showRefreshButton((String) message.obj);
				// String and unknown failures also set getNext, so scrolling to the bottom retries
				// as well as the button.
				getNext = true;
			} else {
				footer.showRefreshButton("连接失败");
				getNext = true;
			}
			break;
		case EventId.delVehicle:
		// Delete and unbind failures share one toast path: the server note, the string message, or
		// a fixed connection-failed text.
		case EventId.unBindDeviceVehicle:
			if (message.obj instanceof ResultJson) {
				ResultJson r = (ResultJson) message.obj;
				Toast.makeText(xfinder, r.resultNote, Toast.LENGTH_SHORT).show();
			} else if (message.obj instanceof String) {
				Toast.makeText(xfinder, (String) message.obj, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(xfinder, "连接失败", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
}
