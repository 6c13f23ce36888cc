/*
 * Feeds a ListView from a map of VehicleListRow objects keyed by list position, choosing a layout
 * by each row's showtype: 0 group titles, 1 vehicles, 2 to 4 departments, 5 alerts. Callers fill
 * the map through getDataMap. Vehicle rows take their photo from the shared
 * MyApplication.BitmapInfo cache, or start or join a download tracked in MyApplication.taskMap,
 * queuing on taskStack once eight are tracked. Detail clicks go to the registered
 * VehicleListItemClickListener.
 */
package com.ixmerio.xfinder.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.tordalia.woxingtong.R;

import java.util.HashMap;
import java.util.Map;

public class VehicleListAdapter extends BaseAdapter {
	/**
	 * Keys should run from 0 to getCount() minus 1, since getCount is the map size and rows are
	 * looked up by position; values are cast to VehicleListRow when read.
	 */
	private Map<Integer, Object> dataMap = new HashMap<Integer, Object>();
	private LayoutInflater mInflater;
	Context context;
	String tag="VehicleListAdapter";
	boolean isSearch = false; 
	ListView listView;
	private VehicleListItemClickListener detaliClickListener;
	/**
	 * Callback for a vehicle row's detail button; the adapter passes the row's title as the last
	 * argument.
	 */
	public interface VehicleListItemClickListener{
		public void onClick(String objId, String lpno, String idName, String curUser);
	}
	public void setIsSearch(boolean isSearch){
		this.isSearch = isSearch;
	}
	public void setVehicleListItemClickListenerr(VehicleListItemClickListener listener){
		this.detaliClickListener = listener;
	}
	public VehicleListAdapter(Context context, ListView listView) {
		this.listView=listView;
		this.context=context;
		mInflater = LayoutInflater.from(context);
	}
	public Map<Integer, Object> getDataMap() {
		return dataMap;
	}

	public void clear() {
		dataMap.clear();
		System.out.println("VehicleistAdapter clear");
	}

	@Override
	public int getCount() {

		return dataMap.size();
	}

	@Override
	public Object getItem(int position) {
		return dataMap != null && position > -1 ? dataMap.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Title rows (showtype 0) and alert rows (showtype 5) cannot be selected; every other row type
	 * can.
	 */
	@Override
	public boolean isEnabled(int position){
		boolean ret = true;
		if (dataMap != null) {
			VehicleListRow r = (VehicleListRow) dataMap.get(position);
			if (r.showtype == 5 || r.showtype == 0){
				ret = false;
			}
		}
		return ret;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (dataMap != null) {
			final VehicleListRow row = (VehicleListRow) dataMap.get(position);
			if (row != null) {
				// Each branch reuses convertView only when its id matches the id checked for that
				// row type, otherwise it inflates that type's layout, so a recycled view of
				// another type is not filled through the wrong child ids.
				if (row.showtype == 0) {
					if (convertView == null
							|| (convertView != null && convertView.getId() != R.id.rl_vehicleid))
						convertView = mInflater.inflate(
								R.layout.vehicletitle, null);
					TextView tvTitle = (TextView) convertView
							.findViewById(R.id.vehicletitle);
					tvTitle.setText(row.title);
				} else if (row.showtype == 1) {
					if (convertView == null
							|| (convertView != null && convertView.getId() != R.id.RelativeLayout01))
						convertView = mInflater.inflate(R.layout.vehicle_row,
								null);
					TextView tv_lpno = (TextView) convertView
							.findViewById(R.id.lpno);
					TextView status = (TextView) convertView.findViewById(R.id.status);
					TextView tv_curUser = (TextView) convertView
							.findViewById(R.id.series);
					TextView tv_color = (TextView) convertView.findViewById(R.id.color);
					TextView tv_isOwner = (TextView) convertView.findViewById(R.id.isOwner);
					TextView tv_status =  (TextView) convertView.findViewById(R.id.status_context);
					Button btnDetail = (Button) convertView
							.findViewById(R.id.detail);
					tv_lpno.setText(row.title);
					tv_curUser.setText(row.curUser);
					tv_color.setText(row.color);
					// The state is trimmed before comparing; this state hides the status label and
					// colors the text #ecde03, any other state shows the label and uses #145b7d.
					if("未绑定车机".equals(row.state.trim())){
						status.setVisibility(View.GONE);
						tv_status.setText(row.state);
						tv_status.setTextColor(Color.parseColor("#ecde03"));
					}else{
						status.setVisibility(View.VISIBLE);
						tv_status.setText(row.state);
						tv_status.setTextColor(Color.parseColor("#145b7d"));
					}
					// A new listener is attached on every bind and captures this row, so a
					// recycled button reports the row it currently shows.
					btnDetail.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if(detaliClickListener!=null){
								detaliClickListener.onClick(row.objId, row.lpno, row.idName, row.title);
							}
						}
					});
					// Only isOwner == 1 enables the button and hides the owner label; otherwise
					// the label keeps whatever the layout or an earlier bind left.
					if (row.isOwner == 1) {
						btnDetail.setEnabled(true);
						tv_isOwner.setVisibility(View.GONE);
						tv_isOwner.setText("");
					} else {
						btnDetail.setEnabled(false);
					}
					FrameLayout photoframe = (FrameLayout) convertView
							.findViewById(R.id.photoframe);
					// The frame is tagged with the row's objId, the same id given to the download
					// task, before any task starts.
					photoframe.setTag(row.objId);
					ProgressBar pb = (ProgressBar) photoframe
							.findViewById(R.id.photoloading);
					ImageView iv = (ImageView) photoframe
							.findViewById(R.id.photo);
					// Cached bitmaps are keyed by Utils.getPicName of the URL, while running
					// downloads are keyed by the full URL.
					Bitmap icon =  MyApplication.BitmapInfo.get(Utils.getPicName(row.icon_url));
					if (icon == null) {
						if (!Utils.isStringEmpty(row.icon_url)) {
							System.out.println("VehicleListAdapter: no exist");
							// One task per URL: a URL already in taskMap gets this row's objId
							// added to its task instead of a second download.
							if (MyApplication.taskMap.get(row.icon_url) == null) {
								// With eight tasks tracked, a ninth new URL is pushed onto
								// taskStack as a TaskObject rather than started now.
								if (MyApplication.taskMap.size() < 8) {
									MyAsynctask myAsynctask = new MyAsynctask(row.icon_url,
											row.objId, listView, context,null);
									myAsynctask.execute(photoframe);
									MyApplication.taskMap.put(row.icon_url,
											myAsynctask);
								} else {
									MyApplication.taskStack.push(new TaskObject(row.icon_url,
											photoframe, row.objId, listView,context));
								}
							} else {
								MyAsynctask myAsynctask = (MyAsynctask) MyApplication.taskMap.get(row.icon_url);
								myAsynctask.AddPosition(row.objId);
							}
						}
						// Until the bitmap is cached the progress bar shows and the photo is
						// hidden, also when icon_url is empty and nothing is requested.
						pb.setVisibility(View.VISIBLE);
						iv.setVisibility(View.INVISIBLE);
					} else {
						iv.setImageBitmap(icon);
						iv.setVisibility(View.VISIBLE);
						pb.setVisibility(View.INVISIBLE);
					}

				} else if(row.showtype==2||row.showtype==3||row.showtype==4){
					if (convertView == null
							|| (convertView != null && convertView.getId() != R.id.rl_departitem))
						convertView = mInflater.inflate(
								R.layout.depart_item, null);
					TextView text1 = (TextView) convertView
							.findViewById(R.id.name);
					text1.setText(row.deptName);
				}else if (row.showtype == 5) {
					if (convertView == null
							|| (convertView != null && convertView.getId() != R.id.rl_alert))
						convertView = mInflater.inflate(
								R.layout.vehicleitemalert, null);
					TextView text1 = (TextView) convertView
							.findViewById(R.id.name);
					text1.setText(row.title);
				}
			} else {
				// A position whose map entry is missing or null renders the list footer layout.
				convertView = mInflater.inflate(R.layout.listfooterview, null);
			}
		} 
		return convertView;

	}

}
