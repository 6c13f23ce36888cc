/*
 * Fills a MyDialog, which sets the window's position and animation, with a layout of a title, a
 * message and four buttons. It exposes one setter per view so callers can set text, visibility and
 * clicks before showing it. No button gets a default listener here, so none of them, the close
 * button included, dismisses the dialog unless the caller's listener does.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tordalia.woxingtong.R;

public class MyAlertDialog extends MyDialog {
	TextView tv_title,tv_msg;
	Button bt_ok,bt_cancel,bt_close,bt_gone;

	public MyAlertDialog(Context context, int theme,int position) {
		super(context, theme,position);
		// The layout must be set before the lookups below, which would otherwise find nothing and
		// return null.
		setContentView(R.layout.dialog_alert);
		
		tv_title = (TextView)findViewById(R.id.Title);
		tv_msg = (TextView)findViewById(R.id.Message);
		bt_ok = (Button)findViewById(R.id.ok);
		bt_cancel = (Button)findViewById(R.id.cancel);
		bt_close = (Button)findViewById(R.id.btn_close);
		bt_gone = (Button)findViewById(R.id.gone);
		
	}

	public void setTitle(String msg){
		tv_title.setText(msg);
	}
	
	public void setMessage(String msg){
		tv_msg.setText(msg);
	}
	
	public void setOkButtonText(String text){
		bt_ok.setText(text);
	}
	
	public void setCancelButtonText(String text){
		bt_cancel.setText(text);
	}
	public void setOkButtonOnClickListener(View.OnClickListener listener){
		bt_ok.setOnClickListener(listener);
	}
	public void setCancelButtonOnClickListener(View.OnClickListener listener){
		bt_cancel.setOnClickListener(listener);
	}
	public void setCloseButtonOnClickListener(View.OnClickListener listener){
		bt_close.setOnClickListener(listener);
	}
	/**
	 * flag goes straight to setVisibility, so pass View.VISIBLE, View.INVISIBLE or View.GONE;
	 * INVISIBLE keeps the button's space in the layout, GONE frees it.
	 */
	public void setOkButtonVisible(int flag){
		bt_ok.setVisibility(flag);
	}
	public void setCancelButtonVisible(int flag){
		bt_cancel.setVisibility(flag);
	}
	public void setCloseButtonVisible(int flag){
		bt_close.setVisibility(flag);
	}
	public void setGoneButtonText(String text){
		bt_gone.setText(text);
	}
	public void setGoneButtonVisible(int flag){
		bt_gone.setVisibility(flag);
	}
	public void setGoneButtonOnClickListener(View.OnClickListener listener){
		bt_gone.setOnClickListener(listener);
	}
	
}
