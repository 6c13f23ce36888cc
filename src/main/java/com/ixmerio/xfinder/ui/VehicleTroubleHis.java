/*
 * A pop-up list of a vehicle's trouble-code history, loaded page by page. show(vehicleId) resets
 * paging, clears the adapter and asks for page 0. getTroubleHis records the requested page and
 * posts a vehicleTroubleCodeHis request. uiSuccess stores the page numbers, updates the footer and
 * appends one VehicleTroubleInfo per entry. Scrolling to the end asks for the next page, and the
 * footer's refresh button repeats the page requested last.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.ixmerio.app.view.MyFootView;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.model.VehicleTroubleHisAdapter;
import com.ixmerio.xfinder.model.VehicleTroubleInfo;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆故障历史记录，分页显示(事件64)。
 */
public class VehicleTroubleHis extends PopView implements View.OnClickListener {

	String globalVehicleId;
	int pageNo;
	int pages;
	boolean getNext = true;
	/**
	 * requestedPage is the page asked for last, so a retry after an error repeats exactly that
	 * page.
	 */
	private int requestedPage;

	Button btnLeft;
	MyFootView footView;
	Button refreshButton;
	ListView listview;
	VehicleTroubleHisAdapter adapter;

	public VehicleTroubleHis(Context context, int theme, int position) {
		super(context, position);
		setContentView(R.layout.vehicletroublehis);
		setTitle(xfinder.getResourceString(R.string.vehicletroublehis));
		btnLeft = getLeftDefaultButton();
		btnLeft.setText(R.string.goback);
		btnLeft.setOnClickListener(this);

		footView = new MyFootView(context);
		refreshButton = footView.getRefreshButton();
		refreshButton.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		listview.addFooterView(footView, null, false);
		adapter = new VehicleTroubleHisAdapter(context);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount == firstVisibleItem + visibleItemCount) {
					// getNext is cleared before the request so repeated scroll callbacks at the
					// bottom do not send the same page again; uiSuccess sets it back.
					if (pageNo < pages - 1 && getNext) {
						getNext = false;
						getTroubleHis(pageNo + 1);
					}
				}
			}
		});
	}

	public void show(String vehicleId) {
		globalVehicleId = vehicleId;
		// With pageNo 0 and pages 0, the scroll listener asks for nothing before the first reply
		// arrives, because 0 < -1 is false.
		pageNo = 0;
		pages = 0;
		adapter.clear();
		adapter.notifyDataSetChanged();
		super.show();
		getTroubleHis(0);
	}

	private void getTroubleHis(int page) {
		cancelThread();
		requestedPage = page;
		footView.showGetingProgress();
		String param = PackagePostData.vehicleTroubleCodeHis(globalVehicleId, "", "", "", page);
		netWorkThread = new NetWorkThread(mHandler, EventId.vehicleTroubleCodeHis, param, true, xfinder);
		netWorkThread.start();
	}

	@Override
	protected void uiSuccess(ResultJson rj) {
		super.uiSuccess(rj);
		if (rj.eventId != EventId.vehicleTroubleCodeHis) {
			return;
		}
		pageNo = rj.pageNo;
		pages = rj.pages;
		getNext = true;
		// Example: pageNo 0 of pages 2 shows the pull-up hint, and pageNo 1 of 2 shows the
		// all-data text. The footer is set before parsing, so a parse error then replaces it with
		// the retry button.
		if (pageNo < pages - 1) {
			footView.showGetOverText("上拉显示更多！");
		} else {
			footView.showGetOverText(xfinder.getResourceString(R.string.getalldata));
		}
		try {
			JSONArray list = rj.detail.getJSONArray("troubleCodeHisList");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				// tcCode, tcMsg and tcReportTime are required. tcComment and tcDisappearTime
				// become empty strings when absent.
				adapter.getData().add(new VehicleTroubleInfo(o.getString("tcCode"), o.getString("tcMsg"),
						o.getString("tcReportTime"), o.optString("tcComment"), o.optString("tcDisappearTime")));
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
			footView.showRefreshButton("服务器返回报文无法解析！");
		}
	}

	@Override
	protected void uiError(MyMessage mobj) {
		// Errors for other events go only to the base class. Code 11 ends the list with its note,
		// and other results show a retry button.
		if (mobj.EventId == EventId.vehicleTroubleCodeHis) {
			if (mobj.obj instanceof ResultJson) {
				ResultJson rj = (ResultJson) mobj.obj;
				if (rj.result == 11) {
					footView.showGetOverText(rj.resultNote);
				} else {
					footView.showRefreshButton(rj.resultNote);
				}
			} else if (mobj.obj instanceof String) {
				footView.showRefreshButton((String) mobj.obj);
			}
		}
		super.uiError(mobj);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btnLeft)) {
			hide();
		} else if (v.equals(refreshButton)) {
			getTroubleHis(requestedPage);
		}
	}
}
