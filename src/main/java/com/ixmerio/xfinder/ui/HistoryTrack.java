/*
 * Shows one vehicle's driving records for a chosen day as a pop-up screen: the day's mileage, fuel
 * and average-fuel totals plus a list of trip segments. setVehicle and the date buttons go through
 * getTrackSegListWithDate, which clears the list and starts a NetWorkThread. The reply comes back
 * through uiSuccess or uiError, chosen by EventId, and fills recentTrackList, which
 * TrackListAdapter draws. Tapping a segment or the mileage row requests track data that is passed
 * to the map view. show(int) records the map mode in prevMode, and hide uses it to restore that
 * mode; scrolling to the end requests further pages while pageNo and pages allow.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.DateTimePickerDialog;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryTrack extends PopView {

	private TextView mTextMile, mTextFuel, mTextAvgFuel;
	private LinearLayout mileLayout;
	private Button preDay, date, nexDay;
	private ListView mRecentTrackList;
	/**
	 * The adapter is built on this same list instance, so every clear or add here followed by
	 * notifyDataSetChanged is what updates the screen.
	 */
	private ArrayList<TrackInfo> recentTrackList = new ArrayList<HistoryTrack.TrackInfo>();
	private TrackListAdapter recentTrackAdapter = new TrackListAdapter(recentTrackList);
	/**
	 * pageNo is a zero-based page index and pages is the page count, both overwritten from each
	 * server reply; the last page has index pages - 1, and pageSize rows are asked for per
	 * request.
	 */
	private int pageNo = 0, pages = 0, pageSize = 10;
	/**
	 * Stops repeated next-page requests while one is in flight: the scroll listener sets it false
	 * before requesting, and uiSuccess sets it true again.
	 */
	private boolean getNext = true;
	private float totalFuel;
	private float totalMile;
	private MyFootView footView;
	private Button reTry;
	XFinder xfinder;
	String vehicleId = null; // 进入车轨迹记录的车的id
	String vehicleLpno = null;
	/**
	 * The XFinder display mode this view was opened from, set by show(int) and read by the back
	 * button and by hide.
	 */
	int prevMode = 0;
	boolean isToday = false;
	String today;
	TextView tv_title;
	Button btnLeft;
	Button btnRight;
	private DateTimePickerDialog dtpDialog_date;

	public HistoryTrack(Context context, int m) {
		super(context, m);
		xfinder = (XFinder) context;
		this.setContentView(R.layout.vehicle_record);

		// The footer row is where loading progress, end-of-list text and the retry button appear;
		// retry reloads the date currently on the date button.
		footView = new MyFootView(context);
		footView.showGetOverText("无内容！");
		reTry = footView.getRefreshButton();
		reTry.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				getTrackSegListWithDate(date.getText().toString());
			}
		});

		mileLayout = (LinearLayout) findViewById(R.id.mileLayout);
		mileLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Requests the whole day's track for the displayed date, from 00:00:00 to
				// 23:59:59; the row is enabled only when the last reply carried a mileage total.
				getVehicleTrack(HistoryTrack.this.vehicleId, date.getText().toString() + " 00:00:00", date.getText().toString() + " 23:59:59");
			}
		});
		mTextMile = (TextView) findViewById(R.id.mile);
		// The underline marks the mileage figure as tappable; getTrackSegListWithDate clears the
		// flag while a new day loads.
		mTextMile.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTextMile.getPaint().setAntiAlias(true); // 抗锯齿
		mTextFuel = (TextView) findViewById(R.id.fuel);
		mTextAvgFuel = (TextView) findViewById(R.id.avgFuel);

		preDay = (Button) findViewById(R.id.preDay);
		date = (Button) findViewById(R.id.date);
		nexDay = (Button) findViewById(R.id.nexDay);
		// 近期行车记录
		mRecentTrackList = (ListView) findViewById(R.id.recentTrack);
		// The footer is added before setAdapter, as older ListView versions require, and is marked
		// not selectable so it does not act as a segment row.
		mRecentTrackList.addFooterView(footView, null, false);
		mRecentTrackList.setAdapter(recentTrackAdapter);
		mRecentTrackList.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// load the next page once the end of the list is reached
				if (totalItemCount == firstVisibleItem + visibleItemCount) {
					if (pageNo < pages - 1 && getNext) {
						getNext = false;
						++pageNo;
						getTrackSegList();
					}
				}
			}
		});
		mRecentTrackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Only segment rows take clicks, since the footer was added as not selectable, so
				// position indexes straight into the adapter's list.
				getSegTrackData(vehicleId, recentTrackAdapter.getItem(position).startTime, recentTrackAdapter.getItem(position).endTime);
			}
		});

		today = Utils.formatDate(Utils.getNowYear(), Utils.getNowMonth(), Utils.getNowDay());

		date.setText(today);
		// The day buttons and the picker share this format and calendar; the date button text is
		// parsed with this pattern, and on a ParseException the click only prints the stack trace
		// and changes nothing.
		final SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
		final Calendar calendar = Calendar.getInstance();
		preDay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					calendar.setTime(formater.parse(date.getText().toString()));
					// Calendar rolls the day back across month and year boundaries, so the
					// previous-day button has no lower limit.
					calendar.add(Calendar.DATE, -1);
					String yestedayDate = formater.format(calendar.getTime());
					System.out.println(yestedayDate);

					date.setText(yestedayDate);
					getTrackSegListWithDate(yestedayDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker dialog is created once and reused; its cancel listener is the path
				// that applies a chosen date.
				if (dtpDialog_date == null) {
					dtpDialog_date = new DateTimePickerDialog(getContext(), true, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Nothing happens if the picked date equals the shown one; a date
							// after today shows a toast and returns before the date or list
							// change; if parsing throws, the picked date is still applied.
							if (!(date.getText().toString().equals(dtpDialog_date.getSetDate()))) {
								try {
									if (formater.parse(dtpDialog_date.getSetDate()).getTime() > formater.parse(Utils.formatDate(Utils.getNowYear(), Utils.getNowMonth(), Utils.getNowDay())).getTime()) {
										Toast.makeText(getContext(), "您选择的查询时间已超出当前日期范围！", Toast.LENGTH_SHORT).show();
										return;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								date.setText(dtpDialog_date.getSetDate());
								dtpDialog_date.dismiss();
								getTrackSegListWithDate(date.getText().toString());
							}
						}
					});
				}
				dtpDialog_date.showOnlyPickDate();
			}
		});

		nexDay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					calendar.setTime(formater.parse(date.getText().toString()));
					calendar.add(Calendar.DATE, 1);
					String tomorrow = formater.format(calendar.getTime());
					// Both dates are parsed from yyyy-MM-dd, so the comparison is by day; moving
					// past today is refused with a toast and the shown date stays.
					if (formater.parse(tomorrow).getTime() > formater.parse(Utils.formatDate(Utils.getNowYear(), Utils.getNowMonth(), Utils.getNowDay())).getTime()) {
						Toast.makeText(getContext(), "您选择的查询时间已超出当前日期范围！", Toast.LENGTH_SHORT).show();
					} else {
						date.setText(tomorrow);
						getTrackSegListWithDate(tomorrow);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		});

		tv_title = (TextView) findViewById(R.id.title_textView);
		tv_title.setText("行车记录");
		btnLeft = (Button) findViewById(R.id.button1);
		btnLeft.setText(R.string.goback);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Coming back to the all-vehicle list refreshes it before this view hides.
				if (prevMode == XFinder.Model.ShowMode_AllVehilce_List) {
					xfinder.getMyVehicleListView().updateList();
				}
				hide();
			}
		});
		btnRight = (Button) findViewById(R.id.button2);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("");
		btnRight.setBackgroundDrawable(xfinder.getResources().getDrawable(R.drawable.titlehome_btn));
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The home button resets whichever vehicle lists exist and hides the pop-up view
				// instead of returning to the previous screen.
				if (xfinder.dialogMyVehicleList != null) {
					xfinder.dialogMyVehicleList.returnDefault();
				}
				if (xfinder.dialogOtherVehicleList != null) {
					xfinder.dialogOtherVehicleList.returnDefault();
				}
				xfinder.hidePopView();
			}
		});
	}

	/**
	 * cancelThread runs first; the map view is then restored to match prevMode only when
	 * MyApplication.allBack is 0, and a prevMode outside these seven cases leaves the map view as
	 * it is.
	 */
	@Override
	public void hide() {
		cancelThread();
		super.hide();
		if (MyApplication.allBack == 0) {
			if (prevMode == XFinder.Model.ShowMode_DeptVehilce_Map) {
				xfinder.dialogXFinderMapView.showDeptVehicleList(null, true);
			} else if (prevMode == XFinder.Model.ShowMode_MyVehilce_Map) {
				xfinder.dialogXFinderMapView.showMyVehicleList(null, true);
			} else if (prevMode == XFinder.Model.ShowMode_DeptVehilceOne_Map){
				xfinder.dialogXFinderMapView.showDeptOneVehicle(vehicleId, vehicleLpno);
			} else if (prevMode == XFinder.Model.ShowMode_MyVehilceOne_Map) {
				xfinder.dialogXFinderMapView.showMyOneVehicle(vehicleId, vehicleLpno);
			}else if (prevMode == XFinder.Model.ShowMode_OtherVehilce_Map) {
				xfinder.dialogXFinderMapView.showOtherVehicleList(null, true);
			}else if (prevMode == XFinder.Model.ShowMode_OtherVehilceOne_Map) {
				xfinder.dialogXFinderMapView.showOtherOneVehicle(vehicleId, vehicleLpno);
			}else if (prevMode == XFinder.Model.ShowMode_SearchVehilce_Map) {
				xfinder.dialogXFinderMapView.showSearchVehicle(vehicleId, 0, vehicleLpno, false);
			}
		}
	}

	/**
	 * reset runs before show so the date button reads today; the view's own mode becomes the
	 * vehicle-track mode while prevMode keeps the caller's.
	 */
	public void show(int mode) {
		reset();
		this.prevMode = mode;
		this.mode = XFinder.Model.ShowMode_Vehicle_Track;
		super.show();
	}

	/**
	 * Only resets the date field and button; loading is left to setVehicle or the date controls.
	 */
	public void reset() {
		today = Utils.formatDate(Utils.getNowYear(), Utils.getNowMonth(), Utils.getNowDay());
		date.setText(today);
	}

	public void show() {
		super.show();
	}

	/**
	 * Clears paging and loads today's segments; it reads the today field, so it should follow
	 * show(int), which refreshes that field.
	 */
	public void setVehicle(String vehicleId, String vehicleLpno) {
		this.vehicleId = vehicleId;
		this.vehicleLpno = vehicleLpno;
		pageNo = 0;
		pages = 0;
		getTrackSegListWithDate(today);
	}

	/**
	 * Requests a full track for a time range; the three values are URL-encoded with
	 * Utils.encodeParam before being packed into the post data.
	 */
	public void getVehicleTrack(String vehicleId, String sTime, String eTime) {
		cancelThread();
		xfinder.model.showProgress(xfinder.getResourceString(R.string.get_vehicle_locus));
		String vId = Utils.encodeParam(vehicleId);
		String beginTime = Utils.encodeParam(sTime);
		String endTime = Utils.encodeParam(eTime);

		String param = PackagePostData.vehicleTrackPressData(vId, beginTime, endTime);
		netWorkThread = new NetWorkThread(mHandler, EventId.vehicleTrack, param, true, xfinder);
		netWorkThread.start();
	}

	/**
	 * Requests page pageNo of the segment list without a date range; uiSuccess appends the reply
	 * to the rows already shown.
	 */
	public void getTrackSegList() {
		System.out.println("============================" + vehicleId);
		String param = PackagePostData.trackSegList(vehicleId, pageSize, pageNo);
		netWorkThread = new NetWorkThread(mHandler, EventId.trackSegList, param, true, xfinder);
		netWorkThread.start();
		footView.showGetingProgress();

	}

	/**
	 * Blanks the totals to the unknown text and drops the underline so the old day's figures are
	 * not shown while the new day loads.
	 */
	public void getTrackSegListWithDate(String date) {
		mTextMile.getPaint().setFlags(0);
		mTextMile.setText(R.string.unknow2);
		mTextFuel.setText(R.string.unknow2);
		mTextAvgFuel.setText(R.string.unknow2);
		getTrackSegListWithTime(vehicleId, date + " 00:00:00", date + " 23:59:59");
	}

	public void getTrackSegListWithTime(String objId, String sTime, String eTime) {

		String vId = Utils.encodeParam(objId);
		String beginTime = Utils.encodeParam(sTime);
		String endTime = Utils.encodeParam(eTime);
		PackagePostData.trackSegListWithTime(vId, beginTime, endTime);
		// The post data used is built from the raw id and times, not the encoded ones.
		String param = PackagePostData.trackSegListWithTime(objId, sTime, eTime);
		netWorkThread = new NetWorkThread(mHandler, EventId.trackSegListWithTime, param, true, xfinder);
		netWorkThread.start();
		// Rows are cleared as soon as the request starts, so the list stays empty with the footer
		// showing progress until the reply arrives.
		if (recentTrackList != null) {
			recentTrackList.clear();
			recentTrackAdapter.notifyDataSetChanged();
		}
		footView.showGetingProgress();
	}

	public void getSegTrackData(String objId, String sTime, String eTime) {
		xfinder.model.showProgress(xfinder.getResourceString(R.string.get_vehicle_locus));
		String vId = Utils.encodeParam(objId);
		String beginTime = Utils.encodeParam(sTime);
		String endTime = Utils.encodeParam(eTime);

		String param = PackagePostData.segTrackPressData(vId, beginTime, endTime);
		netWorkThread = new NetWorkThread(mHandler, EventId.segTrackData, param, true, xfinder);
		netWorkThread.start();
	}

	protected void uiSuccess(ResultJson rj) {
		super.uiSuccess(rj);
		switch (rj.eventId) {
		case EventId.vehicleTrack:

			xfinder.dialogXFinderMapView.showVehicleTrack(rj, mode, vehicleLpno, vehicleId);
			break;

		case EventId.trackSegListWithTime:
			// A reply for page 0 replaces the list; later pages keep it.
			if (pageNo == 0) {
				recentTrackList.clear();
			}

			pageNo = rj.pageNo;
			pages = rj.pages;
			getNext = true;
			// The footer says more can be loaded while the current page is not the last, otherwise
			// it shows the all-data text.
			if (pageNo < pages - 1) {
				footView.showGetOverText("上拉显示更多！");
			} else {
				footView.showGetOverText(xfinder.getResourceString(R.string.getalldata));
			}

			try {
				JSONArray content_list = rj.detail.getJSONArray("segList");
				String totalMileAge = rj.detail.getString("totalMileAge");
				String totalOil = rj.detail.getString("totalFuelAge");
				String averageFuel = rj.detail.getString("averageFuel");

				// An empty or missing mileage total disables the mileage row, so tapping it cannot
				// request a day track with no data.
				if (totalMileAge != null && !"".equals(totalMileAge)) {
					mTextMile.setText(totalMileAge);
					mTextMile.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					mTextMile.getPaint().setAntiAlias(true); // 抗锯齿
					mileLayout.setEnabled(true);
					mileLayout.setFocusable(true);
					mileLayout.setFocusableInTouchMode(true);
				} else {
					mTextMile.getPaint().setFlags(0);
					mileLayout.setEnabled(false);
					mileLayout.setFocusable(false);
					mileLayout.setFocusableInTouchMode(false);
				}

				if (totalOil != null && !"".equals(totalOil)) {
					mTextFuel.setText(totalOil);
				}

				if (averageFuel != null && !"".equals(averageFuel)) {
					mTextAvgFuel.setText(averageFuel);
				}

				// The list is cleared again here, so this reply's segments make up the whole list
				// regardless of pageNo.
				int count = content_list.length();
				recentTrackList.clear();
				for (int i = 0; i < count; i++) {
					JSONObject temp = content_list.getJSONObject(i);
					TrackInfo ti = new TrackInfo();
					ti.recUid = temp.getString("recUid");
					ti.startTime = temp.getString("startTime");
					ti.endTime = temp.getString("endTime");
					ti.startLocation = temp.getString("startLocation");
					ti.endLocation = temp.getString("endLocation");
					ti.startLat = temp.getString("startLng");
					ti.startLng = temp.getString("startLat");
					ti.endLat = temp.getString("endLng");
					ti.endLng = temp.getString("endLat");
					ti.mileAge = temp.getString("mileAge");
					ti.totalMileAge = totalMileAge;
					recentTrackList.add(ti);

					// Each segment after the first sets the stay time of the one before it, from
					// that segment's endTime to this startTime via Utils.timeGap; index i - 1
					// matches because the list was just cleared, and the last segment keeps an
					// empty stay time.
					if (i > 0) {
						TrackInfo tl = recentTrackList.get(i - 1);
						tl.stayTime = Utils.timeGap(ti.startTime, tl.endTime);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			recentTrackAdapter.notifyDataSetChanged();
			break;
		case EventId.segTrackData:
			xfinder.dialogXFinderMapView.showVehicleTrack(rj, mode, vehicleLpno, vehicleId);
			break;
		// Appends a further page of segments; stay times are not computed here, so these rows show
		// no stay.
		case EventId.trackSegList:
			if (pageNo == 0) {
				recentTrackList.clear();
			}

			pageNo = rj.pageNo;
			pages = rj.pages;
			getNext = true;
			if (pageNo < pages - 1) {
				footView.showGetOverText("上拉显示更多！");
			} else {
				footView.showGetOverText(xfinder.getResourceString(R.string.getalldata));
			}

			try {
				JSONArray content_list = rj.detail.getJSONArray("segList");
				String totalMileAge = rj.detail.getString("totalMileAge");

				int count = content_list.length();
				for (int i = 0; i < count; i++) {
					JSONObject temp = content_list.getJSONObject(i);
					TrackInfo ti = new TrackInfo();
					ti.recUid = temp.getString("recUid");
					ti.startTime = temp.getString("startTime");
					ti.endTime = temp.getString("endTime");
					ti.startLocation = temp.getString("startLocation");
					ti.endLocation = temp.getString("endLocation");
					ti.startLat = temp.getString("startLng");
					ti.startLng = temp.getString("startLat");
					ti.endLat = temp.getString("endLng");
					ti.endLng = temp.getString("endLat");
					ti.mileAge = temp.getString("mileAge");
					ti.totalMileAge = totalMileAge;
					recentTrackList.add(ti);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			recentTrackAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	protected void uiError(MyMessage mobj) {
		switch (mobj.EventId) {
		case EventId.trackSegListWithTime:
			if (mobj.obj instanceof ResultJson) {
				// Result code 11 is shown as a no-records-that-day notice; any other code shows
				// the retry button with resultNote, and a String payload is shown on the retry
				// button as is.
				if (((ResultJson) mobj.obj).result == 11) {
					footView.showGetOverText("当日无轨迹记录！");
				} else {
					footView.showRefreshButton(((ResultJson) mobj.obj).resultNote);
				}
			} else if (mobj.obj instanceof String) {
				footView.showRefreshButton((String) mobj.obj);
			}
			break;
		case EventId.trackSegList:
			// Moves pageNo back to the page before the failed one, as long as it is above 0.
			if (pageNo > 0) {
				--pageNo;
			}
			if (mobj.obj instanceof ResultJson) {
				if (((ResultJson) mobj.obj).result == 11) {
					footView.showGetOverText("当日无轨迹记录！");
				} else {
					footView.showRefreshButton(((ResultJson) mobj.obj).resultNote);
				}
			} else if (mobj.obj instanceof String) {
				footView.showRefreshButton((String) mobj.obj);
			}
			break;

		default:
			break;
		}
		// The base class handles the error after the footer has been updated.
		super.uiError(mobj);
	}

	/**
	 * One trip segment; every field holds the string from the server JSON.
	 */
	class TrackInfo {
		String recUid; // 流水ID
		String startTime;// 起始时间
		String endTime;// 停留起始时间
		/**
		 * Starts empty so the row shows no stay text unless uiSuccess fills it from the next
		 * segment.
		 */
		String stayTime = ""; // 停留时间
		String startLocation;// 起始位置
		String endLocation;// 停留起始位置
		String startLat;
		String startLng;
		String endLat;
		String endLng;
		String mileAge;// 里程
		String totalMileAge;
	}

	class TrackListAdapter extends BaseAdapter {

		private ArrayList<TrackInfo> data;

		public TrackListAdapter(ArrayList<TrackInfo> list) {
			this.data = list;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public TrackInfo getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through convertView, and the ViewHolder in its tag saves repeating
		 * findViewById for each bind.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.track_list_item, null);
				holder = new ViewHolder();
				holder.start = (TextView) convertView.findViewById(R.id.start);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.end = (TextView) convertView.findViewById(R.id.end);
				holder.location = (TextView) convertView.findViewById(R.id.location);
				holder.mile = (TextView) convertView.findViewById(R.id.mile);
				holder.stayTime = (TextView) convertView.findViewById(R.id.stayTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TrackInfo ti = data.get(position);
			// Utils.handleAddress gets both locations together and returns two strings, the first
			// shown as the start and the second as the end.
			String[] locs = Utils.handleAddress(ti.startLocation, ti.endLocation);
			holder.start.setText(getTime(ti.startTime) + " 从：");
			holder.time.setText(locs[0]);
			holder.end.setText(getTime(ti.endTime) + " 到：");
			holder.location.setText(locs[1]);
			holder.mile.setText(ti.mileAge + " Km");
			holder.stayTime.setText(Utils.isStringEmpty(ti.stayTime) ? "" : "停留 " + ti.stayTime);
			return convertView;
		}

		/**
		 * Turns a full "yyyy-MM-dd HH:mm:ss" timestamp into hours and minutes, e.g. "... 08:05:30"
		 * gives "08:05"; if parsing fails it returns null.
		 */
		private String getTime(String date) {
			String s = null;
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date d = format.parse(date);
				SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
				s = format2.format(d);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return s;
		}
	}

	/**
	 * Holds the six text views of one row so getView can bind without looking them up again.
	 */
	private class ViewHolder {
		TextView start, time, end, location, mile, stayTime;
	}
}
