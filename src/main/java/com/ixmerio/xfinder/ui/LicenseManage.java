/*
 * Shows, in a paged expandable list, the user's vehicles and the user names each one is shared
 * with, and sends grant and revoke requests for those names. Pages come from a network thread
 * whose replies arrive in uiSuccess or uiError; showVehicleList appends each page, and the scroll
 * listener asks for the next page when the list end shows. pageNo is the shared cursor: -1 means
 * "start over", and show, hide, revoke success and the error handler all read or reset it. The
 * adapter ends up holding the same lists as this class, so clearing it also empties the
 * accumulated rows.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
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

import org.json.JSONArray;
import org.json.JSONObject;

// 设置车辆使用权限界面
public class LicenseManage extends PopView {
	private ExpandableListView ul_mVehicleList;
	private MyExpandableListAdapter ul_listAdapter;
	private MyFootView footView=null;
	/**
	 * Index of the last page received; -1 means nothing is loaded yet, so the next request asks
	 * for page 0 and the list is cleared when the reply arrives.
	 */
	int pageNo=-1;
	int pages;
	/**
	 * Rows accumulated over all pages; children.get(i) holds the granted user names for
	 * groups.get(i), so the two lists must grow together.
	 */
	ArrayList<GroupRow> groups=new ArrayList<LicenseManage.GroupRow>();
	ArrayList<ArrayList<String>> children=new ArrayList<ArrayList<String>>();
	Button btnLeft;
	Button btnRight;
	Button btnRefresh;	
	/**
	 * Set only when more pages remain; the scroll listener clears it before requesting, so
	 * reaching the list end fires one request per page.
	 */
	boolean getNext=false;
	/**
	 * One reusable toast, so repeated messages replace its text instead of queueing new toasts.
	 */
	Toast mToast;
	
	public LicenseManage(Context c,int id) {
		super(c,id);
		setContentView(R.layout.licenseset);
		
		mToast = Toast.makeText(getContext(), "", Toast.LENGTH_LONG);
		
		setTitle("权限管理");
		
		btnLeft = getLeftDefaultButton();		
		btnLeft.setText(R.string.goback);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		
		btnRight = getRightDefalutButton();
		btnRight.setVisibility(View.GONE);
		
		ul_mVehicleList=(ExpandableListView) findViewById(R.id.vehicleeplist);
		
		// With the default indicator removed, each group row shows its own expanded or collapsed
		// icon from getGroupView.
		ul_mVehicleList.setGroupIndicator(null);
		
		footView=new MyFootView(xfinder);
		// The footer is not selectable; it carries the progress, "all loaded" or retry state for
		// paging.
		ul_mVehicleList.addFooterView(footView, null, false);
		ul_mVehicleList.setOnScrollListener(listScrollListener);
		ul_mVehicleList.setDrawSelectorOnTop(true);
		
		ul_listAdapter=new MyExpandableListAdapter(getContext());
		ul_mVehicleList.setAdapter(ul_listAdapter);
		
		btnRefresh=footView.getRefreshButton();
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getGrantedVehicleList();
			}
		});
	}

	public void getGrantedVehicleList() {
		// Cancels any running request first, so only one reply for this screen is pending at a
		// time.
		cancelThread();

		// The first load keeps the footer transparent over the empty list; later pages give it the
		// title background below the existing rows.
		if (pageNo != -1)
			footView.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.bg_vehicle_title));
		else
			footView.setBackgroundColor(Color.TRANSPARENT);
		footView.showGetingProgress();
		
		// Requests the page after the last one received, so -1 gives page 0 and 2 gives page 3.
		String param = PackagePostData.getGrantedVehicleList(pageNo+1);
		netWorkThread = new NetWorkThread(getMyHandler(), EventId.getMyGrantedVehicleList, param, false, xfinder);
		netWorkThread.start();
	}
	
	public void show(){
		super.show();
		// Reloads only after hide reset the cursor, so reopening the screen starts from page 0
		// while a still-loaded list is kept.
		if(pageNo==-1){
			ul_listAdapter.clear();
			ul_listAdapter.notifyDataSetChanged();
			
			getGrantedVehicleList();
		}
	}
	
	public void hide(){
		super.hide();
		// Forces a full reload the next time the screen is shown.
		pageNo=-1;
	}
	
	protected void uiSuccess(ResultJson rj){
		super.uiSuccess(rj);
		switch(rj.eventId){
		case EventId.getMyGrantedVehicleList:
			showVehicleList(rj);
			break;
		case EventId.revokeViewPrivacy:
			// After a revoke succeeds, the whole list is reloaded from page 0 so the removed name
			// disappears.
			pageNo=-1;
			getGrantedVehicleList();
			break;
		}
	}
	
	protected void uiError(MyMessage mobj){
		super.uiError(mobj);
		switch (mobj.EventId) {
		case EventId.getMyGrantedVehicleList:
			// A first-page failure leaves the list empty, so the footer shows the server note;
			// result code 11 shows it as final text with no retry button.
			if(pageNo==-1){
				footView.setBackgroundColor(Color.TRANSPARENT);
				if (mobj.obj instanceof ResultJson) {
					ResultJson r = (ResultJson) mobj.obj;
					if (r.result == 11)
						footView.showGetOverText(r.resultNote);
					else
						footView.showRefreshButton(r.resultNote);
				} else if(mobj.obj instanceof String)
					footView.showRefreshButton((String) mobj.obj);
				else
					footView.showRefreshButton("连接失败");
			}
			else{
				// A failure on a later page keeps the rows already shown and offers a retry button
				// in the footer.
				footView.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.bg_vehicle_title));
				if (mobj.obj instanceof String)
					footView.showRefreshButton((String) mobj.obj);
				else
					footView.showRefreshButton("连接失败");
			}
			break;
		}
	}
	
	public void showVehicleList(ResultJson r) {
		// Clears the lists only on a first-page reply; later pages are appended to what is already
		// there.
		if (pageNo==-1) {
			ul_listAdapter.clear();
			ul_listAdapter.notifyDataSetChanged();
		}
		pages = r.pages;
		pageNo = r.pageNo;
		
		System.err.println();
		System.err.println("pageNo: "+pageNo+" pages: "+pages);
		
		// Pages are zero-based: with pages = 3, page 2 marks the footer "all loaded", while page 0
		// or 1 sets getNext so scrolling fetches the next one.
		if (pageNo == pages-1) {
			footView.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.bg_vehicle_title));
			footView.showGetOverText(xfinder.getResourceString(R.string.getalldata));
		}
		else if(pageNo+1<pages){
			getNext=true;
		}
		
		// Every entry needs objId and lpno; a missing key or bad JSON stops the loop, keeps the
		// rows already added and shows an error toast.
		try {
			JSONArray vehicleArray = r.detail.getJSONArray("vehicleList");
			for (int i=0;i<vehicleArray.length();i++) {
				JSONObject vehicle = vehicleArray.getJSONObject(i);
				String objId=vehicle.getString("objId");
				String lpno=vehicle.getString("lpno");
				
				GroupRow grow=new GroupRow(objId, lpno);
				
				ArrayList<String> rowList=new ArrayList<String>();
				// grantedTo is optional; a vehicle without it gets an empty child list so the two
				// lists stay aligned.
				if(vehicle.has("grantedTo")){
					JSONArray viewer = vehicle.getJSONArray("grantedTo");
					for(int n=0;n<viewer.length();n++){
						String row=viewer.getString(n);
						rowList.add(row);
					}
				}
				children.add(rowList);
				groups.add(grow);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mToast.setText(xfinder.getResourceString(R.string.errjsondata));
			mToast.show();
		}
		// An empty result hides the list; otherwise the adapter is given this class's own lists,
		// so after this call both refer to the same data.
		if (groups.isEmpty()) {
			ul_mVehicleList.setVisibility(View.GONE);
		} else {
			ul_mVehicleList.setVisibility(View.VISIBLE);
			ul_listAdapter.setData(groups,children);
			ul_listAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Groups are vehicles and children are the user names granted access to them; each row carries
	 * a button that opens a confirm or input dialog.
	 */
	private class MyExpandableListAdapter extends BaseExpandableListAdapter {

		ArrayList<GroupRow> groups =new ArrayList<LicenseManage.GroupRow>();
		ArrayList<ArrayList<String>> children=new ArrayList<ArrayList<String>>();
		LayoutInflater mInflater;

		public MyExpandableListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		/**
		 * Stores the lists without copying them, so clear() afterwards empties the outer class's
		 * lists too.
		 */
		public void setData(ArrayList<GroupRow> groups,ArrayList<ArrayList<String>> children){
			this.groups=groups;
			this.children=children;
		}
		
		public void clear(){
			groups.clear();
			children.clear();
		}

		public Object getChild(int groupPosition, int childPosition) {
			return children.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Reused row views are rebound in full, including a new click listener, so the
			// captured row and group always match the current position.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.licenserow, null);
			}
			final String row = (String) getChild(groupPosition, childPosition);
			final GroupRow grow=(GroupRow) getGroup(groupPosition);
			
			TextView name=(TextView) convertView.findViewById(R.id.licensename);
			name.setText(row);
			
			Button button=(Button) convertView.findViewById(R.id.licensedel);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final IAlertDialog dialog = new IAlertDialog(
							xfinder,
							xfinder.getString(R.string.remind),
							"是否确认撤销该用户权限",
							xfinder.getString(R.string.btn_ok),
							null,
							xfinder.getString(R.string.cancel));
					dialog.setCancelable(true);
					dialog.setOkListener(new View.OnClickListener() {
								
						@Override
						public void onClick(View view) {
							xfinder.model.showProgress(xfinder.getResourceString(R.string.cancel_permission));
							// The revoke request names both the user and the vehicle's objId; its
							// success reply arrives in uiSuccess.
							String param = PackagePostData.revokeViewPrivacy(row, grow.objId);
							netWorkThread = new NetWorkThread(getMyHandler(), EventId.revokeViewPrivacy, param, true, xfinder);
							netWorkThread.start();
							dialog.dismiss();
						}
					});
					dialog.setCancelListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});

			return convertView;
		}

		public int getChildrenCount(int groupPosition) {
			return children.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		public int getGroupCount() {
			return groups.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.licensegroup, null);
			}

			// The icon view switches between two drawables to show whether the group is expanded.
			convertView.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.bg_vehicle_title));
			View v = (View) convertView.findViewById(R.id.view_icon);
			if (!isExpanded){
				v.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.normal));
			}else{
				v.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.normalselect));
			}
			
			TextView text=(TextView) convertView.findViewById(R.id.licensevehicle);
			final GroupRow grow = (GroupRow) getGroup(groupPosition);
			text.setText(grow.name);
			
			Button button=(Button) convertView.findViewById(R.id.licenseadd);
			// A focusable button inside a list row would take focus from the row; turning it off
			// lets the group still expand and collapse on a tap.
			button.setFocusable(false);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					final IAlertDialog addUserDialog=new IAlertDialog(
							xfinder,
							"请输入用户名",
							null,
							"确定",
							null,
							xfinder.getString(R.string.cancel));
					addUserDialog.setCancelable(true);
					addUserDialog.setEditViewHineString(xfinder.getString(R.string.username));
					addUserDialog.setOkListener(new View.OnClickListener() {
								
						@Override
						public void onClick(View arg0) {
							String name=addUserDialog.getEditView();
		
							// An empty user name only shows a toast and keeps the dialog open for
							// another try.
							if ("".equals(name)) {
								mToast.setText(MyApplication.res.getString(R.string.licensename));
								mToast.show();
							} else {
								xfinder.model.showProgress(xfinder.getResourceString(R.string.add_permission));
								String param = PackagePostData.grantViewPrivacy(name, grow.objId);
								// Sends the grant request for the typed name and this vehicle,
								// then closes the dialog; the progress display is shown first.
								netWorkThread = new NetWorkThread(getMyHandler(), 34, param, true, xfinder);
								netWorkThread.start();
						
								addUserDialog.dismiss();
							}
						}
					});
					
					addUserDialog.setCustomListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							addUserDialog.dismiss();
						}
					});
					
					addUserDialog.show();
				}
			});
			return convertView;
		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	/**
	 * One vehicle row: objId identifies it in grant and revoke requests, and name is the displayed
	 * plate text.
	 */
	public class GroupRow{
		String objId;
		String name;
		
		public GroupRow(String objId,String name){
			this.objId=objId;
			this.name=name;
		}
	}
	
	// listview 最底部项加载监听
	private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// totalItemCount includes the footer; a fetch needs a non-empty list, the last item in
			// view and the last page not yet loaded.
			if (totalItemCount > 0 && pageNo != pages - 1
					&& firstVisibleItem + visibleItemCount >= totalItemCount) {
				if(getNext){
					getNext=false;
					getGrantedVehicleList();
				}
			}
		}
	};
}
