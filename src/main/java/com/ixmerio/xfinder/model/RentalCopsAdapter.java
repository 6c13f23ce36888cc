/*
 * Shows rental companies in a list, each row giving name, prefixed address and service phone.
 * Callers fill the list returned by getData and notify the adapter themselves.
 */
package com.ixmerio.xfinder.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordalia.woxingtong.R;

import java.util.ArrayList;

public class RentalCopsAdapter extends BaseAdapter {
	ArrayList<RentalCopItem> data = new ArrayList<RentalCopItem>();
	LayoutInflater mInflater;
	Context context;

	public RentalCopsAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Leaves notifying the list to the caller.
	 */
	public void clear() {
		data.clear();
	}

	public ArrayList<RentalCopItem> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RentalCopItem info = data.get(position);

		// Recycled views are reused, but the three TextViews are looked up again on every call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.rentalcopitem, null);
		}

		TextView corpName = (TextView) convertView
				.findViewById(R.id.corpName);
		corpName.setText(info.corpName);

		TextView address = (TextView) convertView
				.findViewById(R.id.address);
		// The address is shown after a fixed prefix.
		address.setText("\u5730\u5740\uff1a"+ info.address);

		TextView servicePhone = (TextView) convertView
				.findViewById(R.id.servicePhone);
		servicePhone.setText(info.servicePhone);
		// Keeps the phone text from taking focus, so list focus goes to the row rather than to
		// this child view.
		servicePhone.setFocusable(false);

		return convertView;
	}
}
