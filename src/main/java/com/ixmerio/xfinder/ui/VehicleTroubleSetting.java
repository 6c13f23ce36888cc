/*
 * A pop-up for switching three alarm types on or off for each vehicle. show loads the vehicle list
 * into the adapter. save compares each row's checkboxes with the stored values, queues every
 * difference in pending, and calls sendNext to submit the first queued change. Each
 * alertVehicleSet reply removes that change, writes the new value into its row and submits the
 * next one, so changes go out one at a time in queue order. An error on a set request empties the
 * queue and ends the chain, and reloading the list also clears it.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.ixmerio.app.view.MyFootView;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.model.AlertVehicleListAdapter;
import com.ixmerio.xfinder.model.AlertVehicleListRow;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆报警设置：列出各车辆的停车、低电压、侧翻报警开关(事件26)，保存时逐项提交改动(事件27)。
 */
public class VehicleTroubleSetting extends PopView implements View.OnClickListener {

	// 报警类型：1停车报警 2低电压报警 3侧翻报警
	public static final int ALARM_PARK = 1;
	/**
	 * These type codes are sent to the server and also pick which row field is updated when a set
	 * request succeeds.
	 */
	public static final int ALARM_VOLTAGE = 2;
	public static final int ALARM_ROLLOVER = 3;

	Button btnLeft;
	Button btnRight;
	ListView listView;
	MyFootView footView;
	AlertVehicleListAdapter adapter;
	/** 待提交的改动：{行号, 报警类型, 值} */
	LinkedList<int[]> pending = new LinkedList<int[]>();

	public VehicleTroubleSetting(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.vehicletrouble_setting);
		setTitle(xfinder.getResourceString(R.string.alarm_set));
		btnLeft = getLeftDefaultButton();
		btnLeft.setText(R.string.goback);
		btnLeft.setOnClickListener(this);
		btnRight = getRightDefalutButton();
		btnRight.setText(R.string.btn_save);
		btnRight.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.alertVehicleList);
		footView = new MyFootView(context);
		footView.getRefreshButton().setOnClickListener(this);
		listView.addFooterView(footView, null, false);
		adapter = new AlertVehicleListAdapter(context);
		listView.setAdapter(adapter);
	}

	@Override
	public void show() {
		super.show();
		getAlertVehicleList();
	}

	private void getAlertVehicleList() {
		cancelThread();
		pending.clear();
		adapter.clear();
		adapter.notifyDataSetChanged();
		// Save stays disabled until a non-empty list has loaded.
		btnRight.setEnabled(false);
		footView.showGetingProgress();
		String param = PackagePostData.getAlertVehicleList(MyApplication.Login_Name);
		netWorkThread = new NetWorkThread(mHandler, EventId.alertVehicleList, param, false, xfinder);
		netWorkThread.start();
	}

	/**
	 * 对比每行复选框与原值，把改动排队后逐项提交。
	 */
	private void save() {
		pending.clear();
		for (int i = 0; i < adapter.getCount(); i++) {
			AlertVehicleListRow row = (AlertVehicleListRow) adapter.getItem(i);
			// Save reads the checkbox states from a freshly built row view, not the one on screen,
			// so it relies on getView reproducing each row's current checked state.
			View v = adapter.getView(i, null, listView);
			addChange(i, ALARM_PARK, row.parkAlarm, (CheckBox) v.findViewById(R.id.parkAlarm));
			addChange(i, ALARM_VOLTAGE, row.voltageAlarm, (CheckBox) v.findViewById(R.id.voltageAlarm));
			addChange(i, ALARM_ROLLOVER, row.rolloverAlarm, (CheckBox) v.findViewById(R.id.rolloverAlarm));
		}
		if (pending.isEmpty()) {
			Toast.makeText(xfinder, "设置没有改动", Toast.LENGTH_SHORT).show();
		} else {
			xfinder.model.showProgress(xfinder.getResourceString(R.string.set_alarm_switch));
			sendNext();
		}
	}

	private void addChange(int position, int type, int oldValue, CheckBox cb) {
		int value = cb.isChecked() ? 1 : 0;
		// Example: a stored parkAlarm of 1 with the box unchecked queues {i, 1, 0}, while a stored
		// 0 with the box unchecked queues nothing. Any stored value other than 1 counts as off.
		if ((oldValue == 1) != cb.isChecked()) {
			pending.add(new int[] { position, type, value });
		}
	}

	private void sendNext() {
		// The head is read but not removed; the change leaves the queue only when its reply
		// succeeds.
		int[] change = pending.getFirst();
		AlertVehicleListRow row = (AlertVehicleListRow) adapter.getItem(change[0]);
		// An empty alarm phone number is sent as null rather than as a one-item array.
		String[] telNo = Utils.isStringEmpty(MyApplication.alarmPhoneNum) ? null : new String[] { MyApplication.alarmPhoneNum };
		String param = PackagePostData.alertVehicleSet(row.deceiveId, change[1], change[2], telNo);
		netWorkThread = new NetWorkThread(mHandler, EventId.alertVehicleSet, param, true, xfinder);
		netWorkThread.start();
	}

	@Override
	protected void uiSuccess(ResultJson rj) {
		super.uiSuccess(rj);
		switch (rj.eventId) {
		case EventId.alertVehicleList:
			try {
				JSONArray list = rj.detail.getJSONArray("vehicleList");
				for (int i = 0; i < list.length(); i++) {
					JSONObject o = list.getJSONObject(i);
					// Rows are keyed by their index in the reply, and save and sendNext use that
					// index as the adapter position.
					adapter.getDataMap().put(i, new AlertVehicleListRow(o.getString("deviceId"), o.getString("lpno"),
							o.getInt("parkAlarm"), o.getInt("voltageAlarm"), o.getInt("rolloverAlarm")));
				}
				adapter.notifyDataSetChanged();
				btnRight.setEnabled(adapter.getCount() > 0);
				footView.showGetOverText(adapter.getCount() > 0 ? xfinder.getResourceString(R.string.getalldata)
						: xfinder.getResourceString(R.string.nonevehicle));
			} catch (JSONException e) {
				e.printStackTrace();
				footView.showRefreshButton("服务器返回报文无法解析！");
			}
			break;
		case EventId.alertVehicleSet:
			// The reply is matched to the head of the queue, which holds only because a single set
			// request is outstanding at a time.
			int[] change = pending.removeFirst();
			AlertVehicleListRow row = (AlertVehicleListRow) adapter.getItem(change[0]);
			if (change[1] == ALARM_PARK) {
				row.parkAlarm = change[2];
			} else if (change[1] == ALARM_VOLTAGE) {
				row.voltageAlarm = change[2];
			} else {
				row.rolloverAlarm = change[2];
			}
			// When the last change succeeds, the progress dialog closes and a success message is
			// shown.
			if (pending.isEmpty()) {
				xfinder.model.closeProgress();
				Toast.makeText(xfinder, xfinder.getResourceString(R.string.savesucess), Toast.LENGTH_SHORT).show();
			} else {
				sendNext();
			}
			break;
		}
	}

	@Override
	protected void uiError(MyMessage mobj) {
		String note = "连接失败";
		if (mobj.obj instanceof ResultJson) {
			note = ((ResultJson) mobj.obj).resultNote;
		} else if (mobj.obj instanceof String) {
			note = (String) mobj.obj;
		}
		if (mobj.EventId == EventId.alertVehicleList) {
			// For the list request, code 11 shows a final note and other errors show a retry
			// button. For a set request the queue is dropped, so a later save starts fresh.
			if (mobj.obj instanceof ResultJson && ((ResultJson) mobj.obj).result == 11) {
				footView.showGetOverText(note);
			} else {
				footView.showRefreshButton(note);
			}
		} else if (mobj.EventId == EventId.alertVehicleSet) {
			pending.clear();
			Toast.makeText(xfinder, note, Toast.LENGTH_SHORT).show();
		}
		super.uiError(mobj);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btnLeft)) {
			hide();
		} else if (v.equals(btnRight)) {
			save();
		} else if (v.equals(footView.getRefreshButton())) {
			getAlertVehicleList();
		}
	}
}
