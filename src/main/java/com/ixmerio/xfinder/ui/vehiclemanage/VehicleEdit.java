/*
 * Shows the settings screen for one vehicle and sends its bind, delete, unbind, public-state and
 * hide-state changes to the server. show stores the target vehicle and calls reLoadData, which
 * copies the vehicle's fields into the labels and the two toggles. Toggle and click handlers open
 * confirm dialogs and start one NetWorkThread per request. uiSuccess writes the new values into
 * the vehicle only after the server accepts them, then reloads. uiError reloads as well, which
 * puts the toggles back to the vehicle's stored state. The vehicle object is shared with the
 * vehicle list adapter, so the list is redrawn after changes made here.
 */
package com.ixmerio.xfinder.ui.vehiclemanage;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixmerio.app.view.IAlertDialog;
import com.ixmerio.app.view.MyEditText;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

public class VehicleEdit extends PopView implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	
	/**
	 * Phone number setPublic sends: taken from the public dialog when OK is pressed, or the
	 * vehicle's own phone when it goes private.
	 */
	private String mPhone = "";
	
	private TextView mIdName, mBindAccredit, mUnBindDelete, mPublicInfo;
	private ToggleButton mBtnPublic, mBtnHide;
	private LinearLayout mPublic;
	/**
	 * Phone field of the last public dialog passed to setPublic, and null after going private;
	 * reLoadData refills it with the vehicle phone while the vehicle is public.
	 */
	private MyEditText mobilePhone;
	
	/**
	 * Vehicle being edited, set by show; the handlers read it without a null check, so show must
	 * run before any toggle or click.
	 */
	private VehicleManage.Vehicle vehicle;

	public VehicleEdit(Context context, int viewId) {
		super(context, viewId);
		setContentView(R.layout.vehicle_edit);
		setTitle("车辆设置");
		getLeftDefaultButton().setText(R.string.goback);
		getLeftDefaultButton().setOnClickListener(this);
		getRightDefalutButton().setVisibility(View.GONE);
		
		mIdName = (TextView) findViewById(R.id.tv_idName);
		mBindAccredit = (TextView) findViewById(R.id.tv_1);
		mUnBindDelete = (TextView) findViewById(R.id.tv_2);
		mBindAccredit.setOnClickListener(this);
		mUnBindDelete.setOnClickListener(this);
		mPublic = (LinearLayout) findViewById(R.id.ll_public);
		mPublic.setOnClickListener(this);
		mPublicInfo = (TextView) findViewById(R.id.tv_publicInfo);
		mBtnPublic = (ToggleButton) findViewById(R.id.tb_public);
		mBtnPublic.setOnCheckedChangeListener(this);
		mBtnHide = (ToggleButton) findViewById(R.id.tb_hide);
		mBtnHide.setOnCheckedChangeListener(this);
	}
	
	public void show(VehicleManage.Vehicle target) {
		vehicle = target;
		// Loaded before the view is shown so the toggles already match the vehicle when it
		// appears.
		reLoadData();
		super.show();
	}
	
	@Override
	public void hide() {
		super.hide();
		// Edits change the shared Vehicle object in place, so the list is redrawn on every close.
		xfinder.getVehicleManageView().adapter.notifyDataSetChanged();
	}

	/**
	 * Also serves as the undo step: the cancel and error paths call it so the toggles return to
	 * the vehicle's stored isPublic and isHide. A toggle changed here fires onCheckedChanged, but
	 * its guards see that the toggle now matches the vehicle and send nothing.
	 */
	public void reLoadData() {
		if (vehicle != null) {
			mIdName.setText(vehicle.idName);
			// Falls back to the plate number when the display name is empty.
			if (Utils.isStringEmpty(vehicle.idName)) {
				mIdName.setText(vehicle.lpno);
			}
			// The two text buttons change role with binding: authorize and unbind when bound, bind
			// and delete otherwise; onClick branches on the same flag.
			if (vehicle.hasBind) {
				mBindAccredit.setText("车辆授权");
				mUnBindDelete.setText("车辆解绑");
			} else {
				mBindAccredit.setText("车辆绑定");
				mUnBindDelete.setText("删除车辆");
			}
			if (vehicle.isPublic) {
				if (vehicle.publicInfo == null || vehicle.publicInfo.equals("")) {
					mPublicInfo.setText("未填写公开信息");
				} else {
					mPublicInfo.setText(vehicle.publicInfo);
				}
				if (mobilePhone != null) {
					if (!Utils.isStringEmpty(vehicle.vehiclePhone)) {
						mobilePhone.setText(vehicle.vehiclePhone);
					}
				}
				mBtnPublic.setChecked(true);
			} else {
				mBtnPublic.setChecked(false);
				mPublicInfo.setText("");
			}
			if (vehicle.isHide) {
				mBtnHide.setChecked(true);
			} else {
				mBtnHide.setChecked(false);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each branch acts only when the new toggle state differs from the vehicle's, so a toggle
		// set by reLoadData to match the vehicle starts no dialog or request.
		if (buttonView.equals(mBtnPublic)) {
			if (isChecked) {
				if (!vehicle.isPublic) {
					// Turning public on only opens the dialog; the vehicle stays private until the
					// server confirms, and cancelling reloads, which unchecks the toggle again.
					showPublicDialog();
				}
			} else {
				if (vehicle.isPublic) {
					// Going private sends empty info and no carpool, with the vehicle's own phone.
					mPhone = vehicle.vehiclePhone;
					setPublic(false, false, "", null);
				}
			}
		} else if (buttonView.equals(mBtnHide)) {
			if (isChecked) {
				if (!vehicle.isHide) {
					// As with public, the vehicle stays visible until the server confirms hiding.
					showHideDialog();
				}
			} else {
				if (vehicle.isHide) {
					setHide(false);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(getLeftDefaultButton())) {
			hide();
		} else if (v.equals(mBindAccredit)) {
			if (vehicle.hasBind) {
				xfinder.getVehiclePermissionManageView().show(vehicle);
			} else {
				xfinder.getVehicleBindView().show(vehicle);
			}
		} else if (v.equals(mUnBindDelete)) {
			if (vehicle.hasBind) {
				unBindVehicle();
			} else {
				delVehicle();
			}
		}  else if (v.equals(mPublic)) {
			// Tapping the info row edits an already public vehicle; for a private one the toggle
			// is the way in.
			if (vehicle.isPublic) {
				showPublicDialog();
			}
		}
	}

	/**
	 * Asks for confirmation, naming the vehicle by display name or plate, and sends the delete
	 * only on OK; uiSuccess then removes it from the list and closes this view.
	 */
	public void delVehicle() {
		final IAlertDialog dialog = new IAlertDialog(xfinder, "提醒", "确定删除车辆 "
				+ (Utils.isStringEmpty(vehicle.idName)?vehicle.lpno:vehicle.idName) + " ?", "确定", null, "取消");
		dialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String param = PackagePostData.delVehicle(vehicle.objId);
				// The reply is handled in uiSuccess or uiError under EventId.delVehicle.
				netWorkThread = new NetWorkThread(mHandler, EventId.delVehicle, param, true, xfinder);
				netWorkThread.start();
				xfinder.model.showProgress("删除车辆！");
			}
		});
		dialog.show();
	}
	
	public void unBindVehicle() {
		final IAlertDialog dialog = new IAlertDialog(xfinder, "提醒", "确定解绑车辆 "
				+ (Utils.isStringEmpty(vehicle.idName)?vehicle.lpno:vehicle.idName) + " ?", "确定", null, "取消");
		dialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String param = PackagePostData.unBindDeviceVehicle(vehicle.objId, null);
				netWorkThread = new NetWorkThread(mHandler, EventId.unBindDeviceVehicle, param, true, xfinder);
				netWorkThread.start();
				xfinder.model.showProgress("解绑车辆！");
			}
		});
		dialog.show();
	}
	
	/**
	 * Sends mPhone as the phone, so callers must set mPhone first; the dialog OK and the private
	 * branch both do. The same values go into an Intent carried as the thread tag, which uiSuccess
	 * reads back to update the vehicle only after the server accepts.
	 */
	public void setPublic(boolean isPublic, boolean canCarPool , String publicInfo, MyEditText mobilePhone) {
		this.mobilePhone = mobilePhone;
		Intent intent = new Intent();
		intent.putExtra("isPublic", isPublic);
		intent.putExtra("canCarPool", canCarPool);
		intent.putExtra("publicInfo", publicInfo);
		intent.putExtra("vehiclePhone", mPhone);
		String param = PackagePostData.transformVehiclePublicState(vehicle.objId, isPublic,canCarPool, publicInfo,mPhone);
		netWorkThread = new NetWorkThread(mHandler, EventId.transformVehiclePublicState, param, true, xfinder);
		netWorkThread.tag = intent;
		netWorkThread.start();
		xfinder.model.showProgress("设置公开状态");
	}

	public void setHide(boolean isHide) {
		// The server takes the flag as "1" or "0"; the Boolean itself rides in the tag for
		// uiSuccess.
		String param = PackagePostData.transformVehicleInvisibleState(vehicle.objId, isHide?"1":"0");
		netWorkThread = new NetWorkThread(mHandler, EventId.transformVehicleInvisibleState, param, true, xfinder);
		netWorkThread.tag = isHide;
		netWorkThread.start();
		xfinder.model.showProgress("设置隐藏状态");
	}

	/**
	 * Builds the confirm dialog with a carpool checkbox, a public-info field and a phone field
	 * placed below the message, prefilled from the vehicle.
	 */
	public void showPublicDialog() {
		final IAlertDialog dialog = new IAlertDialog(xfinder, "公开车辆", xfinder.getResourceString(R.string.tips_public), "确定", null, "取消");
		View v = LayoutInflater.from(xfinder).inflate(R.layout.public_content, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.alert_dialog_content);
        dialog.addCustomContent(v, layoutParams);
        final CheckBox carpool = (CheckBox)v.findViewById(R.id.cb_carpoll);
        final MyEditText publicInfo = (MyEditText) v.findViewById(R.id.et_input);
        final MyEditText mobilePhone = (MyEditText)v.findViewById(R.id.mobilephone);
        publicInfo.setHint(R.string.input_publicInfo);
        publicInfo.setLines(2);
        mobilePhone.setHint(R.string.input_mobilephone);
        mobilePhone.setText(vehicle.vehiclePhone);
        mobilePhone.setNumber();
        // While carpool is ticked the phone field is shown; otherwise its starting visibility
        // comes from the layout.
        if(vehicle.canCarpool){
        	carpool.setChecked(vehicle.canCarpool);
        	mobilePhone.setVisibility(View.VISIBLE);
        }
        carpool.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				 if(isChecked){
					 carpool.setChecked(true);
					 mobilePhone.setVisibility(View.VISIBLE);
				 }else{
					 carpool.setChecked(false);
					 mobilePhone.setVisibility(View.GONE);
				 }
			}
		});
        
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	xfinder.hideSoftKeyboard(publicInfo);
            	xfinder.hideSoftKeyboard(mobilePhone);
                dialog.dismiss();
                // Reloading unchecks the public toggle if this dialog was opened by turning it on.
                reLoadData();
            }
        });
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	boolean canCarPool = carpool.isChecked();
            	mPhone = mobilePhone.getText();
            	// Carpool needs a phone: with carpool ticked and an empty phone, a toast is shown,
            	// nothing is sent and the dialog stays open.
            	if(canCarPool&&"".equals(mPhone)){
            		Toast.makeText(xfinder, "拼车必须输入手机号码!", 0).show();
            	}else{
                	String pi = publicInfo.getText();
                	setPublic(true ,canCarPool, pi,mobilePhone);
                	dialog.dismiss();
            	}
            }
        });
        publicInfo.setText(vehicle.publicInfo);
		dialog.show();
	}

	public void showHideDialog() {
		final IAlertDialog dialog = new IAlertDialog(xfinder, "隐藏行踪", xfinder.getResourceString(R.string.tips_hide), "确定", null, "取消");
		dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Puts the hide toggle back off, since the vehicle is still not hidden.
                reLoadData(); 
            }
        });
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHide(true);
                dialog.dismiss();
            }
        });
		dialog.show();
	}
	
	@Override
	protected void uiSuccess(ResultJson resultJson) {
		super.uiSuccess(resultJson);
		
		switch (resultJson.eventId) {
		case EventId.delVehicle:
			Toast.makeText(xfinder, "删除成功！", Toast.LENGTH_SHORT).show();
			hide();
			// Takes the deleted vehicle out of the shared list after closing and notifies again so
			// the list shows the removal.
			xfinder.getVehicleManageView().adapter.removeItem(vehicle);
			xfinder.getVehicleManageView().adapter.notifyDataSetChanged();
			xfinder.refreshVehicleExam();
			break;
		case EventId.transformVehiclePublicState:
			Toast.makeText(xfinder, "设置成功！", Toast.LENGTH_SHORT).show();
			// The vehicle gets the values that were requested, read from the tag, not from the
			// response body.
			Intent intent = (Intent)resultJson.tag;
			boolean ispublic =  intent.getBooleanExtra("isPublic", false);
			boolean canCarPool = intent.getBooleanExtra("canCarPool", false);
			String publicInfo = intent.getStringExtra("publicInfo");
			String vehiclePhone = intent.getStringExtra("vehiclePhone");
			vehicle.isPublic = ispublic;
			vehicle.canCarpool = canCarPool;
			vehicle.publicInfo = publicInfo;
			vehicle.vehiclePhone = vehiclePhone;
			reLoadData();			
			break;
		case EventId.transformVehicleInvisibleState:
			Toast.makeText(xfinder, "设置成功！", Toast.LENGTH_SHORT).show();
			boolean hide = (Boolean)resultJson.tag;
			vehicle.isHide = hide;
			reLoadData();			
			break;
		case EventId.unBindDeviceVehicle:
			Toast.makeText(xfinder, "解绑成功！", Toast.LENGTH_SHORT).show();
			// Unbinding keeps the vehicle in the list, so reLoadData switches the buttons to bind
			// and delete.
			vehicle.hasBind = false;
			xfinder.getVehicleManageView().adapter.notifyDataSetChanged();
			reLoadData();
			xfinder.refreshVehicleExam();
			break;
		}
	}

	@Override
	protected void uiError(MyMessage message) {
		super.uiError(message);
		
		switch (message.EventId) {
		case EventId.delVehicle:
		case EventId.transformVehiclePublicState:
		case EventId.transformVehicleInvisibleState:
		case EventId.unBindDeviceVehicle:
			// Message is taken from the server's resultNote, else a plain string, else a fixed
			// connection-failed text.
			if (message.obj instanceof ResultJson) {
				ResultJson r = (ResultJson) message.obj;
				Toast.makeText(xfinder, r.resultNote, Toast.LENGTH_SHORT).show();
			} else if (message.obj instanceof String) {
				Toast.makeText(xfinder, (String)message.obj, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(xfinder, "连接失败", Toast.LENGTH_SHORT).show();
			}
			// Reverts any toggle the user flipped, since the vehicle fields were not changed.
			reLoadData();
			break;
		}
	}
}
