/*
 * Form popup for entering a new vehicle and submitting it to the server. The brand, model,
 * emissions, transmission and fuel-type fields open picker views when clicked, and those pickers
 * call back setBrand, setProduct, setEmissions, setEditTransmission and setEditFuelType. A brand
 * must be chosen before a model, and a model before emissions. addViehicle runs check, packs the
 * chosen ids and typed text into a request, and starts a NetWorkThread. On the addVehicle success
 * event, uiSuccess hides the form, appends a matching entry to the vehicle manage list, sends a
 * follow-up service-definition update and refreshes the vehicle exam.
 */
package com.ixmerio.xfinder.ui.vehiclemanage;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import org.json.JSONException;

/**
 * 类描述：添加车辆界面
 */
public class VehicleAdd extends PopView implements View.OnClickListener {

	private EditText mEditIdName, mEditLpno, mEditVin, mEditColor, mEditCurMile, mEditModel, mEditBrand,
			mEditEmissions, mEditFueltype, mEditTransmission;

	/**
	 * Holds the emission value as it is sent in the request, which can differ from the shown text;
	 * only setEmissions assigns it.
	 */
	private String displacement;

	/**
	 * Objects returned by the pickers; addViehicle sends their ids, not the field text.
	 */
	private VehicleBrandList.Brand mBrand;
	private VehicleProductList.Product mProduct;
	private VehicleTransmissionList.VehicleTransmission mTransmission;
	private VehicleFuelTypeList.VehicleFueltype mFuelType;

	private Button mBtnAdd;

	public VehicleAdd(Context context, int style) {
		super(context, style);
		setTitle("添加车辆");
		getLeftDefaultButton().setText(R.string.goback);
		getLeftDefaultButton().setOnClickListener(this);
		getRightDefalutButton().setVisibility(View.GONE);
		setContentView(R.layout.vehicle_add);

		mEditLpno = (EditText) findViewById(R.id.et_lpno);
		mEditBrand = (EditText) findViewById(R.id.tv_brand);
		mEditIdName = (EditText) findViewById(R.id.et_idName);
		mEditVin = (EditText) findViewById(R.id.et_vin);
		mEditModel = (EditText) findViewById(R.id.et_model);
		mEditColor = (EditText) findViewById(R.id.et_color);
		mEditEmissions = (EditText) findViewById(R.id.et_emissions);
		mEditTransmission = (EditText) findViewById(R.id.et_transmission);
		mEditFueltype = (EditText) findViewById(R.id.fueltype);
		mEditCurMile = (EditText) findViewById(R.id.et_curmile);
		// Unsigned with decimal allowed, so the mileage field accepts digits and a decimal point
		// only.
		mEditCurMile.setKeyListener(new DigitsKeyListener(false, true));
		mBtnAdd = (Button) findViewById(R.id.btn_add);

		mBtnAdd.setOnClickListener(this);
		mEditBrand.setOnClickListener(this);
		mEditModel.setOnClickListener(this);
		mEditEmissions.setOnClickListener(this);
		mEditTransmission.setOnClickListener(this);
		mEditFueltype.setOnClickListener(this);

	}

	/**
	 * Clears the brand and model selections and every field's text after showing, so each opening
	 * starts with an empty form.
	 */
	@Override
	public void show() {
		super.show();
		mBrand = null;
		mProduct = null;
		mEditColor.setText("");
		mEditIdName.setText("");
		mEditLpno.setText("");
		mEditModel.setText("");
		mEditVin.setText("");
		mEditBrand.setText("");
		mEditEmissions.setText("");
		mEditCurMile.setText("");
		mEditTransmission.setText("");
		mEditFueltype.setText("");
	}

	@Override
	public void onClick(View view) {
		// Views are told apart by identity, because one listener serves the back button, the add
		// button and the five picker fields.
		if (view.equals(getLeftDefaultButton())) {
			hide();
		} else if (view.equals(mBtnAdd)) {
			addViehicle();
		} else if (view.equals(mEditBrand)) {
			// A new brand invalidates the model and emissions chosen for the old one, so both are
			// cleared before the brand list opens.
			mBrand = null;
			mProduct = null;
			mEditModel.setText("");
			mEditEmissions.setText("");
			xfinder.hideSoftKeyboard(VehicleAdd.this);
			xfinder.getVehicleBrandList().showFromVehicleAdd(VehicleAdd.this);

		} else if (view.equals(mEditModel)) {
			// The model list is loaded by brand id, so it cannot open until setBrand has stored a
			// brand.
			if (mBrand == null) {
				Toast.makeText(xfinder, "请先选择车辆品牌！", Toast.LENGTH_SHORT).show();
			} else {
				mEditEmissions.setText("");
				xfinder.hideSoftKeyboard(VehicleAdd.this);
				xfinder.getVehicleProductList().showFromVehicleAdd(VehicleAdd.this, mBrand.getId());
			}

		} else if (view.equals(mEditEmissions)) {
			// This gate tests the field text, but the emissions list is loaded with mProduct's id.
			if (Utils.isStringEmpty(mEditBrand.getText().toString())) {
				Toast.makeText(xfinder, "请先选择车辆品牌!", Toast.LENGTH_SHORT).show();
			} else if (Utils.isStringEmpty(mEditModel.getText().toString())) {
				Toast.makeText(xfinder, "请先选择车辆型号!", Toast.LENGTH_SHORT).show();
			} else {
				xfinder.hideSoftKeyboard(VehicleAdd.this);
				xfinder.getVehicleEmissionsList().show(this, mProduct.getId());
			}

		} else if (view.equals(mEditTransmission)) {
			xfinder.hideSoftKeyboard(VehicleAdd.this);
			xfinder.getVehicleTransmissionList().show(this);
		} else if (view.equals(mEditFueltype)) {
			xfinder.hideSoftKeyboard(VehicleAdd.this);
			xfinder.getVehicleFuelTypeList().show(this);
		}
	}

	/**
	 * Called from VehicleBrandList when a row is tapped; the name is shown and the object is kept
	 * for its id.
	 */
	public void setBrand(VehicleBrandList.Brand brand) {
		mBrand = brand;
		mEditBrand.setText(brand.getName());
	}

	public void setProduct(VehicleProductList.Product product) {
		mProduct = product;
		mEditModel.setText(product.getName());
	}

	/**
	 * With no "T" in the text, the last character is dropped, so "1.6L" gives a displacement of
	 * "1.6"; text containing "T", such as "1.4T", is kept whole. The field still shows the full
	 * text.
	 */
	public void setEmissions(String s) {
		if (s.indexOf("T") < 0) {
			displacement = s.substring(0, s.length() - 1);
		} else {
			displacement = s;
		}
		mEditEmissions.setText(s);
	}

	public void setEditTransmission(VehicleTransmissionList.VehicleTransmission vehicleTransmission) {
		mEditTransmission.setText(vehicleTransmission.getName());
		mTransmission = vehicleTransmission;
	}

	public void setEditFuelType(VehicleFuelTypeList.VehicleFueltype fuelType) {
		mEditFueltype.setText(fuelType.getName());
		mFuelType = fuelType;
	}

	/**
	 * Does nothing unless check passes. The brand, transmission and fuel-type ids come from the
	 * stored picker objects, and the model id is null when no product was stored.
	 */
	public void addViehicle() {
		if (check()) {
			xfinder.model.showProgress("添加车辆！");
			String params = PackagePostData.addVehicle(mEditLpno.getText().toString(), mBrand.getId(), mEditIdName.getText()
					.toString(), mEditVin.getText().toString(), mProduct == null ? null : mProduct.getId(), mEditColor.getText()
					.toString(), displacement, mEditCurMile.getText().toString(), mTransmission.getId(), mFuelType.getId());

			// The response arrives on mHandler; the addVehicle event is handled in uiSuccess or
			// uiError below.
			netWorkThread = new NetWorkThread(mHandler, EventId.addVehicle, params, true, xfinder);
			netWorkThread.start();
		}
	}

	/**
	 * Tests the required fields in screen order and toasts only the first empty one. Returns true
	 * only when plate, brand, model, emissions, fuel type and transmission all have text. Name,
	 * VIN, colour and mileage may stay empty.
	 */
	public boolean check() {
		boolean checked = false;

		if (Utils.isStringEmpty(mEditLpno.getText().toString())) {
			Toast.makeText(xfinder, "请输入车牌号!", Toast.LENGTH_SHORT).show();
		} else if (Utils.isStringEmpty(mEditBrand.getText().toString())) {
			Toast.makeText(xfinder, "请选择车辆品牌!", Toast.LENGTH_SHORT).show();
		} else if (Utils.isStringEmpty(mEditModel.getText().toString())) {
			Toast.makeText(xfinder, "请输入车辆型号!", Toast.LENGTH_SHORT).show();
		} else if (Utils.isStringEmpty(mEditEmissions.getText().toString())) {
			Toast.makeText(xfinder, "请输入发动机排量!", Toast.LENGTH_SHORT).show();
		} else if (Utils.isStringEmpty(mEditFueltype.getText().toString())) {
			Toast.makeText(xfinder, "请输入燃油类型!", Toast.LENGTH_SHORT).show();
		} else if (Utils.isStringEmpty(mEditTransmission.getText().toString())) {
			Toast.makeText(xfinder, "请输入变速箱类型!", Toast.LENGTH_SHORT).show();
		} else {
			checked = true;
		}

		return checked;
	}

	protected void uiSuccess(ResultJson rj) {
		super.uiSuccess(rj);
		// Only addVehicle is handled here; the updateVehicleServiceDef response falls to default.
		switch (rj.eventId) {
		case EventId.addVehicle:
			Toast.makeText(xfinder, "添加成功！", Toast.LENGTH_SHORT).show();
			// Hiding does not clear the fields (only show does), so their text can still be read
			// below.
			hide();
			try {
				// If objId is missing, the JSONException skips both the list update and the
				// service-definition request, but the vehicle exam refresh below still runs.
				String vehicleId = rj.detail.getString("objId");
				// Vehicle is an inner class of VehicleManage, so it needs that view's instance to
				// be created.
				VehicleManage.Vehicle newVehicle = xfinder.getVehicleManageView().new Vehicle();
				newVehicle.objId = vehicleId;
				newVehicle.idName = mEditIdName.getText().toString();
				// The new entry is built from the form and the returned id and marked unbound, so
				// the list shows it without reloading from the server.
				newVehicle.hasBind = false;
				newVehicle.lpno = mEditLpno.getText().toString();
				xfinder.getVehicleManageView().adapter.addNewItem(newVehicle);
				xfinder.getVehicleManageView().adapter.notifyDataSetChanged();
				updateVehicleServiceDef(vehicleId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// 更新车辆状态
			xfinder.refreshVehicleExam();

			break;

		default:
			break;
		}

	}

	/**
	 * Reuses the netWorkThread field, which replaces the reference to the finished add request. No
	 * progress is shown for this call.
	 */
	private void updateVehicleServiceDef(String vehicleId) {
		String params = PackagePostData.updateVehicleServiceDef(vehicleId);
		netWorkThread = new NetWorkThread(mHandler, EventId.updateVehicleServiceDef, params, false, xfinder);
		netWorkThread.start();
	}

	protected void uiError(MyMessage mobj) {
		super.uiError(mobj);
		// The server's resultNote comes first, then a plain string message, then a generic
		// connection-failure text.
		if (mobj.obj instanceof ResultJson) {
			ResultJson r = (ResultJson) mobj.obj;
			Toast.makeText(xfinder, r.resultNote, Toast.LENGTH_SHORT).show();
		} else if (mobj.obj instanceof String) {
			Toast.makeText(xfinder, (String) mobj.obj, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(xfinder, "连接失败！", Toast.LENGTH_SHORT).show();
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		public void afterTextChanged(Editable s) {
			editStart = mEditIdName.getSelectionStart();
			editEnd = mEditIdName.getSelectionEnd();
			if (temp.length() > 7) {
				Toast.makeText(xfinder, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart - 1;
				mEditIdName.setText(s);
				mEditIdName.setSelection(tempSelection);
			}
		}
	};
}
