/*
 * Lists system management entries by name from a position-keyed map. It keeps each row view it
 * creates in a second map, so a position inflates its view once and returns that same view
 * afterwards. clear empties both maps, which new data needs to replace the cached rows.
 */
package com.ixmerio.xfinder.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordalia.woxingtong.R;

import java.util.HashMap;
import java.util.Map;

public class SystemManageListAdapter extends BaseAdapter {

	private Map<Integer, Object> dataMap = new HashMap<Integer, Object>();
	private Map<Integer, Object> rowMap = new HashMap<Integer, Object>();
	private LayoutInflater mInflater;

	public SystemManageListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public Map<Integer, Object> getDataMap() {
		return dataMap;
	}

	public void clear() {
		dataMap.clear();
		rowMap.clear();
		System.out.println("SystemManageListAdapter clear");
	}

	@Override
	public int getCount() {
		return dataMap.size();
	}

	@Override
	public Object getItem(int position) {
		Object row = null;

		if (dataMap != null && position > -1) {
			row = dataMap.get(position);
		}

		return row;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SystemManageListRow row;
		View rowView;

		if (dataMap != null) {
			row = (SystemManageListRow) dataMap.get(position);

			if (row != null) {
				// row views are cached per position instead of recycled
				rowView = (View) rowMap.get(position);

				// The name is set only when the view is first made, so changed data at a position
				// shows only after clear.
				if (rowView == null) {
					rowView = mInflater.inflate(R.layout.systemmanagerow, null);
					TextView tv1 = (TextView) rowView.findViewById(R.id.name);
					tv1.setText(row.name);
					rowMap.put(position, rowView);
				}

				// With no entry at a position, the passed convertView is returned unchanged, even
				// if it is null.
				convertView = rowView;
			}
		}

		return convertView;
	}

}
