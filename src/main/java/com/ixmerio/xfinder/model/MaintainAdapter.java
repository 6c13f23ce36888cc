/*
 * Backs a list of maintenance records with two row layouts: records whose type is 1 use the
 * history layout (vehicle, shop, maintenance time and mileage), and every other type uses the
 * pending layout (vehicle, shop, current mileage, overdue days and overdue mileage).
 * getItemViewType maps each record to the same two view types that getView branches on, so the
 * list only hands back a convertView whose tag holds the holder class that branch expects. Only
 * clear notifies the list; after addItem the caller must call notifyDataSetChanged. Rows alternate
 * between transparent and a translucent tint by position.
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

public class MaintainAdapter extends BaseAdapter {
    /**
     * The type given at construction decides which layout getView uses; fields set only by the
     * other constructor stay null.
     */
    public static class MaintainInfo {
        public int type; // 已保养(1)，其他为将保养
        public String vehicleNo;
        public String maintain4s;
        public String maintainTime;
        public String maintainMileage;
        public String currentMileage; // 当前里程
        public String overDays; // 超期天数
        public String overMileage; // 超期里程数

        /* 已保养的构造	 */
        public MaintainInfo(int type, String num, String maintain4s, 
                String maintainTime, String maintainMileage) {
            this.type = type;
            this.vehicleNo = num;
            this.maintain4s = maintain4s;
            this.maintainTime = maintainTime;
            this.maintainMileage = maintainMileage;
        }

        /* 将保养的构造	 */
        public MaintainInfo(int type, String num, String maintain4s,
                String currentMileage, String overDays, String overMileage) {
            this.type = type;
            this.vehicleNo = num;
            this.maintain4s = maintain4s;
            this.currentMileage = currentMileage;
            this.overDays = overDays;
            this.overMileage = overMileage;
        }

        /**
         * Leaves out maintainTime and maintainMileage, so a history record prints only its vehicle
         * and shop plus null values.
         */
        public String toString() {
            return "vehicleNo: " + vehicleNo + " maintain4s: " + maintain4s
                    + " currentMileage: " + currentMileage + " overDays: "
                    + overDays + " overMileage: " + overMileage;
        }
    }

    private LayoutInflater mInflater;
    /**
     * Rows in display order; the positions the list passes in index straight into this list.
     */
    private ArrayList<MaintainInfo> data = new ArrayList<MaintainInfo>();

    public MaintainAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Does not notify the list, so a batch of adds needs one notifyDataSetChanged afterwards
     * before it shows.
     */
    public void addItem(MaintainInfo info) {
        data.add(info);
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow a record across clear or reordering.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of branches in getView, and getItemViewType must return values
        // from 0 to 1 only.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 maps to view type 0; any other type, for example 0 or 2, maps to view type 1.
        return data.get(position).type == 1 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MaintainInfo info = data.get(position);

        if (info.type == 1) { // 已保养
            // The holder is stored as the view's tag, so recycled rows skip the findViewById
            // lookups.
            HisViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.maintain_history_item, null);

                holder = new HisViewHolder();
                holder.mVehicleNo = (TextView)convertView.findViewById(R.id.tv_vehicle_no);
                holder.mMaintain4s = (TextView)convertView.findViewById(R.id.tv_maintain_4s);
                holder.mMaintainMileage = (TextView)convertView.findViewById(R.id.tv_maintain_mileage);
                holder.mMaintainTime = (TextView)convertView.findViewById(R.id.tv_maintain_time);
                convertView.setTag(holder);
            } else {
                holder = (HisViewHolder)convertView.getTag();
            }

            holder.mMaintain4s.setText(info.maintain4s);
            // The fixed suffix is appended to the raw string, so a null field shows as the text
            // null followed by the suffix.
            holder.mMaintainMileage.setText(info.maintainMileage + "\u516c\u91cc");
            holder.mMaintainTime.setText(info.maintainTime);
            holder.mVehicleNo.setText(info.vehicleNo);
        } else { // 将保养
            NowViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.maintain_now_item, null);

                holder = new NowViewHolder();
                holder.mVehicleNo = (TextView)convertView.findViewById(R.id.tv_vehicle_no);
                holder.mCurMile = (TextView)convertView.findViewById(R.id.tv_cur_mileage);
                holder.mMaintainDays = (TextView)convertView.findViewById(R.id.tv_remaind_maintain_days);
                holder.mMaintainMile = (TextView)convertView.findViewById(R.id.tv_remaind_maintain_miles);
                holder.mMaintain4s = (TextView)convertView.findViewById(R.id.tv_maintain_4s);
                convertView.setTag(holder);
            } else {
                holder = (NowViewHolder)convertView.getTag();
            }

            holder.mMaintain4s.setText(info.maintain4s);
            holder.mCurMile.setText(info.currentMileage + "\u516c\u91cc");
            holder.mMaintainDays.setText(info.overDays + "\u5929");
            holder.mMaintainMile.setText(info.overMileage + "\u516c\u91cc");
            holder.mVehicleNo.setText(info.vehicleNo);
        }

        // Even positions are set to colour 0 (fully transparent); odd positions get alpha 0x32,
        // which is 50 of 255, about 20% opacity. Both branches set a colour, so a recycled view
        // never keeps the previous row's background.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(0);
        } else {
            convertView.setBackgroundColor(Color.argb(0x32, 0xdb, 0xfb, 0x83));
        }
        return convertView;
    }

    /**
     * Hold the TextViews of each layout, so they are looked up only once per inflated view.
     */
    public class NowViewHolder {
        TextView mVehicleNo;
        TextView mMaintain4s;
        TextView mCurMile;
        TextView mMaintainDays; // 超期天数
        TextView mMaintainMile; // 超期里程数
    }

    public class HisViewHolder {
        TextView mVehicleNo;
        TextView mMaintain4s;
        TextView mMaintainTime;
        TextView mMaintainMileage;
    }
}
