/*
 * Drives a title TextView that opens a popup list of the user's vehicles and reports the chosen
 * vehicle through a Refreshable callback. showPopMenu stores the current vehicle and callback,
 * then requests page 0 on a NetWorkThread. Replies come back on mHandler and go through uiSuccess
 * or uiError. showMySimpVehicle fills the adapter and picks a default vehicle, then chains
 * requests for the remaining pages. Tapping the title opens the popup sized to its rows, and
 * tapping a row reports that vehicle. showPopMenu must run before any reply or row tap, because
 * both call refreshable.
 */
package com.ixmerio.xfinder.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.MyProgressDialog;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.GroupAdapter;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.model.VehicleInfo;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopMenu {
	private static final String TAG = "PopMenu";
	private TextView textView;// 弹出窗口的 属性名
	private PopupWindow popupWindow;// 点击属性的弹出窗口
	private ListView lv_group; // 弹出列表
	private View view;// 弹出视图
	private GroupAdapter groupAdapter;// 弹出列表的适配器
	private XFinder context;
	private MyProgressDialog progressDialog;
	/**
	 * Arrow shown at the right of the title: img_on while the popup is open, img_off while the
	 * list is ready but closed.
	 */
	Drawable img_on;
	Drawable img_off;
	/**
	 * Current selection; showMySimpVehicle sets both to the first row when globalLpno arrives
	 * empty.
	 */
	String globalVehicleId;
	String globalLpno;
	Refreshable refreshable;
	/**
	 * Paging state copied from the last reply; count is the number of rows in that reply only, not
	 * the running total.
	 */
	int pages, pageNo, count;
	Toast toast;

	/**
	 * Receives NetWorkThread results on the main thread; msg.obj must be a MyMessage, and a null
	 * obj is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() { // 该handle用于将子线程的数据返回到主线程中

		public void handleMessage(Message msg) {
			MyMessage mobj = (MyMessage) msg.obj;
			if (mobj != null) {

				// what 1 carries a ResultJson for uiSuccess, 2 an error for uiError; 3 and 4 go to
				// showResult, which does nothing here.
				switch (msg.what) {
				case 1:
					// The progress dialog is dismissed only when the request asked for visible
					// messages, and only if a dialog exists.
					if (mobj.showMessage && progressDialog != null) {
						progressDialog.dismiss();
					}
					uiSuccess((ResultJson) mobj.obj);
					break;
				case 2:
					if (mobj.showMessage && progressDialog != null) {
						progressDialog.dismiss();
					}

					uiError(mobj);
					break;
				case 3:
					if (mobj.showMessage) {
						showResult("", true);
					}

					break;
				case 4:
					if (mobj.showMessage) {
						showResult(mobj.obj, false);
					}
					break;
				default:
					break;
				}
			}
		}
	};

	// 构造函数
	public PopMenu(Context context, TextView txt) {
		// The cast requires the passed Context to be an XFinder; any other activity throws
		// ClassCastException here.
		this.context = (XFinder) context;
		this.textView = txt;
		Resources res = this.context.getResources();
		img_off = res.getDrawable(R.drawable.grouppoint_titlebar_nor);
		img_on = res.getDrawable(R.drawable.grouppoint_titlebar_sel);

		// setCompoundDrawables draws nothing useful unless bounds are set, so each arrow gets its
		// intrinsic minimum size once.
		img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
		img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.group_list, null);

		lv_group = (ListView) view.findViewById(R.id.lvGroup);

		groupAdapter = new GroupAdapter(context);
		lv_group.setAdapter(groupAdapter);
		// The title stays inert and arrowless until showMySimpVehicle receives at least one
		// vehicle.
		textView.setClickable(false);
		textView.setCompoundDrawables(null, null, null, null);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				textView.setCompoundDrawables(null, null, img_on, null);
				showWindow(v);

			}
		});
	}

	// 弹出列表的具体区域
	@SuppressWarnings("deprecation")
	public void showWindow(View parent) {

		// 计算整个List缩放到ListView里的需要的高度

		int totalListItemHeight = 0;
		// Each row is built through the adapter and measured unconstrained, so the popup height
		// matches the real rows.
		for (int i = 0; i < groupAdapter.getCount(); i++) {
			View listItem = groupAdapter.getView(i, null, lv_group);
			listItem.measure(0, 0);
			totalListItemHeight += listItem.getMeasuredHeight();
		}

		// 分割线的高度
		int totalDividerHeight = lv_group.getDividerHeight() * (groupAdapter.getCount() - 1);
		// Example: 3 rows of 48 px with a 2 px divider give 144 + 4 = 148 px; on a 1920 px screen
		// the cap is 960, so 148 plus 60 dp is used.
		int totalHeight = totalListItemHeight + totalDividerHeight;
		int sh = context.getWindowManager().getDefaultDisplay().getHeight();
		int defh = sh / 2;
		if (totalHeight > defh) {
			totalHeight = defh;
		} else {
			totalHeight += Utils.dip2px(context, 60);
		}

		// A fresh 200 dp wide popup is made on every open; focusable plus outside-touchable lets a
		// tap outside close it.
		popupWindow = new PopupWindow(view, Utils.dip2px(context, 200), totalHeight);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
				textView.setCompoundDrawables(null, null, img_off, null);
			}
		});

		// A non-null background is what lets outside touches and the back key dismiss a
		// PopupWindow on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, Utils.dip2px(context, 68));

		// 选择列表项
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The label sent to the callback is idName when present, otherwise lpno;
				// globalLpno itself is left as it was.
				VehicleInfo info = groupAdapter.getItem(position);
				globalVehicleId = info.objId;
				refreshable.doRetrieve(info.objId, Utils.isStringEmpty(info.idName) ? info.lpno : info.idName);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

	}

	/**
	 * pageNo is reset to 0 so the first reply clears the adapter before rows are added.
	 */
	public void showPopMenu(String id, String lpno, Refreshable refresh) {
		this.globalVehicleId = id;
		this.globalLpno = lpno;
		refreshable = refresh;
		pageNo = 0;
		textView.setClickable(false);
		textView.setCompoundDrawables(null, null, null, null);
		getMySimpVehicleList();
	}

	public void getMySimpVehicleList() {
		// showPopMenu starts at page 0 and each reply asks for the next page until pages is reached;
		// only page 0 clears the adapter, so later pages append.
		String param = PackagePostData.mySimpVehicleList("0", pageNo);
		// The reply arrives in mHandler, and on success uiSuccess routes it to showMySimpVehicle.
		NetWorkThread nt = new NetWorkThread(mHandler, EventId.getMySimpVehicleList, param, true, context);
		nt.start();
	}

	protected void uiSuccess(com.ixmerio.xfinder.model.ResultJson rj) {

		// Only the vehicle-list event is handled; results for other event ids are dropped.
		switch (rj.eventId) {
		case EventId.getMySimpVehicleList:
			showMySimpVehicle(rj);
			break;

		default:
			break;
		}
	}

	public void showResult(Object re, boolean isError) {

	}

	public void showMySimpVehicle(com.ixmerio.xfinder.model.ResultJson rj) {
		pages = rj.pages;
		pageNo = rj.pageNo;
		// Page 0 replaces the list; later pages append to it.
		if (pageNo == 0) {
			groupAdapter.clear();
		}
		try {
			JSONArray arraySimpVehicleList = rj.detail.getJSONArray("vehicleList");
			// Example: pages = 3 gives requests for pages 0, 1 and 2, and the reply for page 2
			// stops the chain because 2 < 2 is false.
			count = arraySimpVehicleList.length();
			for (int i = 0; i < arraySimpVehicleList.length(); i++) {
				JSONObject detail = arraySimpVehicleList.getJSONObject(i);
				String objId = detail.getString("objId");
				String lpno = detail.getString("lpno");
				String idName = detail.getString("idName");
				VehicleInfo vi = new VehicleInfo(objId, lpno, idName);
				groupAdapter.addItem(vi);
			}
			// An empty lpno means no vehicle was preselected, and the first row is used. If the
			// list is also empty, the empty lpno is kept.
			if ("".equals(globalLpno) && groupAdapter.getCount() > 0) {
				globalVehicleId = groupAdapter.getItem(0).objId;
				globalLpno = groupAdapter.getItem(0).lpno;
				textView.setClickable(false);
			}
			// The menu is enabled only when this reply had rows.
			if (count > 0) {
				textView.setClickable(true);
				textView.setCompoundDrawables(null, null, img_off, null);
			}
			groupAdapter.notifyDataSetChanged();
			// Page 0 tells the caller which vehicle is current; later pages only add to the menu.
			if (pageNo == 0)
				refreshable.doRetrieve(globalVehicleId, globalLpno);
			if (pageNo < pages - 1) {
				pageNo++;
				getMySimpVehicleList();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The error text comes from ResultJson.resultNote or from a plain String, and stays empty for
	 * any other type.
	 */
	protected void uiError(com.ixmerio.xfinder.model.MyMessage mobj) {
		String error;
		switch (mobj.EventId) {
		case EventId.getMySimpVehicleList:
			error = "";
			if (mobj.obj instanceof ResultJson) {
				ResultJson r = (ResultJson) mobj.obj;
				error = r.resultNote;
			} else if (mobj.obj instanceof String) {
				error = (String) mobj.obj;
			}
			// An empty vehicle id tells the caller there is no vehicle, and the error text travels
			// in the lpno argument.
			refreshable.doRetrieve("", error);
			textView.setClickable(false);
			break;
		}
	}

}
