/*
 * Progress dialog built on MyDialog: it inflates dialog_progress, binds the title and message
 * views, and setTitle writes the given text into the title view.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.widget.TextView;

import com.tordalia.woxingtong.R;

public class MyProgressDialog extends MyDialog{
	TextView tv_title;
	TextView tv_msg;
	
	public MyProgressDialog(Context context, int theme, int position) {
		super(context, theme, position);
		setContentView(R.layout.dialog_progress);
		tv_title = (TextView) findViewById(R.id.Title);
		tv_msg = (TextView) findViewById(R.id.Message);
	}
	public void setTitle(String msg){
		tv_title.setText(msg);
	}
}
