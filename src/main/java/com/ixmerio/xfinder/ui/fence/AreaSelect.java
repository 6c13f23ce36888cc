/*
 * Lets the user choose monitored areas for a fence. It loads the area list from the server, lists
 * areas of type 1 or 2 with a check box each, and hands the ticked ones to the fence detail view
 * when the back button is pressed. show(List) records the areas already chosen, then show clears
 * the list and the ticks and sends the list request. uiSuccess parses the reply and pre-ticks
 * areas whose ids match the recorded ones. Tapping an area shows it on the map, long-pressing
 * offers deletion, and the right button starts adding a new area.
 */
package com.ixmerio.xfinder.ui.fence;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.IAlertDialog;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.model.Area;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaSelect extends PopView {

	private IAlertDialog deleteDiolog;
	/**
	 * Set by a long press and read both when the delete request is sent and when its reply
	 * arrives, so the position must still match monitorAreas at that time.
	 */
	private String deletedAreaId;
	private int deletedPosition;
	private ArrayList<Area> monitorAreas = new ArrayList<Area>();
	// 传递过来的之前就已经勾选监控的区域集合
	private List<Area> orignalArea = new ArrayList<Area>();
	private Button mBtnLeft;
	private Button mBtnRight;
	private ListView mAreaListView;
	private AreaListAdapter mAdapter;

	/**
	 * Tick state keyed by the Area instances in monitorAreas; an area with no entry counts as
	 * unticked.
	 */
	private Map<Area, Boolean> checkedMap = new HashMap<Area, Boolean>();

	// 保存标签的名字
	public static final String PREFS_NAME = "fence_setting";
	/**
	 * Key under PREFS_NAME that stores whether the fence operation hint is still to be shown.
	 */
	public static final String SHOW_FENCE_DIRECTION = "showFenceDirection";

	public AreaSelect(Context context, int type) {
		super(context, type);
		setContentView(R.layout.area_select);
		setTitle("监控区域");

		mBtnLeft = getLeftDefaultButton();
		mBtnRight = getRightDefalutButton();
		mBtnLeft.setText(R.string.goback);
		mBtnRight.setText("新建区域");

		mBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				// Only ticked entries are collected. If none is ticked, even after the user has
				// cleared every box, the originally passed areas are handed back unchanged.
				ArrayList<Area> areas = new ArrayList<Area>();
				for (Area a : checkedMap.keySet()) {
					if (checkedMap.get(a))
						areas.add(a);
				}
				if (areas.size() < 1)
					xfinder.getFenceDetailView().onSetMonitorArea(orignalArea);
				else
					xfinder.getFenceDetailView().onSetMonitorArea(areas);
				//取消激活状态，不做监控显示
				monitorAreas.clear();
				mAdapter.notifyDataSetChanged();
			}
		});

		mBtnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				xfinder.dialogXFinderMapView.showAddFenceArea(null, null);
				// The hint toast appears only while showFenceDirection is true; the flag is then
				// cleared in memory and committed as false under SHOW_FENCE_DIRECTION.
				if (MyApplication.showFenceDirection) {
					Toast.makeText(getContext(), xfinder.getResourceString(R.string.fence_operate_direction), Toast.LENGTH_LONG).show();
					// 保存设置
					SharedPreferences setting = getContext().getSharedPreferences(
							PREFS_NAME, 0);
					setting.edit().putBoolean(SHOW_FENCE_DIRECTION, false).commit();
					MyApplication.showFenceDirection = false;
				}
			}
		});

		mAreaListView = (ListView) findViewById(R.id.lv_areas);
		mAdapter = new AreaListAdapter();
		mAreaListView.setAdapter(mAdapter);

		mAreaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Area a = (Area) parent.getAdapter().getItem(position);
				xfinder.dialogXFinderMapView.showMonitorArea(a);
			}
		});

		mAreaListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				Area a = (Area) parent.getAdapter().getItem(position);
				deletedAreaId = a.getAreaId();
				deletedPosition = position;
				showDelete();
				// Returning true consumes the long press, so the short-click handler does not also
				// run.
				return true;
			}
		});

	}

	public void showDelete() {
		// The dialog is built once and reused. Its OK handler reads deletedAreaId at click time,
		// so it deletes the area from the most recent long press.
		if (deleteDiolog == null) {
			deleteDiolog = new IAlertDialog(xfinder,
					xfinder.getString(R.string.remind),
					xfinder.getString(R.string.deleteAreaContent),
					xfinder.getString(R.string.btn_ok), null,
					xfinder.getString(R.string.btn_cancel));
			deleteDiolog.setCancelable(true);
			deleteDiolog.setOkListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteDiolog.dismiss();
					getDeleteArea();
				}
			});
		}
		deleteDiolog.show();
	}

	@Override
	public void show() {
		super.show();
		// Both the list and the ticks are cleared before the request, so the only ticks afterwards
		// are orignalArea matches found in the new reply.
		monitorAreas.clear();
		checkedMap.clear();
		getAreaList();
	}

	// 标记监控区域
	public void show(List<Area> areas) {
		// The caller's list itself is kept; plain show() reuses the list set last, which starts
		// empty.
		orignalArea = areas;
		show();
	}

	private void getDeleteArea() {
		String param = PackagePostData.deleteArea(deletedAreaId);
		netWorkThread = new NetWorkThread(mHandler, EventId.getDeleteArea,
				param, true, xfinder);
		xfinder.model.showProgress("正在删除监控区域");
		netWorkThread.start();
	}

	private void getAreaList() {
		String param = PackagePostData.areaList();
		netWorkThread = new NetWorkThread(mHandler, EventId.getAreaList, param,
				true, xfinder);
		xfinder.model.showProgress("获取监控区域列表");
		netWorkThread.start();
	}

	@Override
	protected void uiSuccess(ResultJson rj) {
		super.uiSuccess(rj);
		switch (rj.eventId) {
		case EventId.getAreaList:
			try {
				// lat and lng of every point are read with getString, so a point that lacks either
				// key throws and ends parsing.
				JSONArray list = rj.detail.getJSONArray("areaList");
				monitorAreas.clear();
				Area area;
				JSONObject item;
				for (int i = 0; i < list.length(); i++) {
					item = list.getJSONObject(i);
					area = new Area();
					area.setAreaId(item.getString("areaId"));
					area.setAreaName(item.getString("areaName"));

					// The optional numeric fields are parsed only when their string form is
					// non-empty. A missing key is read as empty and the field is left unset.
					if(!Utils.isStringEmpty(item.optString("areaType")))
					area.setAreaType(item.getInt("areaType"));
					
					if(!Utils.isStringEmpty(item.optString("radius")))
					area.setRadius(item.getDouble("radius"));
					
					// isNull is true both for a missing key and for a JSON null, so zoomLevel is
					// read only when it is present and non-empty.
					if (!item.isNull("zoomLevel") && !Utils.isStringEmpty(item.getString("zoomLevel")))
						area.setZoomLevel(item.getInt("zoomLevel"));

					if (!item.isNull("startPoint")) {
						JSONObject sp = item.getJSONObject("startPoint");
						Area.Point startPoint = new Area.Point();
						if(!Utils.isStringEmpty(sp.getString("lat")))
						startPoint.setLat(sp.getDouble("lat"));
						if(!Utils.isStringEmpty(sp.getString("lng")))
						startPoint.setLng(sp.getDouble("lng"));
						area.setStartPoint(startPoint);
					}

					if (!item.isNull("endPoint")) {
						JSONObject ep = item.getJSONObject("endPoint");
						Area.Point endPoint = new Area.Point();
						if(!Utils.isStringEmpty(ep.getString("lat")))
						endPoint.setLat(ep.getDouble("lat"));
						if(!Utils.isStringEmpty(ep.getString("lng")))
						endPoint.setLng(ep.getDouble("lng"));
						area.setEndPoint(endPoint);
					}

					if (!item.isNull("points")) {
						JSONArray ps = item.getJSONArray("points");
						Area.Point[] points = new Area.Point[ps.length()];
						JSONObject p;
						Area.Point point;
						for (int j = 0; j < ps.length(); j++) {
							p = ps.getJSONObject(j);
							point = new Area.Point();
							if(!Utils.isStringEmpty(p.getString("lat")))
							point.setLat(p.getDouble("lat"));
							if(!Utils.isStringEmpty(p.getString("lng")))
							point.setLng(p.getDouble("lng"));
							points[j] = point;
						}
						area.setPoints(points);
					}

					// Areas of any other type are parsed and then dropped. Each orignalArea entry
					// with the same id ticks the new Area instance, because the earlier instances
					// are no longer keys in checkedMap.
					if (area.getAreaType() == 1 || area.getAreaType() == 2) {
						monitorAreas.add(area);
						for (Area a : orignalArea) {
							if (a.getAreaId().equals(area.getAreaId()))
								checkedMap.put(area, true);
						}
					}
				}
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				mAdapter.notifyDataSetChanged();
			}
			break;
		case EventId.getDeleteArea:
			// remove(int) returns the removed Area, which is then used to drop its tick; this
			// relies on monitorAreas being unchanged since the long press.
			checkedMap.remove(monitorAreas.remove(deletedPosition));
			mAdapter.notifyDataSetChanged();
			Toast.makeText(xfinder, xfinder.getString(R.string.deleteAreaSuccess),
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	private class AreaListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return monitorAreas.size();
		}

		@Override
		public Object getItem(int position) {
			return monitorAreas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(xfinder).inflate(R.layout.area_item,
						null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.tv_area_name);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_area);
				holder.type = (ImageView) convertView.findViewById(R.id.iv_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Area area = (Area) monitorAreas.get(position);
			holder.name.setText(area.getAreaName());

			// 保证被复用的checkbox不跟着变
			holder.checkBox.setOnCheckedChangeListener(null);
			// containsKey is checked first because get returns null for an area that was never
			// ticked, and unboxing that null would throw.
			if (checkedMap.containsKey(area) && checkedMap.get(area)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			// The new listener captures this row's area, so a tick is stored for the area now
			// shown, not for the one the recycled row held before.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					checkedMap.put(area, isChecked);
				}
			});

			// The icon is chosen by area type; only types 1 and 2 reach the list.
			if (area.getAreaType() == 1)
				holder.type.setImageResource(R.drawable.area_type_rect);
			else if (area.getAreaType() == 2)
				holder.type.setImageResource(R.drawable.area_type_circle);
			return convertView;
		}
	}

	private class ViewHolder {
		TextView name;
		CheckBox checkBox;
		ImageView type;
	}
}
