/*
 * Edits the sales details of one vehicle and saves them to the server. show parses the given JSON
 * into salesProperty and fills the form. From then on, each text change, drop-down choice and
 * accepted sale date is written straight into salesProperty. Saving checks that the vendor and
 * contract number are filled, then sends the whole salesProperty. A successful save triggers a
 * vehicle-detail request, and when that reply arrives this view hides and hands the result to the
 * vehicle detail view. show must run before any edit, because salesProperty is null until then.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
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
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.model.VehicleProperty;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleSalesEdit extends PopView implements
		MyEditText.myTextWatcherChangedListener,
		DropDownBox.DropItemClickListener2 {
	// 按钮
	private Button btn_edit;
	// 销售信息
	private DateTimePickerDialog saleTimeDialog;
	private MyEditText et_salerVendor;
	private MyEditText et_salerPhone;
	private MyEditText et_salerStaff;
	private MyEditText et_salerStaffPhone;
	private TextView saleTime;
	private MyEditText et_saleContractNo;
	private DropDownBox drop_payByLoan;
	private Context context;

	/**
	 * Today's date, computed once in the constructor; the sale-date check compares against it, so
	 * a view kept open past midnight still uses the day it was built.
	 */
	private String currentTime;
	private ScrollView scrollview;

	boolean isTrack = false;

	public VehicleSalesEdit(Context context, int theme, int position) {

		super(context, position);
		setContentView(R.layout.vehicle_edit_salesproperty);
		this.context = context;

		scrollview = (ScrollView) findViewById(R.id.ScrollView01);

		getLeftDefaultButton().setText(
				MyApplication.res.getString(R.string.btn_return));
		getLeftDefaultButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VehicleSalesEdit.this.hide();
			}
		});
		getRightDefalutButton().setText(
				MyApplication.res.getString(R.string.btn_save));
		getRightDefalutButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifySalesPro();
			}
		});
		getRightDefalutButton().setVisibility(View.VISIBLE);

		Calendar rightNow = Calendar.getInstance();
		currentTime = Utils.formatDate(rightNow.get(Calendar.YEAR),
				rightNow.get(Calendar.MONTH), rightNow.get(Calendar.DATE));

		// 销售信息
		et_salerVendor = (MyEditText) findViewById(R.id.edit_sales_salerVendor);
		et_salerVendor.setTextWatcherListener(this);
		et_salerPhone = (MyEditText) findViewById(R.id.edit_sales_salerPhone);
		et_salerPhone.setTextWatcherListener(this);
		// The raw input type brings up the phone keypad without changing how the text is handled.
		et_salerPhone.setRawInputType(InputType.TYPE_CLASS_PHONE);

		et_salerStaff = (MyEditText) findViewById(R.id.edit_sales_salerStaff);
		et_salerStaff.setTextWatcherListener(this);
		et_salerStaffPhone = (MyEditText) findViewById(R.id.edit_sales_salerStaffPhone);
		et_salerStaffPhone.setRawInputType(InputType.TYPE_CLASS_PHONE);
		et_salerStaffPhone.setTextWatcherListener(this);
		saleTime = (TextView) findViewById(R.id.edit_sales_saleTime);

		// 合同编号
		et_saleContractNo = (MyEditText) findViewById(R.id.edit_sales_saleContractNo);
		et_saleContractNo.setTextWatcherListener(this);

		// 分期付款
		drop_payByLoan = (DropDownBox) findViewById(R.id.edit_sales_payByLoan);
		DropDownBox.DropDownListAdapter payByLoanAdapter = drop_payByLoan.new DropDownListAdapter(
				VehicleProperty.payByLoankeys, VehicleProperty.payByLoanvalues);
		drop_payByLoan.setDropDownListAdapter(payByLoanAdapter);
		drop_payByLoan.setDropItemClickListener2(this);

		btn_edit = (Button) findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		saleTimeDialog = new DateTimePickerDialog(context, true,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						// When compareTime returns true for the picked date against currentTime,
						// the date is rejected with a toast saying the purchase time must be
						// earlier than now, and neither the label nor salesProperty changes;
						// otherwise the date is shown and stored under saleTime.
						if (Utils.compareTime(saleTimeDialog.getSetDate(),
								currentTime)) {
							Toast.makeText(VehicleSalesEdit.this.xfinder,
									"车辆购买时间应该早于当前时间！",
									Toast.LENGTH_SHORT).show();
						} else {
							String saletime = saleTimeDialog.getSetDate();
							saleTime.setText(saletime);
							try {
								salesProperty.put("saleTime",
										saletime);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		// Tapping the date label opens the picker; the picker's cancel listener above does the
		// checking and storing.
		saleTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saleTimeDialog.showOwnPickDate();

			}
		});
	}

	/**
	 * Working copy of the sales data; edit callbacks write into it and modifySalesPro sends it as
	 * it is.
	 */
	JSONObject salesProperty;
	/**
	 * Id of the vehicle being edited; showDetail uses it to reload the vehicle's details after a
	 * save.
	 */
	String vehicleId;

	public void show(String vehilceId, String title, String jsonsales,
			boolean isTrack) {
		setTitle(title);
		this.isTrack = isTrack;
		this.vehicleId = vehilceId;
		// Focuses the first field and scrolls to the top, so each opening begins at the start of
		// the form.
		et_salerVendor.requestFocus();
		scrollview.scrollTo(0, 0);
		try {
			// Assigned before any widget is filled, so edit callbacks fired while filling write
			// into this object rather than into the previous vehicle's data or null.
			salesProperty = new JSONObject(jsonsales);

			VehicleProperty.setValue(et_salerVendor,salesProperty.getString("salerVendor"));
			VehicleProperty.setValue(et_salerPhone,salesProperty.getString("salerPhone"));
			VehicleProperty.setValue(et_salerStaff,salesProperty.getString("salerStaff"));
			VehicleProperty.setValue(et_salerStaffPhone,salesProperty.getString("salerStaffPhone"));
			VehicleProperty.setValue(saleTime,salesProperty.getString("saleTime"));
			VehicleProperty.setValue(drop_payByLoan,salesProperty.getString("payByLoan"));
			VehicleProperty.setValue(et_saleContractNo, salesProperty.getString("saleContractNo"));
		} catch (JSONException e) {
			// On a parse error or a missing key, widgets filled before the failure keep their new
			// values and the rest keep earlier ones. Edits then go into an empty object, so a save
			// sends only the fields changed afterwards.
			salesProperty = new JSONObject();
			Toast.makeText(xfinder, "返回数据解析错误", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		show();
	}

	private void modifySalesPro() {
				// Only the vendor and the contract number are required; the vendor is checked
				// first, so with both empty only the vendor message appears.
				if (Utils.isStringEmpty(et_salerVendor.getText().toString())) {
					Toast.makeText(context, MyApplication.res.getString(R.string.salerVendornotnull), Toast.LENGTH_LONG).show();
				} else if (Utils.isStringEmpty(et_saleContractNo.getText().toString())) {
					Toast.makeText(context,MyApplication.res.getString(R.string.saleContractNonotnull),Toast.LENGTH_LONG).show();
				} else {
					xfinder.model.showProgress(this.xfinder.getResourceString(R.string.modify_salespro));
					// The full salesProperty goes out, unchanged fields included.
					String param = PackagePostData.modSalesProperty(salesProperty);
					netWorkThread = new NetWorkThread(mHandler,
							EventId.modSalesProperty, param, true, xfinder);
					netWorkThread.start();
				}
	}

	public void showDetail() {
		xfinder.model
				.showProgress(xfinder
						.getResourceString(R.string.get_vehicle_detail));
		String param = PackagePostData.vehicleDetail(
				Utils.encodeParam(vehicleId), "","");
		netWorkThread = new NetWorkThread(mHandler,
				EventId.vehicleDetail, param, true, xfinder);
		netWorkThread.start();
	}

	@Override
	protected void uiSuccess(ResultJson rj) {
		// The superclass handles the reply first, then the event decides the next step.
		super.uiSuccess(rj);
		switch (rj.eventId) {
		case EventId.vehicleDetail:
			VehicleSalesEdit.this.hide();
			xfinder.getVehicleDetailView().showVehicleDetail(rj);
			xfinder.getVehicleDetailView().groupSelectDetail();
			break;
		case EventId.modSalesProperty:
				Toast.makeText(xfinder,
						xfinder.getString(R.string.savesucess),
						Toast.LENGTH_SHORT).show();
				// After a save the details are fetched again, so the detail view shows the stored
				// values.
				showDetail();
			break;
		}
	}

	@Override
	public void onClick(DropDownBox dropbox, int position, String text,
			String key) {
		try {
			if (dropbox.equals(drop_payByLoan)) {
				// The key of the chosen entry is stored, not its display text.
				salesProperty.put("payByLoan", key);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void afterMyEditTextChanged(MyEditText myEditText, String s) {
		try {
			// Each text field maps to its own key in salesProperty; the sale date is not handled
			// here but stored by the picker's cancel listener.
			if (myEditText.equals(et_salerVendor)) {
				salesProperty.put("salerVendor",s);
			} else if (myEditText.equals(et_salerPhone)) {
				salesProperty.put("salerPhone", s);

			} else if (myEditText.equals(et_salerStaff)) {
				salesProperty.put("salerStaff", s);

			} else if (myEditText.equals(et_salerStaffPhone)) {
				salesProperty.put("salerStaffPhone", s);
			} else if (myEditText.equals(et_saleContractNo)) {
				salesProperty.put("saleContractNo", s);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
