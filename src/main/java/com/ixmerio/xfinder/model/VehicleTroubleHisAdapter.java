/*
 * Binds a list of vehicle trouble records to list rows, one row per record, in the order they sit
 * in the backing list. Callers fill or empty that list through getData and clear. The holder keeps
 * each row's four text views, so a recycled row is refilled without looking them up again. Odd
 * rows get a tinted background to stripe the list.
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

public class VehicleTroubleHisAdapter extends BaseAdapter {
	LayoutInflater inflater;
	/**
	 * Handed out by getData so callers can add records directly; getCount and getView read it on
	 * every call.
	 */
	private ArrayList<VehicleTroubleInfo> data = new ArrayList<VehicleTroubleInfo>();

	public VehicleTroubleHisAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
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
	public Object getItem(int index) {
		return data.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View subView, ViewGroup arg2) {
		// Only a freshly inflated row builds a holder; a recycled row already carries one in its
		// tag.
		if (subView == null) {
			subView = inflater.inflate(R.layout.vehicletroublehisitem,
					null);
			Viewhold holder = new Viewhold();
			holder.tx_code = (TextView) subView.findViewById(R.id.troublecode);
			holder.tx_reporttime = (TextView) subView.findViewById(R.id.troubletime1);
			holder.tx_DisappearTime = (TextView) subView.findViewById(R.id.troubletime2);
			holder.tx_msg = (TextView) subView.findViewById(R.id.troublemsg);
			subView.setTag(holder);
		}
		Viewhold holder = (Viewhold) subView.getTag();
		VehicleTroubleInfo item = data.get(index);
		holder.tx_code.setText(item.tcCode);
		holder.tx_reporttime.setText(item.tcReportTime);
		holder.tx_DisappearTime.setText(item.tcDisappearTime);
		holder.tx_msg.setText(item.tcMsg);
		// Even positions stay transparent and odd ones get a translucent tint, so rows 0, 2 and 4
		// are plain while 1 and 3 are tinted. Both branches set a colour, so a recycled row never
		// keeps its old one.
		if (index % 2 == 0) {
			subView.setBackgroundColor(Color.TRANSPARENT);
		} else {
			subView.setBackgroundColor(Color.argb(0x32, 0xdb, 0xfb, 0x83));
		}
		return subView;
	}

	public class Viewhold {
		TextView tx_code,tx_reporttime,tx_DisappearTime,tx_msg;

	}
}
