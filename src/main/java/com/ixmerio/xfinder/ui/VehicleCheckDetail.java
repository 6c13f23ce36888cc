/*
 * Shows a vehicle's real-time condition as an HTML page inside a pop view. show() blanks the
 * WebView and records the vehicle id and plate. It then hands them to a PopMenu, whose callback
 * either shows an error or calls getMyRealTimeDetectHtml. That method starts a NetWorkThread that
 * reports back through mHandler, and the inherited uiSuccess/uiError hooks route the reply by
 * event id. The WebView and errorinfo are always toggled as a pair, so exactly one of them is
 * visible after any of these paths.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.MenuDialog;
import com.ixmerio.app.view.MyFootView;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.GroupAdapter;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import org.json.JSONException;

public class VehicleCheckDetail extends PopView implements View.OnClickListener {

	private boolean getNext;
	private int pageNo = 0;
	private int pages = 0;
	/**
	 * Shared by every loadDataWithBaseURL call in this class, including the blank page loaded by
	 * show().
	 */
	private final String mimeType = "text/html";
	private final String encoding = "utf-8";
	private WebView webView;
	Drawable img_on, img_off;

	private GroupAdapter groupAdapter;
	private View view;
	private ListView lv_group;
	protected MyFootView footView;
	private PopupWindow popupWindow;
	private Button mBtnLeft;

	private TextView errorinfo;
	private MenuDialog mDialog;
	private PopMenu popMenu;
	/**
	 * Hold the vehicle last passed to show() or picked through the pop menu callback.
	 */
	String globalLpno = "";
	String globalVehicleId = "";
	int count = 0;

	Context context1;

	public VehicleCheckDetail(Context context, int type) {
		super(context, type);
		this.context1 = context;

		setContentView(R.layout.vehiclecheckdetail);

		// The PopMenu gets the view from getTextView(); uiError makes that view non-clickable when
		// the vehicle list request fails.
		popMenu = new PopMenu(xfinder, getTextView());

		LayoutInflater inflater = (LayoutInflater) context1.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		groupAdapter = new GroupAdapter(context1);
		view = inflater.inflate(R.layout.group_list, null);

		// 创建自定义的适配器给ListView提供数据
		lv_group = (ListView) view.findViewById(R.id.lvGroup);
		lv_group.setAdapter(groupAdapter);
		footView = new MyFootView(context);

		mBtnLeft = this.getLeftDefaultButton();
		mBtnLeft.setText(R.string.btn_left_default);
		mBtnLeft.setOnClickListener(this);
		this.getRightDefalutButton().setVisibility(View.GONE);

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		errorinfo = (TextView) findViewById(R.id.errorinfo);

		setTitle("");
	}

	public void getMyRealTimeDetectHtml(String vehicleId, String lpno) {
		setTitle(lpno);
		// Any running request is cancelled before netWorkThread is replaced, so a slow earlier
		// reply for another vehicle is not processed.
		cancelThread();
		xfinder.model.showProgress("正在获取实时车况");
		String param = PackagePostData.realTimeDetectHtml(vehicleId);
		// The reply arrives later on mHandler and reaches uiSuccess or uiError tagged with
		// EventId.getRealTimeDetectHtml.
		netWorkThread = new NetWorkThread(mHandler, EventId.getRealTimeDetectHtml, param, true, xfinder);
		netWorkThread.start();
		globalLpno = lpno;
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBtnLeft)) {
			xfinder.hidePopView();
		}
	}

	private void showRealTimeDetectHtml(ResultJson rj) {
		errorinfo.setVisibility(View.INVISIBLE);
		webView.setVisibility(View.VISIBLE);
		try {
			// The page is expected under detail's "webPage" key. If the key is missing, the
			// JSONException is only printed and the WebView keeps whatever it showed before.
			String webPageInfo = rj.detail.getString("webPage");
			webView.loadDataWithBaseURL("", webPageInfo, mimeType, encoding, "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void show(String vehicleId, final String lpno) {
		// Clears the previous vehicle's page so it is not shown while the new one is fetched.
		webView.loadDataWithBaseURL("", "", mimeType, encoding, "");
		setTitle(lpno);
		globalVehicleId = vehicleId;
		globalLpno = lpno;

		popMenu.showPopMenu(vehicleId, lpno, new Refreshable() {

			@Override
			public void doRetrieve(String objId, final String lpno) {
				// an empty id means lookup failed; lpno then carries the error text
				if ("".equals(objId)) {
					setTitle("实时车况");
					showError(lpno);
					Toast.makeText(xfinder, lpno, Toast.LENGTH_SHORT).show();
				} else {
					setTitle(lpno);
					globalVehicleId = objId;
					globalLpno = lpno;
					getMyRealTimeDetectHtml(globalVehicleId, globalLpno);
				}

			}
		});
		// Resets to the page view in case an earlier error left errorinfo visible.
		errorinfo.setVisibility(View.INVISIBLE);
		webView.setVisibility(View.VISIBLE);
		super.show();
	}

	private void showError(ResultJson rj) {
		errorinfo.setVisibility(View.VISIBLE);
		webView.setVisibility(View.INVISIBLE);
		errorinfo.setText(rj.resultNote);
	}

	private void showError(String text) {
		errorinfo.setVisibility(View.VISIBLE);
		webView.setVisibility(View.INVISIBLE);
		errorinfo.setText(text);
	}

	@Override
	protected void uiSuccess(ResultJson rj) {
		super.uiSuccess(rj);
		// Only the real-time page event is handled here; every other event goes only to the
		// superclass.
		switch (rj.eventId) {
		case EventId.getRealTimeDetectHtml:
			showRealTimeDetectHtml(rj);
			break;
		}
	}

	@Override
	protected void uiError(MyMessage mobj) {
		super.uiError(mobj);
		// Messages whose obj is not a ResultJson get no handling beyond super.uiError.
		if (mobj.obj instanceof ResultJson) {
			ResultJson result = (ResultJson) mobj.obj;
			switch (result.eventId) {
			case EventId.getRealTimeDetectHtml:
				showError(result);
				break;
			}

			switch (result.eventId) {
			// If the vehicle list request fails, the title resets and the server's resultNote
			// replaces the page.
			case EventId.getMySimpVehicleList: {
				String errorMsg = "";
				if (mobj.obj instanceof ResultJson)
					errorMsg = result.resultNote;
				else if (mobj.obj instanceof String)
					errorMsg = (String) mobj.obj;
				setTitle("实时车况");
				this.getTextView().setClickable(false);
				showError(errorMsg);
				break;
			}
			}
		}
	}
}
