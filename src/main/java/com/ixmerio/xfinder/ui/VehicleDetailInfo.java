/*
 * Shows vehicle details as HTML in a pop view whose WebView exposes a JSObject bridge to page
 * scripts. setHtmlData loads the markup. Callers obtain uiHandler through getUiHandler and send
 * message 1 to show the view or 2 to show a parse-error dialog. The back button returns to the
 * vehicle detail view. The home button resets whichever vehicle lists exist and hides the pop
 * views.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.ixmerio.app.view.IAlertDialog;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.js.JSObject;
import com.tordalia.woxingtong.R;

public class VehicleDetailInfo extends PopView {
	XFinder xfinder;
	WebView webView;
	Button btnLeft;
	Button btnRight;

	public VehicleDetailInfo(Context context, int theme, int position) {
		super(context, position);
		setContentView(R.layout.dialog_vehiceldetail);
		// The context must be the XFinder activity, or this cast throws ClassCastException.
		xfinder = (XFinder) context;
		setTitle("详细信息");

		btnLeft = (Button) findViewById(R.id.button1);
		btnLeft.setText(R.string.goback);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				xfinder.getVehicleDetailView().show();
			}
		});

		btnRight = (Button) findViewById(R.id.button2);
		btnRight.setText("");
		btnRight.setBackgroundDrawable(xfinder.getResources().getDrawable(R.drawable.titlehome_btn));
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each list is reset only if it has already been created.
				if (xfinder.dialogMyVehicleList != null) {
					xfinder.dialogMyVehicleList.returnDefault();
				}
				if (xfinder.dialogOtherVehicleList != null) {
					xfinder.dialogOtherVehicleList.returnDefault();
				}
				xfinder.hidePopView();
			}
		});

		webView = (WebView) findViewById(R.id.detailInfo);
		webView.getSettings().setJavaScriptEnabled(true);
		// Scripts in the loaded page reach JSObject under the name "android"; it is given mHandler
		// from PopView.
		webView.addJavascriptInterface(new JSObject(context, webView, mHandler), "android");
		// Colour 0 is fully transparent ARGB, so the layout behind shows through the page.
		webView.setBackgroundColor(0);
	}

	// 1: show the view, 2: show the parse error dialog
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any other what value is ignored; the handler runs on the looper of the thread that
			// built this view.
			if (msg.what == 1)
				show();
			else if (msg.what == 2)
				showDialog();
		}
	};

	public Handler getUiHandler() {
		return uiHandler;
	}

	public void setHtmlData(String htmlData) {
		Log.e("htmlData", htmlData);
		webView.loadDataWithBaseURL("", htmlData, "text/html", "utf-8", "");
	}

	IAlertDialog dialog;

	public void showDialog() {
		// The dialog is built on first use and reused afterwards; its OK button only dismisses it.
		if (dialog == null) {
			dialog = new IAlertDialog(xfinder, xfinder.getString(R.string.remind), "数据无效，解析失败",
					xfinder.getString(R.string.btn_ok), null, null);
			dialog.setOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}else {
			dialog.show();
		}
	}
}
