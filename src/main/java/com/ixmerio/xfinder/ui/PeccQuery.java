/*
 * A pop-up view for querying traffic violations. Its form collects the plate (a province
 * abbreviation plus the typed number), the engine number, the vehicle type and a date range.
 * Search checks these fields, resets paging, switches to the results layout and calls queryPecc,
 * which posts a request for one page to peccquery_url. uiSuccess appends each returned violation
 * to PeccAdapter as a four-string row and sets the footer text. Reaching the bottom of the list,
 * or pressing the footer's refresh button, asks for the next page. pageNo, pages and getNext are
 * shared by the scroll listener, the click handler and the reply handlers.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.DateTimePickerDialog;
import com.ixmerio.app.view.DropDownBox;
import com.ixmerio.app.view.MyFootView;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 违章查询：输入车牌、发动机号和日期，向违章代理(peccquery_url)查询并分页显示结果。
 */
public class PeccQuery extends PopView implements View.OnClickListener {

	/**
	 * Parallel arrays: provinceKeys[i] is the plate abbreviation for provinceValues[i], so both
	 * must keep the same length and order.
	 */
	static final String[] provinceKeys = { "京", "津", "沪", "渝", "冀", "豫", "云", "辽", "黑", "湘", "皖", "鲁", "新", "苏", "浙",
			"赣", "鄂", "桂", "甘", "晋", "蒙", "陕", "吉", "闽", "贵", "粤", "青", "藏", "川", "宁", "琼" };
	static final String[] provinceValues = { "北京", "天津", "上海", "重庆", "河北", "河南", "云南", "辽宁", "黑龙江", "湖南", "安徽", "山东",
			"新疆", "江苏", "浙江", "江西", "湖北", "广西", "甘肃", "山西", "内蒙古", "陕西", "吉林", "福建", "贵州", "广东", "青海", "西藏", "四川",
			"宁夏", "海南" };
	/**
	 * vehicleTypeKeys holds the codes that are sent for the types shown in vehicleTypeValues,
	 * matched by index.
	 */
	static final String[] vehicleTypeKeys = { "02", "01" };
	static final String[] vehicleTypeValues = { "小型汽车", "大型汽车" };

	Button btnLeft;
	View formLayout;
	View resultLayout;
	DropDownBox province;
	TextView shotProvinceName;
	EditText brandid;
	EditText enginNo;
	DropDownBox vehicleType;
	TextView startDate;
	TextView endDate;
	Button searchPecc;
	ListView peccList;
	MyFootView footView;
	PeccAdapter adapter;
	DateTimePickerDialog dateDialog;
	TextView dateTarget;

	/**
	 * pageNo is the last page received, counting from 0, and pages is the total reported by the
	 * server. pageNo -1 means no page has arrived yet.
	 */
	int pageNo;
	int pages;
	int pageSize = 10;
	/**
	 * getNext stops further scroll-triggered requests until a reply arrives, because onScroll
	 * fires again and again while the list stays at the bottom.
	 */
	boolean getNext = true;

	public PeccQuery(Context context, int position) {
		super(context, position);
		setContentView(R.layout.pecc);
		setContentView(R.layout.pecc_results);
		// The form and results layouts are fetched by child index, so they depend on the order of
		// the two setContentView calls above.
		formLayout = getChildAt(1);
		resultLayout = getChildAt(2);
		resultLayout.setVisibility(View.GONE);
		setTitle(xfinder.getResourceString(R.string.peccancy));
		btnLeft = getLeftDefaultButton();
		btnLeft.setText(R.string.goback);
		btnLeft.setOnClickListener(this);

		province = (DropDownBox) findViewById(R.id.province);
		shotProvinceName = (TextView) findViewById(R.id.shotProvinceName);
		province.setDropDownListAdapter(province.new DropDownListAdapter(provinceKeys, provinceValues));
		province.setDropItemClickListener(new DropDownBox.DropItemClickListener() {
			@Override
			public void onClick(int position, String value, String key) {
				shotProvinceName.setText(key);
			}
		});
		// Shows the abbreviation of the default province before the user picks anything.
		shotProvinceName.setText(province.getKey());
		brandid = (EditText) findViewById(R.id.brandid);
		enginNo = (EditText) findViewById(R.id.enginNo);
		vehicleType = (DropDownBox) findViewById(R.id.vehicleType);
		vehicleType.setDropDownListAdapter(vehicleType.new DropDownListAdapter(vehicleTypeKeys, vehicleTypeValues));
		startDate = (TextView) findViewById(R.id.startDate);
		endDate = (TextView) findViewById(R.id.endDate);
		startDate.setOnClickListener(this);
		endDate.setOnClickListener(this);
		searchPecc = (Button) findViewById(R.id.searchPecc);
		searchPecc.setOnClickListener(this);

		peccList = (ListView) findViewById(R.id.pecc_list);
		footView = new MyFootView(context);
		// The footer is added as not selectable, so taps on it are not treated as list item
		// clicks.
		peccList.addFooterView(footView, null, false);
		adapter = new PeccAdapter();
		peccList.setAdapter(adapter);
		peccList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: with pages 3 and pageNo 1, reaching the end asks for page 2. At pageNo
				// 2 nothing more is fetched, because 2 < 2 is false.
				if (totalItemCount == firstVisibleItem + visibleItemCount && pageNo < pages - 1 && getNext) {
					getNext = false;
					queryPecc(pageNo + 1);
				}
			}
		});
		footView.getRefreshButton().setOnClickListener(this);
	}

	@Override
	public void show() {
		// 默认查询最近一年
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from 0 and is passed to Utils.formatDate unchanged. The start date
		// is the same day one year earlier.
		endDate.setText(Utils.formatDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
		c.add(Calendar.YEAR, -1);
		startDate.setText(Utils.formatDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
		showForm();
		super.show();
	}

	void showForm() {
		resultLayout.setVisibility(View.GONE);
		formLayout.setVisibility(View.VISIBLE);
		setTitle(xfinder.getResourceString(R.string.peccancy));
	}

	void showResults() {
		formLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
		setTitle(xfinder.getResourceString(R.string.search_result));
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btnLeft)) {
			// Back from the results drops any request in flight and returns to the form; back from
			// the form closes the view.
			if (resultLayout.getVisibility() == View.VISIBLE) {
				cancelThread();
				showForm();
			} else {
				hide();
			}
		} else if (v.equals(searchPecc)) {
			if (Utils.isStringEmpty(brandid.getText().toString().trim())) {
				Toast.makeText(xfinder, R.string.input_license, Toast.LENGTH_SHORT).show();
			} else if (Utils.isStringEmpty(enginNo.getText().toString().trim())) {
				Toast.makeText(xfinder, "请输入发动机号", Toast.LENGTH_SHORT).show();
			} else if (Utils.compareTime(startDate.getText().toString(), endDate.getText().toString())) {
				Toast.makeText(xfinder, "开始日期不能晚于结束日期", Toast.LENGTH_SHORT).show();
			} else {
				xfinder.hideSoftKeyboard(this);
				// With pageNo -1 and pages 0, onScroll asks for nothing until the first reply sets
				// them, because -1 < -1 is false.
				pageNo = -1;
				pages = 0;
				adapter.data.clear();
				adapter.notifyDataSetChanged();
				showResults();
				queryPecc(0);
			}
		} else if (v.equals(startDate) || v.equals(endDate)) {
			// dateTarget records which field the shared dialog should write into when it closes.
			dateTarget = (TextView) v;
			if (dateDialog == null) {
				// The dialog is created only once. Its cancel listener writes the picked date into
				// whichever field dateTarget names at that moment.
				dateDialog = new DateTimePickerDialog(xfinder, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dateTarget.setText(dateDialog.getSetDate());
						dateDialog.dismiss();
					}
				});
			}
			dateDialog.showOnlyPickDate();
		} else if (v.equals(footView.getRefreshButton())) {
			// After a failure pageNo has not advanced, so retry asks again for the page that
			// failed.
			queryPecc(pageNo + 1);
		}
	}

	private void queryPecc(int page) {
		cancelThread();
		footView.showGetingProgress();
		// Example: abbreviation 京 and typed " a12345 " give the plate 京A12345.
		String plate = shotProvinceName.getText().toString() + brandid.getText().toString().trim().toUpperCase();
		// A null city name is sent as an empty string.
		String city = MyApplication.cityName == null ? "" : MyApplication.cityName;
		String param = PackagePostData.queryPecc(plate, enginNo.getText().toString().trim(), vehicleType.getKey(),
				province.getKey(), city, startDate.getText().toString(), endDate.getText().toString(), pageSize, page);
		netWorkThread = new NetWorkThread(mHandler, EventId.queryPecc, MyApplication.peccquery_url, param, true, xfinder);
		netWorkThread.start();
	}

	@Override
	protected void uiSuccess(ResultJson rj) {
		super.uiSuccess(rj);
		// This handler also receives replies for other events; they go to the base class and are
		// ignored here.
		if (rj.eventId != EventId.queryPecc) {
			return;
		}
		pageNo = rj.pageNo;
		pages = rj.pages;
		// Scroll-triggered loading is allowed again now that this page has arrived.
		getNext = true;
		try {
			JSONArray list = rj.detail.getJSONArray("peccList");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				// Each result line combines the fine, the points and whether handled equals "1".
				// time, address and action are read with getString, so a missing one throws, and
				// the footer switches to the parse-error retry button.
				String result = "罚款" + o.optString("fine") + "元，记" + o.optString("score") + "分，"
						+ ("1".equals(o.optString("handled")) ? "已处理" : "未处理");
				String[] row = { o.getString("time"), o.getString("address"), o.getString("action"), result };
				adapter.data.add(row);
			}
			adapter.notifyDataSetChanged();
			// Footer text: an empty list means no records, remaining pages invite the user to pull
			// up, and otherwise it shows that all data is loaded.
			if (adapter.data.isEmpty()) {
				footView.showGetOverText("无违章记录");
			} else if (pageNo < pages - 1) {
				footView.showGetOverText("上拉显示更多！");
			} else {
				footView.showGetOverText(xfinder.getResourceString(R.string.getalldata));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			footView.showRefreshButton("服务器返回报文无法解析！");
		}
	}

	@Override
	protected void uiError(MyMessage mobj) {
		if (mobj.obj instanceof ResultJson) {
			ResultJson r = (ResultJson) mobj.obj;
			// Result code 11 is shown as final text with no retry button, while other failures
			// offer retry. getNext stays false after an error, so only the refresh button can load
			// again.
			if (r.result == 11) {
				footView.showGetOverText(r.resultNote);
			} else {
				footView.showRefreshButton(r.resultNote);
			}
		} else if (mobj.obj instanceof String) {
			footView.showRefreshButton((String) mobj.obj);
		} else {
			footView.showRefreshButton("连接失败");
		}
		super.uiError(mobj);
	}

	/**
	 * Each row is {time, place, action, result} at indexes 0 to 3. getView binds them to the four
	 * text views by findViewById on every call.
	 */
	class PeccAdapter extends BaseAdapter {
		ArrayList<String[]> data = new ArrayList<String[]>();

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are just positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(xfinder).inflate(R.layout.pecc_item, null);
			}
			String[] row = data.get(position);
			((TextView) convertView.findViewById(R.id.peccTime)).setText(row[0]);
			((TextView) convertView.findViewById(R.id.peccPlace)).setText(row[1]);
			((TextView) convertView.findViewById(R.id.peccAction)).setText(row[2]);
			((TextView) convertView.findViewById(R.id.peccResult)).setText(row[3]);
			return convertView;
		}
	}
}
