/*
 * Shows the paged vehicle list of one rental company and lets the user dial that company.
 * showVehicle stores the company id and phone, clears the list and asks for page 0. mCorpId is
 * then reused by the scroll listener and the retry button, so later pages come from the same
 * company. Every successful reply goes through parseData, which updates pages and pageNo, appends
 * RentalItem rows to the adapter's list and re-enables paging with mPoiNext. Replies arrive
 * through mHandler from NetWorkThread, and failures set the footer to a retry button or an end
 * text.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmerio.app.view.MyFootView;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleRentalCorp extends PopView {
	private ArrayList<RentalItem> data;
	private RentalAdapter adapter;
	private ListView rentalList;

	private boolean mPoiNext = false;
	private MyFootView footview;
	private int pages;
	private int pageNo;

	/**
	 * Phone number of the company being shown; showVehicle sets it and the dial button reads it.
	 */
	private String phonecall;
	/**
	 * Company whose vehicles are listed; every page request after the first uses it.
	 */
	private String mCorpId;

	public VehicleRentalCorp(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.rentalvehicle);

		getLeftDefaultButton().setText(
				xfinder.getResourceString(R.string.vehicle_rental));
		getLeftDefaultButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPoiNext = false;
				VehicleRentalCorp.this.hide();
			}
		});
		getRightDefalutButton().setText(
				xfinder.getResourceString(R.string.phonecall));
		getRightDefalutButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call itself.
				Intent intent = new Intent("android.intent.action.DIAL",
						Uri.parse("tel:" + phonecall));
				xfinder.startActivity(intent);

			}
		});
		rentalList = (ListView) findViewById(R.id.rentalvehicle_list);
		adapter = new RentalAdapter(context);
		rentalList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Same paging rule as the company list: the last row must be visible, pageNo + 1
				// must be below pages and no request may be pending; for example, pages 2 and
				// pageNo 0 gives 1 < 2, so page 1 is loaded once.
				if ((totalItemCount == (firstVisibleItem + visibleItemCount))
						&& pageNo + 1 < pages && mPoiNext) {
					mPoiNext = false;
					pageNo++;
					getRentalCorList(mCorpId, pageNo);
				}
			}
		});
		footview = new MyFootView(xfinder);
		Button btn_refersh = footview.getRefreshButton();
		btn_refersh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VehicleRentalCorp.this.footview.showGetingProgress();
				// Retries with the stored company and the current pageNo, which already points at
				// the page that failed.
				getRentalCorList(mCorpId, pageNo);
			}
		});
		rentalList.addFooterView(footview, null, false);
		rentalList.setAdapter(adapter);
	}

	public void showVehicle(String corpId, String phone, String name) {
		setTitle(name);
		mCorpId = corpId;
		mPoiNext = false;
		adapter.clear();
		// Redraws the emptied list at once, so rows from the previously shown company do not
		// linger while page 0 loads.
		adapter.notifyDataSetChanged();
		footview.showGetingProgress();
		getRentalCorList(corpId, 0);
		// phonecall is read only when the dial button is clicked, so setting it after the request
		// starts is enough.
		phonecall = phone;
		show();
	}

	private void getRentalCorList(String corpId, int pageNo) {
		String param = PackagePostData.rentCorpVehicleList(corpId,
				String.valueOf(pageNo));
		netWorkThread = new NetWorkThread(mHandler,
				EventId.rentCorpVehicleList, param, true, xfinder);
		netWorkThread.start();
	}

	@Override
	protected void uiSuccess(ResultJson rj) {
		// Parsed without checking rj.eventId; the only request this view sends is the vehicle-list
		// request.
		parseData(rj);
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
			if (((ResultJson) mobj.obj).result != 11) {
				footview.showRefreshButton(errorNote);
			} else {
				footview.showGetOverText(errorNote);
			}
		}
		super.uiError(mobj);
	}

	private void parseData(ResultJson rj) {
		pages = rj.pages;
		pageNo = rj.pageNo;
		// Clears only for a first page when at least one page exists, so page 0 replaces the list
		// while later pages append to it.
		if (pageNo == 0 && pageNo < pages) {
			adapter.clear();
		}
		if (pageNo == pages - 1) {
			footview.showGetOverText(xfinder.getResourceString(R.string.getalldata));
		}

		// getData returns the adapter's own list, so items added here are what getCount and
		// getView read.
		data = adapter.getData();
		try {
			// A missing key throws and ends parsing; mPoiNext then stays false, so scrolling
			// fetches no further page.
			JSONArray rentList = rj.detail.getJSONArray("rentCorpVehicleList");
			int count = rentList.length();
			for (int i = 0; i < count; i++) {
				final JSONObject temp = rentList.getJSONObject(i);
				String objId = temp.getString("objId");
				String maintainStatus = temp.getString("maintainStatus");
				String price = temp.getString("price");
				String serviceStatus = temp.getString("serviceStatus");
				String updateTime = temp.getString("updateTime");
				String brand = temp.getString("brand");
				RentalItem item = new RentalItem(objId, maintainStatus, price,
						serviceStatus, updateTime, brand);
				data.add(item);
			}
			adapter.notifyDataSetChanged();
			mPoiNext = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the vehicle rows in its own list; clear and getData work on that same list, and the
	 * owner calls notifyDataSetChanged after changing it.
	 */
	private class RentalAdapter extends BaseAdapter {
		ArrayList<RentalItem> data = new ArrayList<RentalItem>();
		LayoutInflater mInflater;

		public RentalAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public void clear() {
			this.data.clear();
		}

		public ArrayList<RentalItem> getData() {
			return this.data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data != null ? data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RentalItem item = data.get(position);
			// Inflates a row only when the list offers no recycled view; all four text fields are
			// set every time, so a recycled row never shows an older vehicle's values.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rentalvehicleitem,
						null);
			}
			TextView brand = (TextView) convertView
					.findViewById(R.id.corpvehiclebrand);
			brand.setText(item.brand);
			TextView serviceStatus = (TextView) convertView
					.findViewById(R.id.serviceStatus);
			serviceStatus.setText(item.serviceStatus);
			TextView price = (TextView) convertView
					.findViewById(R.id.corpvehicleprice);
			price.setText(item.price);
			TextView updateTime = (TextView) convertView
					.findViewById(R.id.updateTime);
			updateTime.setText(item.updateTime);

			return convertView;
		}
	}

	/**
	 * Holds the four strings a row displays: brand, service status, price and update time.
	 */
	private class RentalItem {
		String price;
		String serviceStatus;
		String updateTime;
		String brand;

		public RentalItem(String objId, String maintainStatus, String price,
				String serviceStatus, String updateTime, String brand) {
			this.price = price;
			this.serviceStatus = serviceStatus;
			this.updateTime = updateTime;
			this.brand = brand;
		}
	}
}
