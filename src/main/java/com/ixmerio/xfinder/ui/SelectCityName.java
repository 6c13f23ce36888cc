/*
 * Shows a network-fetched list of provinces, or of the cities in one province, and reports the
 * tapped row back. The mode comes from the title extra: an empty title lists provinces, and any
 * other title lists the cities of the provId extra under that heading. uiSuccess turns the reply's
 * JSON array into CityRow entries in the adapter, and uiError puts the footer into a finished or
 * retry state. A tap either returns the code and name as the activity result or, when the isModify
 * extra is present, broadcasts the choice instead.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmerio.app.view.MyFootView;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityName extends MyWorkActivity {

	ListView cityNameList;
	TextView tvTitle;
	RelativeLayout rlTitle;
	CityListAdapter adapter; // 列表适配器
	Context context;
	private MyFootView footView = null;
	private Button btnRefresh;
	/**
	 * provId falls back to "" when the extra is absent; it feeds the city request and the
	 * province-change check on tap.
	 */
	String myTitle, provId, actionName;
	private boolean isProv = false;// 是否为选择省份
	/**
	 * Set by the mere presence of the isModify extra, whatever its value.
	 */
	boolean isModify = false;

	@Override
	public void onCreate(Bundle paramBundle) {
		setTheme(R.style.ThemeTranslucent);
		super.onCreate(paramBundle);
		setContentView(R.layout.select_cityname);
		context = this;
		rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
		tvTitle = (TextView) findViewById(R.id.citytitle);
		cityNameList = (ListView) findViewById(R.id.city_list);
		footView = new MyFootView(this);
		// The footer is added as not selectable, so taps only reach data rows; it shows the
		// loading state, the finished text or a refresh button.
		cityNameList.addFooterView(footView, null, false);
		adapter = new CityListAdapter(this);
		cityNameList.setAdapter(adapter);

		btnRefresh = footView.getRefreshButton();
		btnRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cancelThread();

				// Retry repeats the request for the current mode.
				if (isProv) {
					getProvList();
				} else {
					getCityList(provId);
				}

			}
		});
		myTitle = getIntent().getStringExtra("title");
		provId = getIntent().getStringExtra("provId");
		actionName = getIntent().getStringExtra("action");
		if (provId == null) {
			provId = "";
		}

		// Province mode hides the title bar, while city mode shows the province name passed in as
		// its heading.
		if (myTitle.equals("")) {
			isProv = true;
			setTitle("选择省份");

			rlTitle.setVisibility(View.GONE);
			getProvList();
		} else {
			isProv = false;
			setTitle("选择城市");
			rlTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(myTitle);
			getCityList(provId);
		}
		if (getIntent().hasExtra("isModify")) {
			isModify = true;
		}
		Button btnReturn = (Button) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();

			}
		});

		cityNameList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// List positions equal map keys, because rows are stored under 0, 1, 2 and so on
				// in load order; a position with no row does nothing.
				CityRow row = (CityRow) adapter.getDataMap().get(position);
				if (row != null) {
					if (isModify) {
						Intent intent = new Intent(MyApplication.Receiver_City);
						intent.putExtra("id", row.code);
						intent.putExtra("name", row.name);
						intent.putExtra("title", myTitle);
						intent.putExtra("actionName", actionName);

						// isProvChange is true only in province mode when the tapped code differs
						// from the provId passed in; with the default empty provId, any non-empty
						// province code counts as a change.
						if (isProv && !provId.equals(row.code)) {
							intent.putExtra("isProvChange", true);
						} else {
							intent.putExtra("isProvChange", false);
						}
						sendBroadcast(intent);
					} else {
						Intent i = new Intent();
						// The "code" and "name" keys are the ones Register.onActivityResult reads;
						// the broadcast above uses "id" instead of "code".
						i.putExtra("code", row.code);
						i.putExtra("name", row.name);
						setResult(RESULT_OK, i);
					}

					finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void getProvList() {
		// Puts the footer into its loading state, then requests the province list on a new thread
		// that reports through uiHandler.
		footView.showGetingProgress();

		String param = PackagePostData.getProvinceList();
		NetWorkThread netWorkThread = new NetWorkThread(uiHandler, EventId.getProvList,
				"http://api.example:19080/saasapi/umpapi", param, false,
				context);
		netWorkThread.start();
	}

	private void getCityList(String provId) {
		footView.showGetingProgress();

		String param = PackagePostData.getCityList(provId);
		NetWorkThread netWorkThread = new NetWorkThread(uiHandler, EventId.getCityList,
				"http://api.example:19080/saasapi/umpapi", param, false,
				context);
		netWorkThread.start();
	}

	public void showProvList(JSONArray j) {
		footView.showGetOverText(getResourceString(R.string.getalldata));
		try {
			// Rows are appended after any already in the adapter, keyed by the current count; a
			// JSONException stops the loop at the bad entry, keeps the rows added before it, and
			// the list is still refreshed.
			for (int i = 0; i < j.length(); i++) {
				JSONObject prov = j.getJSONObject(i);
				String name = prov.getString("provinceName");
				String id = prov.getString("provinceId");

				CityRow cr = new CityRow(name, id);

				adapter.getDataMap().put(adapter.getCount(), cr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	public void showCityList(JSONArray j) {
		footView.showGetOverText(getResourceString(R.string.getalldata));
		try {
			// Same steps as showProvList, but reading cityName and cityId.
			for (int i = 0; i < j.length(); i++) {
				JSONObject prov = j.getJSONObject(i);
				String name = prov.getString("cityName");
				String id = prov.getString("cityId");

				CityRow cr = new CityRow(name, id);

				adapter.getDataMap().put(adapter.getCount(), cr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	public void uiSuccess(ResultJson r) {
		// The eventId tells which request this reply answers and which array key to read; other
		// event ids are ignored.
		switch (r.eventId) {
		case EventId.getProvList:
			try {
				showProvList(r.detail.getJSONArray("provinceList"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case EventId.getCityList:
			try {
				showCityList(r.detail.getJSONArray("cityList"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	public void uiError(Object obj) {

		if (obj instanceof String) {
			// A plain string error leaves a refresh button so the request can be retried.
			footView.showRefreshButton((String) obj);
		} else if (obj instanceof ResultJson) {
			ResultJson r = (ResultJson) obj;

			// 11: no data
			if (r.result == 11) {
				footView.showGetOverText(r.resultNote);
			} else {
				// Any result code other than 11 is treated as retryable.
				footView.showRefreshButton(r.resultNote);
			}
		} else {
			// Any other error object gets a generic connection-failed message with a retry button.
			footView.showRefreshButton("连接失败");
		}
	}

	public void cancelThread() {

	}

	class CityListAdapter extends BaseAdapter {
		/**
		 * Keyed by list position rather than held in a list; getCount assumes the keys run from 0
		 * to size-1 without gaps, which the show methods keep by always putting at getCount().
		 */
		private Map<Integer, Object> dataMap = new HashMap<Integer, Object>();

		public CityListAdapter(Context context) {
			this.context = context;
		}

		String tag = "VehicleListAdapter";
		boolean isSearch = false;

		public Map<Integer, Object> getDataMap() {
			return dataMap;
		}

		Context context;

		public void clear() {

			dataMap.clear();
			System.out.println("CityListAdapter clear");
		}

		public int getCount() {

			return dataMap.size();
		}

		public Object getItem(int position) {

			// A negative position or an absent key gives null.
			return dataMap == null || position <= -1 ? null : dataMap
					.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		public boolean isEnabled(int position) {

			return true;

		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A missing row leaves convertView as it was passed in; existing views are reused and
			// only their text is reset.
			CityRow row = (CityRow) dataMap.get(position);
			if (row != null) {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.city_name_item,
							null);
				}
				TextView tv = (TextView) convertView.findViewById(R.id.cityname);
				tv.setText(row.name);
			}

			return convertView;
		}

	}

	/**
	 * name is what the list shows; code is what a tap sends back.
	 */
	class CityRow {
		String name;
		String code;

		public CityRow(String n, String c) {
			name = n;
			code = c;
		}
	}
}
