/*
 * Pop-up view for sending user feedback. The right title button submits the text box and the left
 * one hides the view. An empty box only shows a short toast. Otherwise a progress message appears
 * and a network thread posts the text with the login name under EventId.feedback. When uiSuccess
 * receives that event, it clears the box and confirms with a toast.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

public class FeedBack extends PopView {

	private XFinder xfinder;
	EditText et_input;
	Button btn_send;
	Button btnLeft,btnRight;
	
	public FeedBack(Context context, int ID) {
		super(context, ID);
        setContentView(R.layout.feedback);
        // The context must be an XFinder, because sendFeedBack uses it for toasts, resource
        // strings and the progress display.
        xfinder = (XFinder)context;
        
		this.setTitle("用户反馈");
		btnLeft = this.getLeftDefaultButton();
		btnLeft.setText(R.string.goback);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		btnRight = this.getRightDefalutButton();
		btnRight.setText("提交");
		
        et_input = (EditText) findViewById(R.id.feedback_input);
		
        btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendFeedBack();
			}
		});
	}
	
	void sendFeedBack(){
		// Only the exact empty string is rejected, so text made only of spaces is still sent.
		if("".equals(et_input.getText().toString())){
			Toast.makeText(xfinder, xfinder.getResourceString(R.string.input_feedback), 
					Toast.LENGTH_SHORT).show();
		}else{			
			xfinder.model.showProgress(xfinder.getResourceString(R.string.add_feedback));
			// The sender is MyApplication.Login_Name, read at the moment of sending.
			String param = PackagePostData.addFeedback(MyApplication.Login_Name,et_input.getText().toString());
			netWorkThread = new NetWorkThread(mHandler, EventId.feedback, param, true, xfinder);
			netWorkThread.start();
		}
	}
	
	@Override
	protected void uiSuccess(ResultJson rj) {
		// The base handling runs first. Only EventId.feedback replies then clear the input and
		// confirm, and any other event id falls through untouched.
		super.uiSuccess(rj);
		switch (rj.eventId) {
		case EventId.feedback:
			et_input.setText("");
			Toast.makeText(xfinder, "信息提交成功", 
					Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void uiError(MyMessage mobj) {
		super.uiError(mobj);
		int i = mobj.EventId;
	}

}
