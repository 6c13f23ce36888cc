/*
 * Runs a pop-up form for creating or editing an electronic fence: it collects a name, alarm phone,
 * monitored areas, start and end times, a trigger type, monitored vehicles and a note, validates
 * them, and posts an add or modify request on a NetWorkThread. Replies arrive through uiSuccess
 * and uiError, keyed by event id. The mode field decides which request the save button sends.
 * monitorAreaIds is filled by onSetMonitorArea, and the vehicles live in vehicleText: names as its
 * text and ids as its hint, both space-separated. show() prepares an empty add form;
 * show(ResultJson) parses a fence detail reply and fills the form in edit mode.
 */
package com.ixmerio.xfinder.ui.fence;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ixmerio.app.view.MyEditText;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.model.Area;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.baidu.mapapi.GeoPoint;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pop-up view whose form state is split between widgets and the fields mode, fenceId,
 * monitorAreaIds and monitorAreas, which the save paths read back.
 */
public class FenceEdit extends PopView {

	private View monitor_vehicle;
	private ProgressBar fence_pb;
	private ScrollView scroller;

	/**
	 * Set only by resetToEdit and sent by editFence, so it holds the last fence opened for
	 * editing.
	 */
	private String fenceId;

	public final static String PREFS_NAME = "fence_setting";
	public final static String SHOW_FENCE_DIRECTION = "showFenceDirection";

	private final static int MODE_ADD = 0;
	private final static int MODE_EDIT = 0x10;

	/**
	 * Set to MODE_ADD by resetToAdd and to MODE_EDIT by resetToEdit; the save button reads it to
	 * choose between saveFence and editFence.
	 */
	private int mode = MODE_ADD;

	private MyEditText fenceName;
	private EditText fenceNote;
	private MyEditText alarmPhoneNum;
	private View areaLayout;
	private TextView monitorAreaSelected;
	private View addAreaLayout;
	private TableRow startTime;
	private TableRow endTime;
	private TextView tv_startTime;
	private TextView tv_endTime;
	private View triggerType;
	private TextView tv_triggerType;
	private View triggerType_rightIcon;
	private RadioGroup radioGroupTriggers;
	private TextView vehicleText;
	/**
	 * Separator used to split vehicleText's text into names and its hint into ids, and to join
	 * them in show(ResultJson), so the two lists stay aligned position by position.
	 */
	public static final String VEHICLE_SPLT = " ";

	/**
	 * Area ids joined by ";", for example "3;7", or empty when no area is chosen; both save paths
	 * reject an empty value.
	 */
	private String monitorAreaIds = "";
	private List<Area> monitorAreas = new ArrayList<Area>();

	private void initTitle() {
		setTitle("添加栅栏");
		getLeftDefaultButton().setText(R.string.goback);
		getLeftDefaultButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnFenceList();
			}
		});
		getRightDefalutButton().setText("保存");
		getRightDefalutButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With any other mode value, a click does nothing.
				if (mode == MODE_ADD)
					saveFence();
				else if (mode == MODE_EDIT)
					editFence();
			}
		});
	}

	/**
	 * Both modes take the same steps: hide this form and reopen the fence list from the main view.
	 */
	private void returnFenceList() {
		if (mode == MODE_ADD) {
			hide();
			xfinder.getFenceListView().showFromMainView();
		} else if (mode == MODE_EDIT) {
			hide();
			xfinder.getFenceListView().showFromMainView();
		}
	}

	/**
	 * 选择区域回调
	 * 
	 * @param areas
	 */
	public void onSetMonitorArea(List<Area> areas) {
		// Keeps the given list itself, which is later passed back to the area picker. Example:
		// areas (3,"X") and (7,"Y") build "X; Y; " and "3;7;"; the trailing two and one characters
		// are cut to give "X; Y" and "3;7". An empty list shows "未选择" and leaves the ids empty.
		monitorAreas = areas;
		StringBuffer sb = new StringBuffer("");
		monitorAreaIds = "";
		for (Area a : areas) {
			sb.append(a.getAreaName()).append("; ");
			monitorAreaIds += a.getAreaId() + ";";
		}
		String text;
		if (sb.length() > 0) {
			text = sb.substring(0, sb.length() - 2);
			monitorAreaIds = monitorAreaIds.substring(0,
					monitorAreaIds.length() - 1);
		} else
			text = "未选择";
		monitorAreaSelected.setText(text);
	}

	private void initContent() {
		scroller = (ScrollView) findViewById(R.id.scroller);
		fence_pb = (ProgressBar) findViewById(R.id.fence_pb);
		fenceName = (MyEditText) findViewById(R.id.edit_fenceName);
		fenceName.setHint(R.string.input_fence_name);
		areaLayout = findViewById(R.id.layout_monitorArea);
		monitorAreaSelected = (TextView) findViewById(R.id.monitor_area_selected);
		addAreaLayout = findViewById(R.id.fence_addArea_layout);

		// 点击“监控区域”列表
		areaLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Hides the keyboard before the area picker opens and passes it the current
				// selection.
				xfinder.hideSoftKeyboard(fenceName);
				xfinder.getAreaSelect().show(monitorAreas);
			}
		});

		// 监控开始时间、结束时间
		startTime = ((TableRow) findViewById(R.id.btn_fence_startTime));
		endTime = ((TableRow) findViewById(R.id.btn_fence_endTime));
		tv_startTime = ((TextView) findViewById(R.id.tv_fence_startTime));
		tv_endTime = ((TextView) findViewById(R.id.tv_fence_endTime));

		startTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens at the current clock time, not at the time already shown; false
				// requests a 12-hour picker. The chosen time is written as padded hour and minute
				// with seconds fixed at ":00".
				int mHour = Utils.getNowHour();;
				int mMinute = Utils.getNowMin();

				TimePickerDialog tpd = new TimePickerDialog(xfinder,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								tv_startTime.setText(Utils.pad(hourOfDay)
										+ ":" + Utils.pad(minute) + ":00");
							}
						}, mHour, mMinute, false);

				tpd.show();
			}
		});

		endTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int mHour = Utils.getNowHour();;
				int mMinute = Utils.getNowMin();

				TimePickerDialog tpd = new TimePickerDialog(xfinder,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								tv_endTime.setText(Utils.pad(hourOfDay) + ":"
										+ Utils.pad(minute) + ":00");
							}
						}, mHour, mMinute, false);

				tpd.show();
			}
		});

		// 报警条件设置
		triggerType = findViewById(R.id.btn_fence_triggerType);
		tv_triggerType = (TextView) findViewById(R.id.tv_fence_triggerType);
		triggerType_rightIcon = findViewById(R.id.triggerType_rightIcon);
		radioGroupTriggers = (RadioGroup) findViewById(R.id.radioGroup_triggerType);
		// The options start collapsed. The label is seeded from the checked button, so the layout
		// must have one checked; otherwise getCheckedRadioButtonId returns -1 and no button is
		// found.
		radioGroupTriggers.setVisibility(View.GONE);

		RadioButton checkedRB = (RadioButton) findViewById(radioGroupTriggers
				.getCheckedRadioButtonId());
		tv_triggerType.setText(checkedRB.getText());

		triggerType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The row toggles the option list by its current visibility.
				if (radioGroupTriggers.getVisibility() == View.GONE)
					showTriggerType();
				else
					hideTriggerType();
			}
		});

		radioGroupTriggers
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						// Picking an option copies its text into the label and collapses the list
						// again.
						RadioButton rb = (RadioButton) findViewById(arg1);
						tv_triggerType.setText(rb.getText());
						hideTriggerType();
					}
				});

		// 输入“报警电话”、“短信手机”
		alarmPhoneNum = (MyEditText) findViewById(R.id.edit_alarm_phoneNum);
		alarmPhoneNum.setHint(R.string.input_alarm_phonenum);
		// Requests the phone keypad without changing how the text is stored.
		alarmPhoneNum.setRawInputType(InputType.TYPE_CLASS_PHONE);

		vehicleText = (TextView) findViewById(R.id.fence_vehicle);

		// 点击“监控车辆”/“选择车辆”
		monitor_vehicle = findViewById(R.id.monitor_vehicle);
		monitor_vehicle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The visible progress bar doubles as a busy flag: while it shows, clicks are
				// ignored and the row is unclickable. ResetMonitor_vehicle or clearProgressBar
				// restores it.
				if (fence_pb != null
						&& fence_pb.getVisibility() != View.VISIBLE) {
					fence_pb.setVisibility(View.VISIBLE);
					monitor_vehicle.setClickable(false);
					xfinder.getFenceVehicleListView().showFenceVehicle();
					// The placeholder text means nothing is selected, so empty arrays are passed.
					// Otherwise names come from the text and ids from the hint, split on the
					// separator. The TextView itself goes to the vehicle list through setResult.
					if (vehicleText.getText().toString()
							.equals("无监控车辆")) {
						xfinder.getFenceVehicleListView().setSelectName(
								new String[0]);
						xfinder.getFenceVehicleListView().setSelectId(
								new String[0]);
					} else {
						xfinder.getFenceVehicleListView().setSelectName(
								vehicleText.getText().toString().trim()
										.split(VEHICLE_SPLT));
						xfinder.getFenceVehicleListView().setSelectId(
								vehicleText.getHint().toString().trim()
										.split(VEHICLE_SPLT));
					}
					xfinder.getFenceVehicleListView().setResult(vehicleText);
				}
			}
		});

		// 输入“备注”
		fenceNote = (EditText) findViewById(R.id.edit_fenceNote);
	}

	/**
	 * 显示报警条件选项
	 */
	private void showTriggerType() {
		// Expands the options and switches the arrow icon to its open state.
		radioGroupTriggers.setVisibility(View.VISIBLE);
		triggerType_rightIcon.setBackgroundResource(R.drawable.normalselect);
	}

	/**
	 * 隐藏报警条件选项
	 */
	private void hideTriggerType() {
		// Collapses the options and restores the arrow icon.
		radioGroupTriggers.setVisibility(View.GONE);
		triggerType_rightIcon.setBackgroundResource(R.drawable.normal);
	}

	/**
	 * 重置为添加界面所需的设置
	 */
	private void resetToAdd() {
		mode = MODE_ADD;
		setTitle("添加栅栏");
		getLeftDefaultButton().setText(R.string.goback);
		getRightDefalutButton().setText("保存");

		// Clearing the areas through onSetMonitorArea also resets the label to "未选择" and empties
		// monitorAreaIds.
		onSetMonitorArea(new ArrayList<Area>());
		addAreaLayout.setVisibility(View.VISIBLE);

		fenceName.setText("");
		String st = Utils.formatTime(Utils.getNowHour(),
				Utils.getNowMin());
		String et;
		// The default window runs from now to three hours later, capped within the day. At 21:10,
		// 21+3 exceeds 23, so the end is "23:59:59"; at 14:20 the end is built from 17 and 20.
		if ((Utils.getNowHour() + 3) > 23) {
			et = "23:59:59";
		} else {
			et = Utils.formatTime(Utils.getNowHour() + 3,
					Utils.getNowMin());
		}
		tv_startTime.setText(st);
		tv_endTime.setText(et);
		alarmPhoneNum.setText("");
		vehicleText.setText("无监控车辆");
		vehicleText.setHint("");
		// A stored default alarm number, when present, replaces the blank set just above.
		if (!Utils.isStringEmpty(MyApplication.alarmPhoneNum)) {
			alarmPhoneNum.setText(MyApplication.alarmPhoneNum);
		}
		fenceNote.setText("");
	}

	/**
	 * 设置为编辑界面
	 * 
	 * @param fenceId
	 *            电子栅栏Id
	 * @param receiver
	 *            接收短信的电话
	 * @param fn
	 *            电子栅栏名称
	 * @param area
	 *            显示监控区域
	 * @param st
	 *            监控开始时间
	 * @param et
	 *            监控结束时间
	 * @param vl
	 *            监控车辆
	 * 
	 * @param vehicleObjIds
	 *            监控车辆对应车辆Id
	 * @param fnote
	 *            备注
	 * @param trigger
	 *            报警条件
	 */
	private void resetToEdit(String fenceId, String receiver, String fn,
			Map<String, String> area, String st, String et, String vl,
			String vehicleObjIds, String fnote, String trigger) {
		this.fenceId = fenceId;

		mode = MODE_EDIT;
		setTitle("编辑栅栏");
		getRightDefalutButton().setText("保存");

		fenceName.setText(fn);

		tv_startTime.setText(st);
		tv_endTime.setText(et);

		// Names go into the text and ids into the hint; the vehicle row and both save paths read
		// this pair back.
		vehicleText.setText(vl.trim());
		vehicleText.setHint(vehicleObjIds.trim());
		fenceNote.setText(fnote);
		alarmPhoneNum.setText(receiver);

		// 选择报警条件
		for (int i = 0; i < radioGroupTriggers.getChildCount(); i++) {
			View v = radioGroupTriggers.getChildAt(i);
			if (v instanceof RadioButton) {
				if (((RadioButton) v).getText().toString().equals(trigger)) {
					((RadioButton) v).setChecked(true);
					break;
				}
			}
		}

		// Rebuilds Area objects from the id-to-name map; with a HashMap the display order follows
		// the map, not the reply.
		List<Area> areas = new ArrayList<Area>();
		for (String s : area.keySet()) {
			Area a = new Area();
			a.setAreaId(s);
			a.setAreaName(area.get(s));
			areas.add(a);
		}
		onSetMonitorArea(areas);
	}

	public void ResetMonitor_vehicle() {
		// Re-enables the vehicle row and hides its busy indicator.
		monitor_vehicle.setClickable(true);
		fence_pb.setVisibility(View.GONE);
	}

	/**
	 * 显示编辑电子栅栏界面
	 * 
	 * @param fenceId
	 *            电子栅栏Id
	 * @param receiver
	 *            接收短信的电话
	 * @param fn
	 *            电子栅栏名称
	 * @param areas
	 *            显示监控区域
	 * @param st
	 *            监控开始时间
	 * @param et
	 *            监控结束时间
	 * @param vl
	 *            监控车辆
	 * @param vehicleObjIds
	 *            监控车辆对应车辆Id
	 * @param fnote
	 *            备注
	 * @param trigger
	 *            报警条件
	 */
	public void show(String fenceId, String receiver, String fn,
			Map<String, String> areas, String st, String et, String vl,
			String vehicleObjIds, String fnote, String trigger) {
		// Fills the form before showing it and scrolls to the top, so the form never opens
		// mid-scroll.
		resetToEdit(fenceId, receiver, fn, areas, st, et, vl, vehicleObjIds,
				fnote, trigger);
		scroller.scrollTo(0, 0);
		super.show();
	}

	/**
	 * Any missing section, a missing required key or a bad number throws. The catch reports the
	 * error, and the form is not shown.
	 */
	public void show(ResultJson rj) {
		try {
			String fenceId = "";
			String receiver = "";
			String efenceName = "";

			String timeStart = "";
			String timeEnd = "";

			String efenceNote = "";
			JSONObject basic = rj.detail.getJSONObject("basic");
			JSONObject area = rj.detail.getJSONObject("area");
			JSONObject time = rj.detail.getJSONObject("time");
			JSONObject object = rj.detail.getJSONObject("object");

			JSONArray target = object.getJSONArray("target");

			// Optional basic and time fields fall back to "" when absent or null.
			if (!basic.isNull("efenceName"))
				efenceName = basic.getString("efenceName");

			if (!basic.isNull("efenceNote"))
				efenceNote = basic.getString("efenceNote");

			if (!basic.isNull("efenceId"))
				fenceId = basic.getString("efenceId");

			if (!basic.isNull("receiverMobile"))
				receiver = basic.getString("receiverMobile");

			if (!time.isNull("timeStart"))
				timeStart = time.getString("timeStart");

			if (!time.isNull("timeEnd"))
				timeEnd = time.getString("timeEnd");

			/* 报警触发条件 */
			String triggerMode = area.getString("triggerMode");
			String[] triggerModes = MyApplication.res
					.getStringArray(R.array.trigger_types);
			int n = Integer.parseInt(triggerMode);
			if (n >= 0 && n < triggerModes.length) {
				triggerMode = triggerModes[n];
			} else {
				triggerMode = triggerModes[0];
			}

			/* 监控区域 */
			JSONArray areas = area.getJSONArray("areas");
			// Keyed by area id, so a repeated id keeps the last name.
			Map<String, String> areasMap = new HashMap<String, String>();
			for (int i = 0; i < areas.length(); i++) {
				JSONObject a = areas.getJSONObject(i);
				areasMap.put(a.getString("areaId"), a.getString("areaName"));
			}

			/* 报警目标 */
			String idName[] = new String[target.length()];
			String vehicleNames = "";
			String vehicleObjIds = "";
			for (int i = 0; i < idName.length; i++) {
				idName[i] = target.getJSONObject(i).getString("idName");
				vehicleNames += idName[i] + " ";
				vehicleObjIds += target.getJSONObject(i).getString("objId")
						+ " ";
			}

			show(fenceId, receiver, efenceName, areasMap, timeStart, timeEnd,
					vehicleNames, vehicleObjIds, efenceNote, triggerMode);
		} catch (Exception e) {
			e.printStackTrace();
			xfinder.showErrorJson();
		}
	}

	@Override
	public void show() {
		// The plain show always opens an empty add form.
		resetToAdd();
		scroller.scrollTo(0, 0);
		super.show();
	}

	/**
	 * 保存电子栅栏信息
	 */
	private void saveFence() {
		// Stops any request still running before reading the form.
		cancelThread();
		String fenceName = this.fenceName.getText().toString();
		String reciver = alarmPhoneNum.getText().toString().trim();
		String fenceNote = this.fenceNote.getText().toString();

		String[] triggerModes = MyApplication.res
				.getStringArray(R.array.trigger_types);
		// Turns the checked label back into its index string, for example the third entry becomes
		// "2", reversing show(ResultJson). A label found nowhere in the array is sent as its text.
		String trigger = ((RadioButton) findViewById(radioGroupTriggers
				.getCheckedRadioButtonId())).getText().toString();
		for (int i = 0; i < triggerModes.length; i++) {
			if (trigger.equals(triggerModes[i])) {
				trigger = i + "";
				break;
			}
		}

		String timeStart = tv_startTime.getText().toString();
		String timeEnd = tv_endTime.getText().toString();

		// An empty hint trims to "" and splits into one empty element, so the empty-hint check
		// below is what catches a missing vehicle.
		String[] objId = vehicleText.getHint().toString().trim()
				.split(VEHICLE_SPLT);

		// Checks run in order; the first failure shows its toast and nothing is sent.
		if (Utils.isStringEmpty(fenceName)) {
			Toast.makeText(xfinder, "请输入栅栏名称！", Toast.LENGTH_SHORT).show();
		} else if ("".equals(reciver)) {
			Toast.makeText(xfinder, "报警电话未输入！", Toast.LENGTH_SHORT).show();
		} else if (monitorAreaIds.length() < 1) {
			Toast.makeText(xfinder, "请选择监控区域！", Toast.LENGTH_SHORT).show();
		} else if (Utils.isStringEmpty(timeStart)) {
			Toast.makeText(xfinder, "请输入监控开始时间！", Toast.LENGTH_SHORT).show();
		} else if (Utils.isStringEmpty(timeEnd)) {
			Toast.makeText(xfinder, "请输入监控结束时间！", Toast.LENGTH_SHORT).show();
		} else if (Utils.isStringEmpty(vehicleText.getHint().toString().trim())
				|| objId.length < 1) {
			Toast.makeText(xfinder, "请选择监控车辆！", Toast.LENGTH_SHORT).show();
		} else {
			addFence(fenceName, reciver, fenceNote, monitorAreaIds, timeStart,
					timeEnd, objId, trigger);
		}
	}

	/**
	 * 修改电子栅栏信息
	 */
	private void editFence() {

		// Runs the same validation as saveFence but sends a modify request carrying fenceId.
		String fenceName = this.fenceName.getText().toString();
		String fenceNote = this.fenceNote.getText().toString();
		String timeStart = tv_startTime.getText().toString();
		String timeEnd = tv_endTime.getText().toString();
		System.out.println(vehicleText.getHint());
		String[] vehicleDeviceId = vehicleText.getHint().toString().trim()
				.split(VEHICLE_SPLT);
		String reciver = alarmPhoneNum.getText().toString().trim();

		String[] triggerModes = MyApplication.res
				.getStringArray(R.array.trigger_types);
		String trigger = ((RadioButton) findViewById(radioGroupTriggers
				.getCheckedRadioButtonId())).getText().toString();
		for (int i = 0; i < triggerModes.length; i++) {
			if (trigger.equals(triggerModes[i])) {
				trigger = i + "";
				break;
			}
		}

		if (Utils.isStringEmpty(fenceName)) {
			Toast.makeText(xfinder, "请输入栅栏名称！", Toast.LENGTH_SHORT).show();
		} else if ("".equals(reciver)) {
			Toast.makeText(xfinder, "报警电话未输入！", Toast.LENGTH_SHORT).show();
		} else if (monitorAreaIds.length() < 1) {
			Toast.makeText(xfinder, "请选择监控区域！", Toast.LENGTH_SHORT).show();
		} else if (Utils.isStringEmpty(timeStart)) {
			Toast.makeText(xfinder, "请输入监控开始时间！", Toast.LENGTH_SHORT).show();
		} else if (Utils.isStringEmpty(timeEnd)) {
			Toast.makeText(xfinder, "请输入监控结束时间！", Toast.LENGTH_SHORT).show();
		} else if (Utils.isStringEmpty(vehicleText.getHint().toString().trim())
				|| vehicleDeviceId.length < 1) {
			Toast.makeText(xfinder, "请选择监控车辆！", Toast.LENGTH_SHORT).show();
		} else {
			modifyFence(this.fenceId, reciver, fenceName, fenceNote, timeStart,
					timeEnd, vehicleDeviceId, trigger);
		}
	}

	/**
	 * 发送修改电子栅栏消息
	 */
	private void modifyFence(String fenceId, String reciver, String fenceName,
			String fenceNote, String timeStart, String timeEnd,
			String[] vehicleDeviceId, String trigger) {
		// Reads the area ids from the field, not a parameter. The reply reaches uiSuccess through
		// mHandler under EventId.fenceModify.
		xfinder.model.showProgress(xfinder.getResourceString(R.string.edit_fence));
		String param = PackagePostData.fenceModify(this.monitorAreaIds, fenceId,
				reciver, fenceName, fenceNote, timeStart, timeEnd,
				vehicleDeviceId, trigger);
		netWorkThread = new NetWorkThread(mHandler,
				EventId.fenceModify, param, true, xfinder);
		netWorkThread.start();
	}

	/**
	 * 发送添加电子栅栏消息
	 */
	private void addFence(String fenceName, String reciver, String fenceNote,
			String monitorAreaIds, String timeStart, String timeEnd,
			String[] vehicleDeviceId, String triggerMode) {
		// Shows progress and starts the add request; the reply comes back under EventId.fenceAdd.
		xfinder.model.showProgress(xfinder.getString(R.string.save_fence));
		String param = PackagePostData.fenceAdd(fenceName, reciver, fenceNote,
				monitorAreaIds, timeStart, timeEnd, vehicleDeviceId,
				triggerMode);
		netWorkThread = new NetWorkThread(mHandler,
				EventId.fenceAdd, param, true, xfinder);
		netWorkThread.start();
	}

	public FenceEdit(Context context, int layoutResID) {
		super(context, layoutResID);
		// The layout must be set before initTitle and initContent, since both look up views in it.
		setContentView(R.layout.fence_edit);
		initTitle();
		initContent();
	}

	@Override
	protected void uiSuccess(ResultJson rj) {
		super.uiSuccess(rj);
		switch (rj.eventId) {
		case EventId.fenceAdd:
			try {
				xfinder.getFenceListView().needRefresh = true;
				getLeftDefaultButton().performClick();
			} catch (Exception e) {
				e.printStackTrace();
				xfinder.showErrorJson();
			}
			break;
		case EventId.fenceModify:
			xfinder.getFenceListView().needRefresh = true;
			getLeftDefaultButton().performClick();
			break;
		case EventId.fenceDetail:
			// A fetched detail hides this form and hands the reply to the map view.
			hide();
			xfinder.dialogXFinderMapView.showFenceDetail(rj);
			break;
		case 36:
			// Reads the first object's longitude and latitude and scales them by 1E6 into integer
			// microdegrees for GeoPoint; for example 116.397 becomes 116397000. An empty list or a
			// parse failure opens the area view with no point.
			try {
				JSONArray group = rj.detail.getJSONArray("objList");
				if (group.length() > 0) {
					JSONObject temp = group.getJSONObject(0);
					int longitude = (int) (temp.getDouble("longitude") * 1E6);
					int latitude = (int) (temp.getDouble("latitude") * 1E6);

					GeoPoint gptemp = new GeoPoint(latitude, longitude);
					xfinder.dialogXFinderMapView.showAddFenceArea(gptemp, null);
				} else {
					xfinder.dialogXFinderMapView.showAddFenceArea(null, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				xfinder.showErrorJson();
				xfinder.dialogXFinderMapView.showAddFenceArea(null, null);
			}
			break;
		case 23:
			clearProgressBar();
			break;
		default:
			break;
		}
	}

	@Override
	protected void uiError(MyMessage mobj) {
		// Clears the vehicle busy state before the shared error handling; only ResultJson payloads
		// get extra handling.
		clearProgressBar();
		super.uiError(mobj);
		if (mobj.obj instanceof ResultJson) {
			ResultJson r = (ResultJson) mobj.obj;
			switch (r.eventId) {
			case 23:
				Toast.makeText(xfinder, r.resultNote, Toast.LENGTH_SHORT).show();
				break;
			case 36:
				// Opens the area view without a point even on error, as the success path does for
				// an empty list.
				xfinder.dialogXFinderMapView.showAddFenceArea(null, null);
				break;
			default:
				break;
			}
		}
	}

	private void clearProgressBar() {
		// Acts only while the bar is visible, so repeated calls have no effect.
		if (fence_pb != null && fence_pb.getVisibility() == View.VISIBLE) {
			fence_pb.setVisibility(View.GONE);
			monitor_vehicle.setClickable(true);
		}
	}

	/**
	 * Cancels the running network thread when the dialog it is attached to is cancelled.
	 */
	OnCancelListener listener = new OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			cancelThread();
		}
	};

	public void getFenceDetail(String fenceId) {
		// Starts the detail request; on success uiSuccess hides this form and sends the reply to
		// the map view.
		xfinder.model.showProgress(xfinder.getString(R.string.get_fence_detail));
		String param = PackagePostData.fenceDetail(fenceId);
		netWorkThread = new NetWorkThread(mHandler,
				EventId.fenceDetail, param, true, xfinder);
		netWorkThread.start();
	}
}
