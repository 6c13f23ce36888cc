/*
 * Shows maintenance status for one vehicle in a pop-up view: its plate and name, current mileage,
 * days and miles left until service, and the service vendor. The first show overload lets the user
 * pick a vehicle through PopMenu, whose Refreshable callback either shows a message or fetches
 * data. The second overload fetches straight away for a given vehicle. getMaintain cancels the
 * running request, resets the fields to the unknown text, shows progress and starts a
 * NetWorkThread, whose reply reaches uiSuccess or uiError through mHandler. globalVehicleId and
 * globalLpno hold the current vehicle for the history button.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.IAlertDialog;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class Maintain extends PopView implements View.OnClickListener {
	public boolean isFromMsg = false;
	public boolean isPersonSetting = false;
	int pages, pageNo;
	boolean getNext = true;
	private PopMenu popMenu;
	private TextView mVehicleNo, mCurMile, mMaintainDays, mMaintainMile, mMaintain4s;
	Drawable img_on, img_off;
	private Button mBtnLeft;
	private Button btnRight;

	private String globalVehicleId;
	private String globalLpno;

	/**
	 * Dismissed when a finishMaintain reply succeeds, if it has been set.
	 */
	IAlertDialog finishMaintainDialog;

	public Maintain(Context context, int textViewId) {
		super(context, textViewId);

		setContentView(R.layout.maintain);
		popMenu = new PopMenu(xfinder, getTextView());
		mBtnLeft = this.getLeftDefaultButton();
		mBtnLeft.setText(R.string.btn_left_default);
		mBtnLeft.setOnClickListener(this);

		btnRight = this.getRightDefalutButton();
		btnRight.setText("历史信息");
		// Stays disabled until getMaintain runs, so history can only be opened once a vehicle has
		// been requested.
		btnRight.setEnabled(false);
		btnRight.setOnClickListener(this);

		setTitle("");
		mVehicleNo = (TextView) findViewById(R.id.tv_vehicle_no);
		mCurMile = (TextView) findViewById(R.id.tv_cur_mileage);
		mMaintainDays = (TextView) findViewById(R.id.tv_remaind_maintain_days);
		mMaintainMile = (TextView) findViewById(R.id.tv_remaind_maintain_miles);
		mMaintain4s = (TextView) findViewById(R.id.tv_maintain_4s);
	}

	private void clearData() {
		mVehicleNo.setText(R.string.unknow2);
		mCurMile.setText(R.string.unknow2);
		mMaintainDays.setText(R.string.unknow2);
		mMaintainMile.setText(R.string.unknow2);
		mMaintain4s.setText(R.string.unknow2);
	}

	private void getMaintain(String vehicleId, String vehicleNo) {
		btnRight.setEnabled(true);

		// The earlier request is cancelled before the new one starts, so switching vehicles does
		// not leave two fetches running.
		cancelThread();
		clearData();
		xfinder.model.showProgress("正在获取数据...");
		String postdata = PackagePostData.getMaintainInfo(MyApplication.USER_ID, vehicleId);
		netWorkThread = new NetWorkThread(mHandler, EventId.indVecMStatusList, postdata, false, xfinder);
		netWorkThread.start();
	}

	public void show(final String vehicleId, final String vehicleNo) {
		setTitle(vehicleNo);
		isFromMsg = false;
		globalVehicleId = vehicleId;
		globalLpno = vehicleNo;
		clearData();
		// The callback runs when a vehicle is picked in the menu.
		popMenu.showPopMenu(vehicleId, vehicleNo, new Refreshable() {

			@Override
			public void doRetrieve(String vehicleIdTemp, String vehicleNoTemp) {
				// An empty id means no usable vehicle. vehicleNoTemp then carries a message: it is
				// shown as a toast, and the title falls back to the generic heading. "".equals
				// also handles a null id.
				if ("".equals(vehicleIdTemp)) {
					setTitle("保养信息");
					clearData();
					Toast.makeText(xfinder, vehicleNoTemp, Toast.LENGTH_SHORT).show();
				} else {
					setTitle(vehicleNoTemp);
					globalVehicleId = vehicleIdTemp;
					globalLpno = vehicleNoTemp;
					getMaintain(globalVehicleId, globalLpno);
				}
			}
		});
		super.show();
	}

	/**
	 * Unlike the other overload, the plate comes before the id here. This overload skips the menu
	 * and fetches at once, and in Message state the left button becomes "go back".
	 */
	public void show(boolean isFromMsg, boolean isPersonSetting, String vehicleNo, String vehicleId) {
		this.isFromMsg = isFromMsg;
		this.isPersonSetting = isPersonSetting;
		globalVehicleId = vehicleId;
		globalLpno = vehicleNo;
		setTitle(globalLpno);
		clearData();
		getMaintain(globalVehicleId, globalLpno);
		super.show();
		if (xfinder.model.nowState == XFinder.Model.Message) {
			mBtnLeft.setText(R.string.goback);
		}
	}

	/**
	 * In Message state the left button hides only this view; in any other state it hides the whole
	 * pop view through xfinder.
	 */
	@Override
	public void onClick(View v) {

		if (v.equals(mBtnLeft)) {
			if (xfinder.model.nowState != XFinder.Model.Message) {
				xfinder.hidePopView();
			} else {
				hide();
			}
		} else if (v.equals(btnRight)) {
			xfinder.getHisMaintain().show(globalVehicleId);
		}
	}

	/**
	 * Progress is dismissed before parsing, so it closes even if a key is missing. An empty idName
	 * shows only lpno; otherwise it shows "lpno/idName". Only the first vehicleList entry is used.
	 * With an empty list, or if parsing throws, the remaining fields keep the unknown text set by
	 * clearData.
	 */
	private void showMaintain(ResultJson rj) {
		xfinder.progressDialog.dismiss();
		try {
			JSONArray vehicleList = rj.detail.getJSONArray("vehicleList");
			if (Utils.isStringEmpty(rj.detail.getString("idName"))) {
				mVehicleNo.setText(rj.detail.getString("lpno"));
			} else {
				mVehicleNo.setText(rj.detail.getString("lpno") + "/" + rj.detail.getString("idName"));
			}
			mCurMile.setText(rj.detail.getString("currentMiles") + "公里");
			if (vehicleList.length() > 0) {
				JSONObject firstobj = vehicleList.getJSONObject(0);
				mMaintainDays.setText(firstobj.getString("maintainDaysLeft") + "天");
				mMaintainMile.setText(firstobj.getString("maintainMilesLeft") + "公里");
				mMaintain4s.setText(firstobj.getString("vendorName"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void uiSuccess(ResultJson rj) {
		super.uiSuccess(rj);
		switch (rj.eventId) {

		case EventId.indVecMStatusList:
			showMaintain(rj);
			break;

		case EventId.finishMaintain:
			if (finishMaintainDialog != null) {
				finishMaintainDialog.dismiss();
			}
			Toast.makeText(xfinder, "设置成功", Toast.LENGTH_SHORT).show();
			break;

		default:

			break;
		}
	}

	/**
	 * The error text is taken from resultNote for a ResultJson and from the object itself for a
	 * String. For a failed vehicle-list fetch the title falls back to the generic heading and the
	 * title view stops responding to clicks.
	 */
	@Override
	protected void uiError(MyMessage message) {
		super.uiError(message);
		xfinder.progressDialog.dismiss();
		String err = "";
		if (message.EventId == EventId.indVecMStatusList) {
			if (message.obj instanceof ResultJson) {
				ResultJson resultJson = (ResultJson) message.obj;
				err = resultJson.resultNote;
			} else if (message.obj instanceof String) {
				err = (String) message.obj;
			}
		} else if (message.EventId == EventId.finishMaintain) {
			if (message.obj instanceof ResultJson) {
				ResultJson resultJson = (ResultJson) message.obj;
				err = resultJson.resultNote;
			} else if (message.obj instanceof String) {
				err = (String) message.obj;
			}
			Toast.makeText(xfinder, err, Toast.LENGTH_SHORT).show();
		} else if (message.EventId == EventId.getMySimpVehicleList) {
			if (message.obj instanceof ResultJson) {
				ResultJson resultJson = (ResultJson) message.obj;
				err = resultJson.resultNote;
			} else if (message.obj instanceof String) {
				err = (String) message.obj;
			}
			Toast.makeText(xfinder, err, Toast.LENGTH_SHORT).show();
			getTextView().setClickable(false);
			setTitle("保养信息");
		}

	}

}
