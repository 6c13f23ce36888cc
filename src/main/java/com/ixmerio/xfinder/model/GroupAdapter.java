/*
 * Adapts an in-memory list of VehicleInfo to single-TextView rows, with each row's position
 * serving as its id.
 */
package com.ixmerio.xfinder.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmerio.xfinder.Utils;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;

/**
 * 车辆选择下拉列表的适配器。每行显示车辆别名，别名为空时显示车牌号。
 */
public class GroupAdapter extends BaseAdapter {
	private ArrayList<VehicleInfo> data = new ArrayList<VehicleInfo>();
	private LayoutInflater mInflater;

	public GroupAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Does not notify. Call notifyDataSetChanged after adding.
	 */
	public void addItem(VehicleInfo info) {
		data.add(info);
	}

	public void clear() {
		data.clear();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public VehicleInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when items before it are removed or cleared.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView item;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_item_view, null);
			item = (TextView) convertView.findViewById(R.id.groupItem);
			// The TextView is stored as the row's tag, so reused rows skip the findViewById
			// lookup.
			convertView.setTag(item);
		} else {
			item = (TextView) convertView.getTag();
		}
		VehicleInfo info = data.get(position);
		// Example: an empty idName with lpno set shows lpno. What counts as empty is decided by
		// Utils.isStringEmpty.
		item.setText(Utils.isStringEmpty(info.idName) ? info.lpno : info.idName);
		return convertView;
	}
}
