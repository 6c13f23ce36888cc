/*
 * Supplies rows for a list of fences; each row has a name line, a status check box and a delete
 * button. Callers fill the map from getDataMap with FenceListRow objects keyed by position, and
 * getCount is that map's size. Each position keeps one cached view in rowMap until clear runs. A
 * position with no row gets a new footer view on each call.
 */
package com.ixmerio.xfinder.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixmerio.xfinder.MyApplication;
import com.tordalia.woxingtong.R;

import java.util.HashMap;
import java.util.Map;

public class FenceListAdapter extends BaseAdapter {
    
	private Map<Integer, Object> dataMap = new HashMap<Integer, Object>();
	private Map<Integer, Object> rowMap = new HashMap<Integer, Object>();
	private LayoutInflater mInflater;
	public FenceListAdapter(Context context) {
	    this.mInflater = LayoutInflater.from(context);
	}
	public Map<Integer, Object> getDataMap() {
		return dataMap;
	}
	public void clear() {
		dataMap.clear();
		rowMap.clear();
		System.out.println("FenceListAdapter clear");
	}
	public int getCount() {
		return dataMap.size();
	}
	public Object getItem(int position) {

		return ((dataMap==null) || (position<0) ? null : dataMap.get(position));
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(dataMap==null) return convertView;
		FenceListRow row = (FenceListRow) dataMap.get(position);
		if(row!=null){
			// Any convertView passed in is dropped in favour of the cached view for this position.
			convertView = (View) rowMap.get(position);
	        if (convertView == null) {
				convertView = mInflater.inflate(R.layout.fence_row, null);
				
				TextView tv1 = (TextView)convertView.findViewById(R.id.fenceName);
				CheckBox ct = (CheckBox)convertView.findViewById(R.id.fenceStatus);
				// Tags the box with its position, such as "ct3" for position 3, which
				// findViewWithTag can match.
				ct.setTag("ct"+position);
				tv1.setText(MyApplication.res.getString(R.string.name)+row.name);
				ct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					}
				});
				Button d = (Button)convertView.findViewById(R.id.btn_fenceDel);
				d.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						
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
