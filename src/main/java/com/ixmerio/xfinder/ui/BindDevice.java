/*
 * Pop-up view for binding a device: it collects a registration code and two vehicle fields, checks
 * that none is empty, and starts a background request carrying them. The back button only hides
 * the view, and the right title button is hidden. Failed checks reuse one long toast, while a
 * valid entry shows a progress message and hands the request to a network thread that reports to
 * this view's handler.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.Toast;

import com.ixmerio.app.view.MyEditText;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

/**
 * 重新绑定设备
 */
public class BindDevice  extends PopView{

	MyEditText um_et_regCode01,um_et_vehicleName01,et_vehicleIdName;
	Button um_btn_regist01;
	Toast mToast;
	
	Button btnLeft,btnRight;
	
	public BindDevice(Context context,int ID) {
		super(context,ID);
		this.setContentView(R.layout.binddevice);
		// Created once with empty text and then reused through setText, so repeated invalid taps
		// refresh one toast instead of stacking new ones.
		mToast = Toast.makeText(this.getContext(), "", Toast.LENGTH_LONG);
		
		this.setTitle("设备绑定");
		btnLeft = this.getLeftDefaultButton();
		btnLeft.setText(R.string.goback);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});
		btnRight = this.getRightDefalutButton();
		btnRight.setVisibility(View.GONE);
		
		
		
		um_et_regCode01 = (MyEditText)findViewById(R.id.EditText01);
		um_et_regCode01.setHint(R.string.input_register_num);
		// The first two inputs move focus to the next field from the keyboard, and the third one
		// finishes entry.
		um_et_regCode01.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		um_et_vehicleName01 = (MyEditText) findViewById(R.id.EditText02);
		um_et_vehicleName01.setHint(R.string.input_vehicle_id);
		um_et_vehicleName01.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				
		et_vehicleIdName = (MyEditText) findViewById(R.id.EditText03);
		et_vehicleIdName.setImeOptions(EditorInfo.IME_ACTION_DONE);
		et_vehicleIdName.setHint(R.string.input_vehicle_idname);
		
		um_btn_regist01 = (Button) findViewById(R.id.Button01);
		um_btn_regist01.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String regcode = um_et_regCode01.getText().toString();
				String lpno = um_et_vehicleName01.getText().toString();
				String idName = et_vehicleIdName.getText().toString();
				// All three fields are required and Utils.isStringEmpty decides emptiness, so
				// nothing is sent unless every field passes.
				if(Utils.isStringEmpty(regcode) ||Utils.isStringEmpty(lpno)
						||Utils.isStringEmpty(idName)){
					mToast.setText(xfinder.getResourceString(R.string.bindinfo_incomplete));
					mToast.show();
				}else {
					// The arguments follow the order regBindDevice expects: the registration code,
					// then the third field's text, then the second field's text. This is not the
					// order the fields were read, and the type is fixed at "1".
					reBind(regcode,idName,lpno,"1");
				}
			}
		});
	}
	
	private void reBind(String regcode,String idName,String lpno,String type){
		// Any earlier request is cancelled first, before a new thread replaces netWorkThread.
		cancelThread();
		xfinder.model.showProgress(MyApplication.res.getString(R.string.binding));
		String param = PackagePostData.regBindDevice(regcode,idName,lpno,type);
		// The request is tagged EventId.regBindDevice, which lets the reply that reaches
		// getMyHandler() be told apart from other events.
		netWorkThread = new NetWorkThread(getMyHandler(), EventId.regBindDevice, param, true, xfinder);
		netWorkThread.start();
	}
}
