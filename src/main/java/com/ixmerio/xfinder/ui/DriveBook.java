/*
 * Pop-up view that shows three web pages, one for each label of a button group. Each page is
 * loaded from the same server page with a different faqCat value: 1, 2 and 3. The constructor does
 * all the work. It sets the title, hides the right button and wires the left one to hide the view.
 * It then links the group button to the container layout, clears each page's memory cache, loads
 * the page and exposes a JSObject bridge tied to this view's handler.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ixmerio.app.view.GroupButton;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.js.JSObject;
import com.tordalia.woxingtong.R;

public class DriveBook extends PopView {
	Context context;
	XFinder xfinder;
	WebView webTrafficRulesInfo;
	WebView webDailyRouteInfo;
	WebView webVehicleMaintenanceInfo;
	RelativeLayout layout;
	GroupButton groupButton;

	public DriveBook(Context context, int ID) {
		super(context, ID);
		this.context = context;
		// The context must be an XFinder activity, because any other context makes this cast throw
		// ClassCastException.
		xfinder = (XFinder) context;
		setContentView(R.layout.drivebook);
		
		setTitle(xfinder.getString(R.string.traffic_collection));
		getRightDefalutButton().setVisibility(View.GONE);
		getLeftDefaultButton().setText(xfinder.getString(R.string.btn_left_default));
		getLeftDefaultButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();					
			}
		});
		layout= (RelativeLayout) findViewById(R.id.webview_reallayout);
		groupButton= (GroupButton) findViewById(R.id.groupbtn);
		// The button labels come from the driveBook string array, and the layout is handed to the
		// group button together with them.
		groupButton.setContent(MyApplication.res.getStringArray(R.array.driveBook), layout);
		webTrafficRulesInfo = (WebView) findViewById(R.id.trafficRulesInfo);
		webDailyRouteInfo = (WebView) findViewById(R.id.dailyRouteInfo);
		webVehicleMaintenanceInfo = (WebView) findViewById(R.id.vehicleMaintenanceInfo);

		// clearCache(false) empties only each WebView's memory cache and keeps cached files on
		// disk.
		webTrafficRulesInfo.clearCache(false);
		webDailyRouteInfo.clearCache(false);
		webVehicleMaintenanceInfo.clearCache(false);

		webTrafficRulesInfo
				.loadUrl("http://app.service.example:19080/saasapi/driveBook.jsp?faqCat=1");
		webDailyRouteInfo
				.loadUrl("http://app.service.example:19080/saasapi/driveBook.jsp?faqCat=2");
		webVehicleMaintenanceInfo
				.loadUrl("http://app.service.example:19080/saasapi/driveBook.jsp?faqCat=3");

		// Each page gets its own JSObject registered under the name "android". Page scripts reach
		// native code through that name, and each bridge holds its own WebView and mHandler.
		webTrafficRulesInfo.addJavascriptInterface(new JSObject(context,
				webTrafficRulesInfo, mHandler), "android");
		webDailyRouteInfo.addJavascriptInterface(new JSObject(context,
				webDailyRouteInfo, mHandler), "android");
		webVehicleMaintenanceInfo.addJavascriptInterface(new JSObject(context,
				webVehicleMaintenanceInfo, mHandler), "android");

	}

	@Override
	public void show() {
		super.show();
	}

}
