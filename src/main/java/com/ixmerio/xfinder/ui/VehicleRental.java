/*
 * Shows a paged list of car-rental companies for the city in xfinder.localcity, and opens the
 * vehicle list of a company when it is tapped. showRentalCorList resets the list and asks for page
 * 0. Each request runs on a NetWorkThread that reports back through mHandler to uiSuccess or
 * uiError. postData records pages and pageNo from the reply, appends the parsed companies to data
 * and sets mPoiNext, which lets the scroll listener fetch the next page once the last row comes
 * into view. The footer view shows progress, a retry button or an end-of-list text, depending on
 * the outcome.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ixmerio.app.view.MyFootView;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.RentalCopItem;
import com.ixmerio.xfinder.model.RentalCopsAdapter;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//租车服务公司列表
public class VehicleRental extends PopView {
	private ArrayList<RentalCopItem> data;
	private RentalCopsAdapter adapter;
	private ListView rentalcopsList;

	private boolean mPoiNext = false;
	private MyFootView footview;
	private int pages;
	private int pageNo;

	public VehicleRental(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.rental);
		setTitle(xfinder.getResourceString(R.string.vehicle_rental));
		getLeftDefaultButton().setText(
				xfinder.getResourceString(R.string.btn_left_default));
		getLeftDefaultButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing mPoiNext stops the scroll listener from starting a page load while the
				// view is hidden.
				mPoiNext = false;
				VehicleRental.this.hide();
			}
		});

		getRightDefalutButton().setVisibility(View.GONE);
		xfinder.getLocationCity();
		rentalcopsList = (ListView) findViewById(R.id.rental_list);

		rentalcopsList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (data.get(position) != null) {

							String corpId = VehicleRental.this.data
									.get(position).corpId;
							String phone = VehicleRental.this.data.get(position).servicePhone;
							String name = VehicleRental.this.data.get(position).corpName;

							// Hands the company's id, phone and name to the company vehicle view,
							// which loads that company's vehicles and uses the phone for its dial
							// button.
							VehicleRental.this.xfinder.getVehicleRentalCorpView().showVehicle(corpId,phone,name);
						}
					}
				});

		adapter = new RentalCopsAdapter(context);
		rentalcopsList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads the next page only when the last row (footer included) is on screen,
				// another page exists and no load is pending; with pages 3 and pageNo 1 the check
				// 2 < 3 passes and page 2 is requested, while at pageNo 2 the check 3 < 3 stops
				// further loads.
				if ((totalItemCount == (firstVisibleItem + visibleItemCount))
						&& pageNo + 1 < pages && mPoiNext) {
					// Cleared before the request so that further scroll events cannot fire a
					// second request for the same page; postData sets it again after a page is
					// parsed.
					mPoiNext = false;
					pageNo++;
					getRentalCorList(pageNo);
				}
			}
		});
		footview = new MyFootView(xfinder);
		Button btn_refersh = footview.getRefreshButton();
		btn_refersh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VehicleRental.this.footview.showGetingProgress();
				// Retries pageNo, which onScroll already advanced before the failed request, so
				// the same page is asked for again.
				getRentalCorList(pageNo);
			}
		});
		rentalcopsList.addFooterView(footview, null, false);
		rentalcopsList.setAdapter(adapter);
		// data is the list postData appends to, and the adapter is told to redraw after each page.
		data = adapter.getData();
	}

	public void showRentalCorList() {

		mPoiNext = false;
		adapter.clear();
		adapter.notifyDataSetChanged();
		footview.showGetingProgress();
		show();
		// Always starts from page 0; postData clears the rows again when page 0 arrives.
		getRentalCorList(0);
	}

	private void getRentalCorList(int pageNo) {

		// Without a located city no request is sent, and the footer says that the city is unknown
		// instead.
		if(!"".equals(xfinder.localcity)){
		String param = PackagePostData.rentCorpList(xfinder.localcity,
				String.valueOf(pageNo));
		netWorkThread = new NetWorkThread(mHandler, EventId.rentCorpList,
				param, true, xfinder);
		netWorkThread.start();
		
		}else{
			footview.showGetOverText("未获取到城市信息...");
		}
	}

	private void postData(ResultJson rj) {
		pages = rj.pages;
		pageNo = rj.pageNo;
		// Clears only when the reply is the first page and at least one page exists; for example,
		// pages 0 and pageNo 0 leaves the list as it is.
		if (pageNo == 0 && pageNo < pages) {
			adapter.clear();
		}
		// With pages 3 the end text appears when page 2 arrives; with pages 1 it appears on page
		// 0.
		if (pageNo == pages - 1) {
			footview.showGetOverText(xfinder.getResourceString(R.string.getalldata));
		}

		try {
			// Any missing key throws JSONException and ends the loop; rows added before it stay in
			// data, but mPoiNext is not set again, so scrolling requests no further pages.
			JSONArray rentCorpList = rj.detail.getJSONArray("rentCorpList");
			int count = rentCorpList.length();
			for (int i = 0; i < count; i++) {
				final JSONObject temp = rentCorpList.getJSONObject(i);
				String corpId = temp.getString("corpId");
				String corpName = temp.getString("corpName");
				String corpInfo = temp.getString("corpInfo");
				String serviceNote = temp.getString("serviceNote");
				double lat = temp.getDouble("lat");
				double lng = temp.getDouble("lng");
				String area=temp.getString("area");
				String address=temp.getString("address");
				String servicePhone =temp.getString("servicePhone");
				String serviceStaff =temp.getString("serviceStaff");
				RentalCopItem item = new RentalCopItem(corpId, corpName,
						corpInfo, serviceNote, lat, lng,area,address,servicePhone,serviceStaff);
				data.add(item);
			}
			adapter.notifyDataSetChanged();
			mPoiNext = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void uiSuccess(ResultJson rj) {

		// Only replies to the company-list request are parsed here; the superclass still gets
		// every reply.
		if (rj.eventId == EventId.rentCorpList) {
			postData(rj);
		}
		super.uiSuccess(rj);
	}

	@Override
	protected void uiError(MyMessage mobj) {
		String errorNote = null;
		if (mobj.obj instanceof String) {
			errorNote = (String) mobj.obj;
			footview.showRefreshButton(errorNote);
		} else if (mobj.obj instanceof ResultJson) {
			errorNote = ((ResultJson) mobj.obj).resultNote;
			// A ResultJson with result 11 gets the end text with no retry; any other result code,
			// like a plain String message, gets the refresh button with the note.
			if (((ResultJson) mobj.obj).result != 11) {
				footview.showRefreshButton(errorNote);
			} else {
				footview.showGetOverText(errorNote);
			}
		}
		super.uiError(mobj);
	}
}
