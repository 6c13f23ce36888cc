/*
 * Adapts a list of AppsItem to rows that show a name and an icon. Callers fill the list through
 * getData and empty it with clear, and neither notifies.
 */
package com.ixmerio.xfinder.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordalia.woxingtong.R;

import java.util.ArrayList;

/**
 * 第三方应用列表。已安装的应用显示自己的图标，未安装的显示默认图标。
 */
public class AppsAdapter extends BaseAdapter {
	/**
	 * Returned as is by getData; edits to it show only after notifyDataSetChanged.
	 */
	ArrayList<AppsItem> data = new ArrayList<AppsItem>();
	LayoutInflater mInflater;

	public AppsAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void clear() {
		data.clear();
	}

	public ArrayList<AppsItem> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public AppsItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.apps_row, null);
		}
		AppsItem item = data.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.appname);
		ImageView icon = (ImageView) convertView.findViewById(R.id.appres);
		// Every field of a reused row is set again, so no text or icon stays from an earlier item.
		name.setText(item.isInstall ? item.appName : item.appName + "（未安装）");
		// A missing drawable falls back to the icon resource.
		if (item.draw != null) {
			icon.setImageDrawable(item.draw);
		} else {
			icon.setImageResource(R.drawable.icon);
		}
		return convertView;
	}
}
