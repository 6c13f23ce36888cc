/*
 * Edits a vehicle's commercial and licence properties held in one JSONObject, commProperty. show()
 * parses the JSON string it is given into commProperty and fills the widgets. On the first call it
 * also wires the dropdown adapters and change listeners, guarded by isgetDictionary. After that,
 * edits go straight into commProperty: text fields through afterMyEditTextChanged, dropdowns
 * through onClick storing the item key, and the two dates only at save time. The save button runs
 * modifyCommPro, which checks the dates and posts the whole object. On success, showDetail
 * refetches the vehicle, and its reply hides this view and passes the data to the vehicle detail
 * view. show() must run before saving or editing, since commProperty is null until then.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.DateTimePickerDialog;
import com.ixmerio.app.view.DropDownBox;
import com.ixmerio.app.view.MyEditText;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.model.VehicleProperty;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleCommEdit extends PopView implements MyEditText.myTextWatcherChangedListener,
		DropDownBox.DropItemClickListener2 {

	boolean isTrack = false;
	private ScrollView scrollview;
	private DropDownBox serviceType;
	private DropDownBox licenseStatus;
	private MyEditText licenseNo;
	private TextView startTime;
	private TextView expireTime;
	private MyEditText responsiblePerson;
	private MyEditText administration;
	private MyEditText licenseDetail;
	private MyEditText note;
	private MyEditText driverName;
	private MyEditText driverLicense;

	/**
	 * Makes getDictionary run once per instance, so adapters and listeners are not registered
	 * again on later show() calls.
	 */
	private boolean isgetDictionary;
	private Context context;
	/**
	 * Set by show() and used by showDetail() to refetch the vehicle after a save.
	 */
	String vehicleId;

	public VehicleCommEdit(Context context, int theme, int position) {
		super(context, position);
		this.context = context;

		setContentView(R.layout.vehicle_edit_commproperty);

		scrollview = (ScrollView) findViewById(R.id.ScrollView01);

		this.getLeftDefaultButton().setText(MyApplication.res.getString(R.string.btn_return));
		this.getLeftDefaultButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});

		this.getRightDefalutButton().setText(R.string.btn_save);
		this.getRightDefalutButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyCommPro();
			}
		});
		this.getRightDefalutButton().setVisibility(View.VISIBLE);

		serviceType = (DropDownBox) findViewById(R.id.edit_comm_serviceType);
		licenseStatus = (DropDownBox) findViewById(R.id.edit_comm_licenseStatus);
		licenseNo = (MyEditText) findViewById(R.id.edit_comm_licenseNo);
		startTime = (TextView) findViewById(R.id.edit_comm_startTime);
		expireTime = (TextView) findViewById(R.id.edit_comm_expireTime);
		responsiblePerson = (MyEditText) findViewById(R.id.edit_comm_responsiblePerson);
		administration = (MyEditText) findViewById(R.id.edit_comm_administration);
		licenseDetail = (MyEditText) findViewById(R.id.edit_comm_licenseDetail);
		note = (MyEditText) findViewById(R.id.edit_comm_note);
		driverName = (MyEditText) findViewById(R.id.edit_comm_driverName);
		driverLicense = (MyEditText) findViewById(R.id.edit_comm_driverLicense);

		// The TextView takes startTimeDialog.getSetDate() in the picker's cancel callback. The
		// value reaches commProperty only later, in modifyCommPro.
		startTimeDialog = new DateTimePickerDialog(context, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				startTime.setText(startTimeDialog.getSetDate());
			}
		});
		startTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTimeDialog.showOwnPickDate();
			}
		});

		// Same pattern as the start date; expireTime is read back only when saving.
		expireTimeDialog = new DateTimePickerDialog(context, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				expireTime.setText(expireTimeDialog.getSetDate());
			}
		});
		expireTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expireTimeDialog.showOwnPickDate();
			}
		});
		btn_edit = (Button) findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	private void modifyCommPro() {
		String pString = startTime.getText().toString();
		String rTime = expireTime.getText().toString();
		// If both dates are filled and Utils.compareTime(start, expire) returns true, the save is
		// refused with a toast. If either date is empty, the check is skipped and the empty string
		// is saved for it.
		if (!"".equals(pString) && !"".equals(rTime) && Utils.compareTime(pString, rTime)) {
			Toast.makeText(context, "执照有效截止时间应该晚于开始时间！", Toast.LENGTH_LONG).show();
		} else {
			try {
				// The dates are TextViews with no text watcher, so they are taken when saving.
				commProperty.put("startTime", pString);
				commProperty.put("expireTime", rTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The whole commProperty is posted, so fields loaded in show() and left untouched are
			// sent back unchanged.
			xfinder.model.showProgress(xfinder.getResourceString(R.string.modify_commpro));
			String param = PackagePostData.modCommProperty(commProperty);
			netWorkThread = new NetWorkThread(mHandler,
					EventId.modCommProperty, param, true, xfinder);
			netWorkThread.start();
		}
	}

	private DropDownBox.DropDownListAdapter typeAdapter;
	private DropDownBox.DropDownListAdapter statusAdapter;

	private void getDictionary() {

		// The adapters are inner-class instances bound to their DropDownBox, built from
		// VehicleProperty's parallel key and value arrays.
		typeAdapter = serviceType.new DropDownListAdapter(VehicleProperty.commTypekeys,
				VehicleProperty.commTypesvalues);
		serviceType.setDropDownListAdapter(typeAdapter);
		statusAdapter = licenseStatus.new DropDownListAdapter(VehicleProperty.licenseStatuskeys,
				VehicleProperty.licenseStatusvalues);
		licenseStatus.setDropDownListAdapter(statusAdapter);
		// Listeners are attached only here. show() calls this before assigning commProperty and
		// filling the widgets, so any callback fired by setValue writes into the freshly parsed
		// object rather than a null or previous one.
		serviceType.setDropItemClickListener2(this);
		licenseStatus.setDropItemClickListener2(this);
		licenseNo.setTextWatcherListener(this);
		responsiblePerson.setTextWatcherListener(this);
		administration.setTextWatcherListener(this);
		licenseDetail.setTextWatcherListener(this);
		note.setTextWatcherListener(this);
		driverName.setTextWatcherListener(this);
		driverLicense.setTextWatcherListener(this);

	}

	private DateTimePickerDialog startTimeDialog;
	private DateTimePickerDialog expireTimeDialog;
	private Button btn_edit;
	JSONObject commProperty;

	public void show(String vehicleid, String name, String comm, boolean isTrack) {
		this.isTrack = isTrack;
		setTitle(name);
		this.vehicleId = vehicleid;

		// Focus and scroll position are reset on each show, since the same instance is reused for
		// every vehicle.
		licenseNo.requestFocus();
		scrollview.scrollTo(0, 0);
		if (!isgetDictionary) {
			getDictionary();
			isgetDictionary = true;
		}

		try {
			// Every key is read with getString, so one missing key throws and skips the fields
			// after it. commProperty then becomes an empty object, and a later save sends only the
			// fields edited afterwards plus the two dates.
			commProperty = new JSONObject(comm);
			VehicleProperty.setValue(serviceType, commProperty.getString("serviceType"));
			VehicleProperty.setValue(licenseNo, commProperty.getString("licenseNo"));
			VehicleProperty.setValue(licenseStatus, commProperty.getString("licenseStatus"));
			VehicleProperty.setValue(startTime, commProperty.getString("startTime"));
			VehicleProperty.setValue(expireTime, commProperty.getString("expireTime"));
			VehicleProperty.setValue(administration, commProperty.getString("administration"));
			VehicleProperty.setValue(responsiblePerson, commProperty.getString("responsiblePerson"));
			VehicleProperty.setValue(licenseDetail, commProperty.getString("licenseDetail"));
			VehicleProperty.setValue(note, commProperty.getString("note"));
			VehicleProperty.setValue(driverName, commProperty.getString("driverName"));
			VehicleProperty.setValue(driverLicense, commProperty.getString("driverLicense"));
		} catch (JSONException e) {
			commProperty = new JSONObject();
			Toast.makeText(xfinder, "返回数据解析错误", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		show();
	}

	public void showDetail() {
		xfinder.model.showProgress(xfinder.getResourceString(R.string.get_vehicle_detail));
		// Only the vehicle id is sent, URL-encoded by Utils.encodeParam; the two other arguments
		// are empty.
		String param = PackagePostData.vehicleDetail(Utils.encodeParam(vehicleId), "", "");
		netWorkThread = new NetWorkThread(mHandler,
				EventId.vehicleDetail, param, true, xfinder);
		netWorkThread.start();
	}

	@Override
	protected void uiSuccess(ResultJson rj) {
		super.uiSuccess(rj);
		switch (rj.eventId) {
		// This view hides first, then the vehicle detail view shows the new data and selects its
		// group detail.
		case EventId.vehicleDetail:
			hide();
			xfinder.getVehicleDetailView().showVehicleDetail(rj);
			xfinder.getVehicleDetailView().groupSelectDetail();

			break;
		// Save success chains into a second request; the user sees the updated detail only after
		// vehicleDetail also succeeds.
		case EventId.modCommProperty:
			Toast.makeText(xfinder, xfinder.getString(R.string.savesucess), Toast.LENGTH_SHORT).show();
			showDetail();
			break;
		}
	}

	@Override
	protected void uiError(MyMessage mobj) {
		// Errors get only the superclass handling, and the view stays open with the user's edits
		// kept in commProperty.
		super.uiError(mobj);

	}

	@Override
	public void afterMyEditTextChanged(MyEditText myEditText, String s) {
		// Each watched field is written under the same key show() read it from. Any widget not
		// listed here is ignored.
		try {
			if (myEditText.equals(licenseNo)) {
				commProperty.put("licenseNo", s);
			} else if (myEditText.equals(responsiblePerson)) {
				commProperty.put("responsiblePerson", s);
			} else if (myEditText.equals(administration)) {
				commProperty.put("administration", s);
			} else if (myEditText.equals(licenseDetail)) {
				commProperty.put("licenseDetail", s);
			} else if (myEditText.equals(note)) {
				commProperty.put("note", s);
			} else if (myEditText.equals(driverName)) {
				commProperty.put("driverName", s);
			} else if (myEditText.equals(driverLicense)) {
				commProperty.put("driverLicense", s);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(DropDownBox dropbox, int position, String text, String key) {
		try {
			// Stores the key, as the server's value is the key of commTypekeys/licenseStatuskeys.
			if (dropbox.equals(serviceType)) {
				commProperty.put("serviceType", key);
			} else if (dropbox.equals(licenseStatus)) {
				commProperty.put("licenseStatus", key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
