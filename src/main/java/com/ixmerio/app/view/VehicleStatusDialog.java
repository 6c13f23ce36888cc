/*
 * Shows a dialog with two checkboxes, for a public vehicle and online user access, plus OK and
 * Cancel buttons. setCheckBoxState records the starting values, so the change methods can later
 * report which boxes the user toggled.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.tordalia.woxingtong.R;

public class VehicleStatusDialog extends MyDialog{

	Button bt_ok; //确定按钮
	Button bt_cancel; //取消按钮
	CheckBox cbPublic; //公开车辆
	CheckBox cbOnline; //在线用户访问
	/**
	 * Both stay false until setCheckBoxState is called, so the change checks compare against false
	 * before that.
	 */
	boolean isPublic,isOnline; //记住入参状态，便于对比复选框是否发生变化

	public VehicleStatusDialog(Context context, int theme, int style) {
		super(context, theme, style);
		setContentView(R.layout.vehicle_status);
		bt_ok = (Button)findViewById(R.id.ok);
		bt_cancel = (Button)findViewById(R.id.cancel);
		cbPublic = (CheckBox)findViewById(R.id.checkbox_ispublic);
		cbOnline = (CheckBox)findViewById(R.id.checkbox_isonline);
		// Cancel dismisses by default; setCancelButtonOnClickListener replaces this listener, so a
		// new one must dismiss the dialog itself.
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	public void setCheckBoxState(boolean isPublic, boolean isOnline) {
		this.isPublic = isPublic;
		this.isOnline = isOnline;
		cbOnline.setChecked(isOnline);
		cbPublic.setChecked(isPublic);
	}
	public boolean getIsPublic() {
		return cbPublic.isChecked();
	}
	public boolean getIsOnline() {
		return cbOnline.isChecked();
	}
	/**
	 * True when the box differs from the starting value; for example after setCheckBoxState(true,
	 * false) and unchecking public, this returns true.
	 */
	public boolean isPublicChange() {
		return !(cbPublic.isChecked() == isPublic);
	}
	public boolean isOnlineChange() {
		return !(cbOnline.isChecked() == isOnline);
	}
	public void setOkButtonText(String text) {
		bt_ok.setText(text);
	}
	public void setCancelButtonText(String text) {
		bt_cancel.setText(text);
	}
	/**
	 * OK has no listener until this is called, so tapping it does nothing before that.
	 */
	public void setOkButtonOnClickListener(View.OnClickListener listener) {
		bt_ok.setOnClickListener(listener);
	}
	public void setCancelButtonOnClickListener(View.OnClickListener listener) {
		bt_cancel.setOnClickListener(listener);
	}
}
