/*
 * Supplies rows for a list of vehicles with alert settings; each row shows a licence line and
 * three alarm check boxes. Callers fill the map from getDataMap with AlertVehicleListRow objects
 * keyed by position from 0, and getCount is that map's size. getView builds each row view once and
 * keeps it in rowMap. Later data changes for a position show only after clear empties both maps.
 */
package com.ixmerio.xfinder.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixmerio.xfinder.MyApplication;
import com.tordalia.woxingtong.R;

import java.util.HashMap;
import java.util.Map;

public class AlertVehicleListAdapter extends BaseAdapter {
    
	private Map<Integer, Object> dataMap = new HashMap<Integer, Object>();
	/**
	 * Cache of built views by position. The convertView that Android passes in is replaced by this
	 * entry, not reused.
	 */
	private Map<Integer, Object> rowMap = new HashMap<Integer, Object>();
	private LayoutInflater mInflater;
	
	public AlertVehicleListAdapter(Context context) {
	    this.mInflater = LayoutInflater.from(context);
	}
	public Map<Integer, Object> getDataMap() {
		return dataMap;
	}
	public void clear() {
		dataMap.clear();
		rowMap.clear();
		System.out.println("AlertVehicleListAdapter clear");
	}
	public int getCount() {
		return dataMap.size();
	}
	public Object getItem(int position) {

		// A negative position and a position with no entry both give null.
		return ((dataMap==null) || (position<0) ? null : dataMap.get(position));
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(dataMap==null) return convertView;
		AlertVehicleListRow row = (AlertVehicleListRow) dataMap.get(position);
		// A position with no row gets a new footer view on every call and is never cached. For
		// example, with keys 0, 1 and 3 the count is 3, so position 2 shows the footer and key 3
		// is never shown.
		if(row!=null){
			convertView = (View) rowMap.get(position);
	        if (convertView == null) {
				convertView = mInflater.inflate(R.layout.alert_vehicle_row, null);
				
				TextView tv1 = (TextView)convertView.findViewById(R.id.lpno);
				tv1.setText(MyApplication.res.getString(R.string.lience)+row.lpno);
				
				CheckBox rolloverCb = (CheckBox)convertView.findViewById(R.id.rolloverAlarm);
				CheckBox voltageCb = (CheckBox)convertView.findViewById(R.id.voltageAlarm);
				CheckBox parkCb = (CheckBox)convertView.findViewById(R.id.parkAlarm);
				// A box is checked only when the flag equals exactly 1. The listener is attached
				// after setChecked, so this initial state does not reach it.
				if(row.rolloverAlarm==1)
					rolloverCb.setChecked(true);
				else rolloverCb.setChecked(false);
				rolloverCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					}
				});
				if(row.voltageAlarm==1)
					voltageCb.setChecked(true);
				else voltageCb.setChecked(false);
				voltageCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					}
				});
				if(row.parkAlarm==1)
					parkCb.setChecked(true);
				else parkCb.setChecked(false);
				parkCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					}
				});
				rowMap.put(position, convertView);
			}
		}else{
			convertView = mInflater.inflate(R.layout.listfooterview, null);
		}
		return convertView;
	}
}
