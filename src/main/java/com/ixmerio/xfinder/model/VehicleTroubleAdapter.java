/*
 * Lists vehicle trouble records from an ArrayList, one row per VehicleTroubleInfo showing code,
 * report time and message, reusing views through a holder stored as the view tag.
 */
package com.ixmerio.xfinder.model;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordalia.woxingtong.R;

import java.util.ArrayList;

public class VehicleTroubleAdapter extends BaseAdapter {

	private ArrayList<VehicleTroubleInfo> data = new ArrayList<VehicleTroubleInfo>();
	LayoutInflater inflater;
	
	public VehicleTroubleAdapter(Context context){
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Returns the backing list itself, so changes to it change the list contents.
	 */
	public ArrayList<VehicleTroubleInfo> getData(){
		return data;
	}
	
	public void clear(){
		data.clear();
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Delegates to ArrayList.get, so a position outside 0 to size minus 1 throws
		// IndexOutOfBoundsException.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder from the tag.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.vehicletroubleitem, null);
			Viewhold v  = new Viewhold();
			v.tx_code = (TextView) convertView.findViewById(R.id.troublecode);
			v.tx_reporttime = (TextView) convertView.findViewById(R.id.troubletime);
			v.tx_msg = (TextView) convertView.findViewById(R.id.troublemsg);
			convertView.setTag(v);
		}
		Viewhold v= (Viewhold) convertView.getTag();
		VehicleTroubleInfo info=data.get(position);
		v.tx_code.setText(info.tcCode);
		v.tx_reporttime.setText(info.tcReportTime);
		v.tx_msg.setText(info.tcMsg);
		
		// The background is set on every bind so recycled rows switch correctly: even positions
		// are transparent, odd ones tinted, e.g. position 3 gets the tint.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		} else 
			// set a green background with alpha of 50
			convertView.setBackgroundColor(Color.argb(50, 219, 251,
					131));
		return convertView;
	}
	
	public  class Viewhold{
		TextView tx_code,tx_reporttime,tx_msg;
	}

}
