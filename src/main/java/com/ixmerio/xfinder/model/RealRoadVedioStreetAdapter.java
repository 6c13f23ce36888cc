/*
 * Shows the names of a list of TFileListNode entries in a list view, one text row per node.
 * Callers fill it through clear and setData. getView reuses recycled rows by keeping their
 * TextView in the view tag, and getItemId reports each node's dwNodeId rather than its position.
 */
package com.ixmerio.xfinder.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Player.Source.TFileListNode;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;

/**
 * Streets (camera nodes) of the chosen city.
 */
public class RealRoadVedioStreetAdapter extends BaseAdapter {
	ArrayList<TFileListNode> data = new ArrayList<TFileListNode>();
	LayoutInflater inflater;

	public RealRoadVedioStreetAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void clear() {
		data.clear();
	}

	public void setData(ArrayList<TFileListNode> list) {
		// setData appends rather than replaces, so replacing the list needs a call to clear first
		// or the rows are duplicated.
		data.addAll(list);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public TFileListNode getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return data.get(position).dwNodeId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView txt_name;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.street_select_list, null);
			txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			// Storing the TextView as the tag lets recycled rows skip findViewById.
			convertView.setTag(txt_name);
		} else {
			txt_name = (TextView) convertView.getTag();
		}
		txt_name.setText(getItem(position).sNodeName);
		return convertView;
	}
}
