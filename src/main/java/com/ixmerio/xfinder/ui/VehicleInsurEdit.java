/*
 * A pop-up form for editing a vehicle's insurance data, held as a JSONObject in insurProperty.
 * show() parses the given JSON text, binds the vendor dictionary the first time, and copies each
 * field into its widget. Edits flow back into the same object: text watchers, the vendor drop-down
 * and the two date dialogs each write their own key. Save checks the date order, posts the whole
 * object and, on success, requests the vehicle detail, whose reply closes this form and hands the
 * data to the vehicle detail view. The listeners write into insurProperty, so show() must run
 * before any edit.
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
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.model.VehicleProperty;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleInsurEdit extends PopView implements MyEditText.myTextWatcherChangedListener,DropDownBox.DropItemClickListener2
{
	JSONObject insurProperty;
	/** 车辆ID*/
	String vehicleId;
	private boolean isgetDictionary = false;
	
	/*--字典属性--*/
	private DropDownBox.DropDownListAdapter insuranceAdapter;
	
	boolean isTrack = false;
	
	private ScrollView scrollview;
	
	private DropDownBox drop_insuranceVendor;
	private MyEditText et_policyNo;
	private MyEditText et_policyDetail;
	private TextView startTime;
	private TextView dueTime;
	private MyEditText et_note;
	private MyEditText et_serviceStaff;
	private MyEditText et_serviceStaffPhone;
	private MyEditText et_vendorPhone;
	private Button btn_edit;
	
	private DateTimePickerDialog startTimeDialog;
	private DateTimePickerDialog dueTimeDialog;
	private Context context;
	/**
	 * The second constructor argument given to PopView is whichPos; theme is not passed on.
	 */
	public VehicleInsurEdit(Context context,int theme, int whichPos) 
	{
		super(context, whichPos);
		this.context = context;
		setContentView(R.layout.vehicle_edit_insurproperty);
		scrollview = (ScrollView) findViewById(R.id.ScrollView01);
		//返回按钮
		getLeftDefaultButton().setText(MyApplication.res.getString(R.string.btn_return));
		getLeftDefaultButton().setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				hide();
			}
		});
		//保存按钮
		getRightDefalutButton().setText(R.string.btn_save);
		getRightDefalutButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				modifyInsur();
			}
		});
		getRightDefalutButton().setVisibility(View.VISIBLE);
		
		drop_insuranceVendor = (DropDownBox) findViewById(R.id.edit_insur_insuranceVendor);
		
		et_policyNo = (MyEditText) findViewById(R.id.edit_insur_policyNo);
		// Each registered field reports its edits to afterMyEditTextChanged, which copies them
		// into insurProperty.
		et_policyNo.setTextWatcherListener(this);
		
		et_policyDetail = (MyEditText) findViewById(R.id.edit_insur_policyDetail);
		et_policyDetail.setTextWatcherListener(this);
		
		startTime = (TextView) findViewById(R.id.edit_insur_startTime);
		dueTime = (TextView) findViewById(R.id.edit_insur_dueTime);
		
		et_note = (MyEditText) findViewById(R.id.edit_insur_note);
		et_note.setTextWatcherListener(this);
		
		et_serviceStaff = (MyEditText) findViewById(R.id.edit_insur_serviceStaff);
		et_serviceStaff.setTextWatcherListener(this);
		
		et_serviceStaffPhone = (MyEditText) findViewById(R.id.edit_insur_serviceStaffPhone);
		// Both phone fields use the phone input type; only the raw type is changed, so the field's
		// display is left as it is.
		et_serviceStaffPhone.setRawInputType(InputType.TYPE_CLASS_PHONE);
		et_serviceStaffPhone.setTextWatcherListener(this);
		
		et_vendorPhone = (MyEditText) findViewById(R.id.edit_insur_vendorPhone);
		et_vendorPhone.setRawInputType(InputType.TYPE_CLASS_PHONE);
		et_vendorPhone.setTextWatcherListener(this);
		
		btn_edit  = (Button) findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
			}
		});
		
		// The chosen date is read when the picker is cancelled: the dialog is dismissed, and the
		// date goes both to the label and to insurProperty's startTime.
		startTimeDialog = new DateTimePickerDialog(context, true,
				new DialogInterface.OnCancelListener() 
				{
					@Override
					public void onCancel(DialogInterface dialog) 
					{
						dialog.dismiss();
						String stime = startTimeDialog.getSetDate();
						
						startTime.setText(stime);
						try 
						{
							insurProperty.put("startTime", stime);
						} catch (JSONException e) 
						{
							e.printStackTrace();
						}
					}
				}
				);
		startTime.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)	
			{
				startTimeDialog.showOwnPickDate();
			}
		});
		
		// Works like the start picker, but writes to the due label and the dueTime key.
		dueTimeDialog = new DateTimePickerDialog(context, true,
				new DialogInterface.OnCancelListener() 
				{

					@Override
					public void onCancel(DialogInterface dialog) 
					{
						dialog.dismiss();
						String dtime = dueTimeDialog.getSetDate();
						
						dueTime.setText(dtime);
						try 
						{
							insurProperty.put("dueTime", dtime);
						} catch (JSONException e) 
						{
							e.printStackTrace();
						}
					}
				});
		dueTime.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dueTimeDialog.showOwnPickDate();
			}
		});
		
	}
	
	/**
	 * The date order is checked only when both dates are set. If Utils.compareTime returns true
	 * for start and due, a toast is shown and nothing is sent.
	 */
	private void modifyInsur()
	{
		String pString = startTime.getText().toString();
		String rTime = dueTime.getText().toString()	;

		if ("".equals(pString) || "".equals(rTime))
		{
			// 日期未填全时不做先后比较
		}else if (Utils.compareTime(pString,rTime))
		{
			Toast.makeText(context, "保单到期日期应该晚于生效日期！", Toast.LENGTH_LONG).show();
			return;
		}
		xfinder.model.showProgress(xfinder.getResourceString(R.string.modify_insurpro));
		
		// The whole insurProperty is posted, including keys the user never changed.
		String postDataString = PackagePostData.modInsurProperty(insurProperty);
		
		netWorkThread = new NetWorkThread(mHandler, EventId.modInsurProperty, postDataString, true,xfinder);
		netWorkThread.start();
	}
	
	/**
	 * Builds the vendor list from VehicleProperty's key and value arrays, makes this form the
	 * selection listener, and then selects the current vendor. show() calls it only once, guarded
	 * by isgetDictionary.
	 */
	private void getDictionary()
	{
		//车险厂商
		insuranceAdapter = drop_insuranceVendor.new DropDownListAdapter(VehicleProperty.insurancekeys,VehicleProperty.insurancevalues);
		drop_insuranceVendor.setDropDownListAdapter(insuranceAdapter);
		drop_insuranceVendor.setDropItemClickListener2(this);

		try 
		{
			VehicleProperty.setValue(drop_insuranceVendor, insurProperty.getString("insuranceVendor"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/** 
	 * <b>显示视图
	 */
	public void show(String vehicleId,String title,String insurProperty,boolean isTrack)
	{
		this.isTrack = isTrack;
		setTitle(title);
		this.vehicleId = vehicleId;
		
		// Moving focus and scrolling back to the top makes each opening start at the first field.
		et_vendorPhone.requestFocus();
		scrollview.scrollTo(0, 0);
		
		try 
		{
			// The dictionary must be bound before the vendor value is set. If any key is missing,
			// the remaining fields keep their previous values. Only when the data cannot be parsed
			// is insurProperty replaced by an empty object.
			this.insurProperty = null;
			// If the text cannot be parsed, the field stays null here, and the catch block below
			// replaces it with an empty object.
			this.insurProperty = new JSONObject(insurProperty);
			
			if (!isgetDictionary) 
			{
				getDictionary();
				isgetDictionary = true;
			}
			
			VehicleProperty.setValue(et_policyNo, this.insurProperty.getString("policyNo"));
			VehicleProperty.setValue(et_policyDetail, this.insurProperty.getString("policyDetail"));
			VehicleProperty.setValue(startTime, this.insurProperty.getString("startTime"));
			VehicleProperty.setValue(dueTime, this.insurProperty.getString("dueTime"));
			VehicleProperty.setValue(et_note, this.insurProperty.getString("note"));
			VehicleProperty.setValue(et_serviceStaff, this.insurProperty.getString("serviceStaff"));
			VehicleProperty.setValue(et_serviceStaffPhone, this.insurProperty.getString("serviceStaffPhone"));
			VehicleProperty.setValue(et_vendorPhone, this.insurProperty.getString("vendorPhone"));
			
			// The vendor is set again on every show, because getDictionary selects it only on the
			// first call.
			VehicleProperty.setValue(drop_insuranceVendor, this.insurProperty.getString("insuranceVendor"));
			
		} catch (JSONException e) 
		{
			if (this.insurProperty == null)
			{
				this.insurProperty = new JSONObject();
			}
			Toast.makeText(xfinder, "返回数据解析错误", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		
		// The form opens even after a parse error, showing whatever the fields already hold.
		show();
	}
	
	public void showDetail()
	{
		xfinder.model.showProgress(xfinder.getResourceString(R.string.get_vehicle_detail));
		// The vehicle id is encoded with Utils.encodeParam; the other two request arguments are
		// empty strings.
		String postDataString = PackagePostData.vehicleDetail(Utils.encodeParam(vehicleId), "", "");
		netWorkThread = new NetWorkThread(mHandler, EventId.vehicleDetail, postDataString, true,xfinder);
		netWorkThread.start();
	}
	
	
	@Override
	protected void uiSuccess(ResultJson obj) 
	{
		super.uiSuccess(obj);
		
		// A save success triggers the detail request, and that reply takes the vehicleDetail
		// branch, so saving ends with this form hidden and the detail view updated.
		switch (obj.eventId) 
		{
		case EventId.modInsurProperty:
			Toast.makeText(xfinder, xfinder.getString(R.string.savesucess), Toast.LENGTH_SHORT).show();
			
			showDetail();
			
			break;
		case EventId.vehicleDetail:
			hide();

			// The detail view gets the full reply first, and then groupSelectDetail is called on
			// it.
			xfinder.getVehicleDetailView().showVehicleDetail(obj);
			xfinder.getVehicleDetailView().groupSelectDetail();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void uiError(MyMessage msg) 
	{
		super.uiError(msg);
	}
	
	/**
	 * Stores the selected entry's key, not its shown note, under insuranceVendor.
	 */
	@Override
	public void onClick(DropDownBox dropbox, int codePosition, String codeNote, String codeKey)
	{
		try 
		{
			if (dropbox.equals(drop_insuranceVendor)) 
			{
				insurProperty.put("insuranceVendor", codeKey);
				
			}
			
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Maps each edit field to its JSON key. The start and due times are not in this chain because
	 * the date dialogs write them.
	 */
	@Override
	public void afterMyEditTextChanged(MyEditText myEditText,
			String afterTextChanged) 
	{
		try 
		{
			if (myEditText.equals(et_vendorPhone)) 
			{
				insurProperty.put("vendorPhone", afterTextChanged);
			}
			else if (myEditText.equals(et_policyNo)) 
			{
				insurProperty.put("policyNo", afterTextChanged);
			}
			else if (myEditText.equals(et_serviceStaff)) 
			{
				insurProperty.put("serviceStaff", afterTextChanged);
			}
			else if (myEditText.equals(et_serviceStaffPhone)) 
			{
				insurProperty.put("serviceStaffPhone", afterTextChanged);
			}
			else if (myEditText.equals(et_policyDetail)) 
			{
				insurProperty.put("policyDetail", afterTextChanged);
			}
			else if (myEditText.equals(et_note)) 
			{
				insurProperty.put("note", afterTextChanged);
			}
			
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	

}
