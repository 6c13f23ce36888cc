/*
 * Lists routes by name from a map keyed by position. getCount is the map size, so a missing key
 * between 0 and size-1 shows the footer layout instead of a route.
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

public class RouteListAdapter extends BaseAdapter {

	private Map<Integer, Object> dataMap = new HashMap<Integer, Object>();
	private LayoutInflater mInflater;

	public RouteListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public Map<Integer, Object> getDataMap() {
		return dataMap;
	}

	/**
	 * Does not notify the list.
	 */
	public void clear() {
		dataMap.clear();
		System.out.println("RouteListAdapter clear");
	}

	@Override
	public int getCount() {
		return dataMap.size();
	}

	@Override
	public Object getItem(int position) {
		Object row = null;

		// Negative positions and missing keys both return null.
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
		RouteListRow row;
		View rowView = convertView;

		// A route entry reuses convertView and sets its name; a position with no entry inflates a
		// new footer view on every call.
		if (dataMap != null) {
			row = (RouteListRow) dataMap.get(position);

			if (row != null) {
				rowView = convertView;

				if (rowView == null) {
					rowView = mInflater.inflate(R.layout.route_row, null);
				}

				TextView tv1 = (TextView) rowView.findViewById(R.id.routename);
				System.out.println("mb==" + rowView.getHeight());
				tv1.setText(row.routeName);

			} else {
				// no row at this position: show the list footer
				rowView = mInflater.inflate(R.layout.listfooterview, null);
			}
		}

		return rowView;
	}

}
