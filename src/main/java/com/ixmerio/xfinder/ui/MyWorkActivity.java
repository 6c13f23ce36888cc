/*
 * Base activity that turns worker-thread messages into UI updates: uiHandler reads a MyMessage
 * from each Message and, by its what code, shows a toast or closes the progress dialog and calls
 * the subclass's uiSuccess or uiError. showProgress keeps a single progress dialog, which these
 * handlers dismiss, and showResult reuses one Toast. Subclasses supply cancelThread, uiSuccess and
 * uiError.
 */
package com.ixmerio.xfinder.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.ixmerio.app.view.MyProgressDialog;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.ResultJson;
import com.tordalia.woxingtong.R;

/**
 * 加入了线程 和 界面的监听
 * */
public abstract class MyWorkActivity extends MyActivity {
	protected LayoutInflater mInflater;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		// One Toast is created here and its text replaced in showResult, so consecutive messages
		// update the same toast; showResult always sets new text before showing it.
		toast = Toast.makeText(this, "111", 0);
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message must carry a MyMessage in obj, as it is cast before what is
				// checked; code 0 does nothing, and code 3 passes isStart true, so showResult
				// shows nothing for it.
				MyMessage mobj = (MyMessage) msg.obj;
				if (msg.what == 0) {
				} else if (msg.what == 3) {
					if (mobj.showMessage && progressDialog != null)
						showResult("", true);
				} else if (msg.what == 4) {
					if (mobj.showMessage) {
						showResult(mobj.obj, false);
					}
				} else if (msg.what == 1) {
					// Success and error both close the dialog before handing the payload to the
					// subclass, but only for messages flagged showMessage.
					if (mobj.showMessage && progressDialog != null)
						progressDialog.dismiss();
					uiSuccess((ResultJson) mobj.obj);
				} else if (msg.what == 2) {
					if (mobj.showMessage && progressDialog != null)
						progressDialog.dismiss();
					uiError(mobj.obj);
				}
			}
		};
	}

	public MyProgressDialog progressDialog;

	/**
	 * 显示对话框
	 */
	public void showProgress(String title) {
		// Any existing dialog is dismissed and replaced, so only one is open. It is not
		// cancelable, so it stays until uiHandler dismisses it on a flagged reply or onDestroy
		// runs.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (progressDialog == null) {
			progressDialog = new MyProgressDialog(this, R.style.MyDialog, 0);
			progressDialog.setCancelable(false);
		}
		progressDialog.setTitle(title);
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * 取消线程
	 * */
	public abstract void cancelThread();

	Toast toast;

	/**
	 * 显示信息
	 */
	public void showResult(Object strResId, boolean isStart) {
		// Toasts only while the progress dialog is showing; the payload must be a ResultJson or a
		// String, as anything else fails the cast.
		if (progressDialog != null && progressDialog.isShowing()&&!isStart) {
			if (strResId instanceof ResultJson) {
				toast.setText(((ResultJson) strResId).resultNote);
			} else {
				toast.setText((String) strResId);
			}
			toast.show();
		}
	}

	public Handler uiHandler;

	/**
	 * 建立连接成功 图形操作.
	 */
	public abstract void uiSuccess(ResultJson r);

	public abstract void uiError(Object o);

	@Override
	protected void onDestroy() {
		System.out.println(this.toString() + " " + "MyWorkActivity finish");
		if(progressDialog!= null)
			progressDialog.dismiss();
		super.onDestroy();
	}
}
