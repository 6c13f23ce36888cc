/*
 * Pop-up list of the user's vehicles inside the XFinder activity: it requests the vehicle list on
 * a NetWorkThread, turns the JSON reply into list rows and map marks, and sends taps to the map,
 * to a detail request or to another list view. Replies come back through uiSuccess and uiError,
 * which feed showVehicleList or the vehicle detail view. analyzeVehicleData fills the activity's
 * shared poiLayer and arrayMyVehicleId, and showAllVehicleToMap reads both to decide whether the
 * map has anything to show. Hiding the view through hide clears both collections, so the list has
 * to be fetched again before the map has marks.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ixmerio.app.view.MyFootView;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.map.Mark;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.model.VehicleListAdapter;
import com.ixmerio.xfinder.model.VehicleListRow;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.baidu.mapapi.GeoPoint;
import com.tordalia.woxingtong.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVehicleList extends PopView {

	private Button btnLeft;

	private Button btnRight;

	/**
	 * Tag stored on the list request thread; showVehicleList opens the map only for replies tagged
	 * NetTag_ALL, so a refresh rebuilds the list without switching to the map.
	 */
	public static String NetTag_ALL = "alllist";// 全部
	public static String NetTag_REFRESH = "refreshlist";// 刷新列表

	NetWorkThread netThread;// 线程

	boolean bRelease = false;
	int prevMode = 0;

	XFinder xfinder;

	/**
	 * The context must be the XFinder activity, as it is cast to it directly.
	 */
	public MyVehicleList(Context context, int theme, int position) {
		super(context, position);
		xfinder = (XFinder) context;
		mode = XFinder.Model.ShowMode_AllVehilce_List;
		setContentView(R.layout.myvehicle_list);
		initContext();
	}

	private MyFootView footView = null;
	private Button btnRefresh;

	private void initContext() {
		setTitle("我的爱车");

		btnLeft = getLeftDefaultButton();
		btnLeft.setText("主界面");
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				xfinder.hidePopView();
			}
		});
		// The map button starts hidden and disabled; analyzeVehicleData shows it only once one of
		// the user's own vehicles has coordinates.
		btnRight = getRightDefalutButton();
		btnRight.setText("地图显示");
		btnRight.setEnabled(false);
		btnRight.setVisibility(View.GONE);
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// super.hide is called rather than hide so that returnDefault does not run; it
				// would clear arrayMyVehicleId and poiLayer, which showAllVehicleToMap reads next.
				MyVehicleList.super.hide();
				showAllVehicleToMap(true);
			}
		});

		vehicleList = (ListView) findViewById(R.id.vehicleList);

		footView = new MyFootView(xfinder);
		btnRefresh = footView.getRefreshButton();
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelThread();
				getVehiceList();// 进入
			}
		});

		VehicleListAdapter.VehicleListItemClickListener detaliListen = new VehicleListAdapter.VehicleListItemClickListener() {

			@Override
			public void onClick(String vehicleId, String lpno, String idName,
					String title) {
				getVehicleDetail(vehicleId, "", "");// 请求主要数据
			}

		};
		// The footer is not selectable, so taps on it do not reach the item click listener below.
		vehicleList.addFooterView(footView, null, false);
		vehicle_ala = new VehicleListAdapter(vehicleList.getContext(),
				vehicleList);
		vehicle_ala.setVehicleListItemClickListenerr(detaliListen);
		vehicleList.setAdapter(vehicle_ala);
		vehicleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				bRelease = false;
				// Rows are looked up by list position in the adapter's map, whose keys the show
				// methods assign as data.size() on insertion; rows with a showtype matching none
				// of the branches do nothing.
				VehicleListRow row = (VehicleListRow) vehicle_ala.getDataMap().get(position);
				if (row != null) {
					if (row.showtype == 1) {
						// A vehicle without coordinates got no mark in analyzeVehicleData, so a
						// null here means its detail is requested instead of focusing the map.
						Mark point = xfinder.dialogXFinderMapView.poiLayer
								.get(row.objId);
						if (point != null) {
							xfinder.dialogXFinderMapView.showMyOneVehicle(
									row.objId, row.title);
						} else {
							Toast.makeText(xfinder, "没有位置信息,直接进入详细", 0).show();
							getVehicleDetail(row.objId, "", "");
						}
					} else if (row.showtype == 2) {
						// Opens the shared other-vehicle list scoped to the row's company and
						// department.
						xfinder.getOtherVehicleListView().setObjId(
								row.corpId,
								row.corpName,
								row.deptId,
								row.deptName,
								XFinder.Model.ShowMode_DeptVehilce_List);
						xfinder.getOtherVehicleListView().show();
					} else if (row.showtype == 3) {
						xfinder.getOtherVehicleListView().setObjId(null,
								"授权车辆", null, "授权车辆",
								XFinder.Model.ShowMode_GrantVehilce_List);
						xfinder.getOtherVehicleListView().show();
					} else if (row.showtype == 4) {
						xfinder.getOtherVehicleListView().setObjId(null,
								"车友汇", null, "车友汇",
								XFinder.Model.ShowMode_PublicVehilce_List);
						xfinder.getOtherVehicleListView().show();
					}
				}

			}
		});

	}

	/**
	 * 
	 * 在地图上显示我的爱车.
	 * */
	public void showAllVehicleToMap(boolean isFirst) {
		bRelease = false;
		cancelThread();
		// The flags record whether at least one own vehicle has a mark and whether at least one
		// lacks one; e.g. three ids with marks for two set both, so the map opens with a
		// partial-position toast.
		boolean hasPosition = false;
		boolean hasNoPosition = false;
		for (int i = 0; i < xfinder.arrayMyVehicleId.size(); i++) {
			Mark point = xfinder.dialogXFinderMapView.poiLayer
					.get(xfinder.arrayMyVehicleId.get(i));
			if (point != null) {
				hasPosition = true;
			} else {
				hasNoPosition = true;
			}
		}
		if (hasPosition) {
			if (hasNoPosition) {
				Toast.makeText(xfinder, "部分车辆暂时没有位置信息", 1).show();
			}
			xfinder.dialogXFinderMapView.showMyVehicleList("我的爱车", isFirst);
		} else {
			Toast.makeText(xfinder, "暂无我的爱车位置信息", 1).show();
			// super.show brings the hidden pop view back without this class's show, so nowViewFlag
			// and mode are left as they are.
			super.show();
		}
	}

	@Override
	public void show() {
		super.show();

		xfinder.nowViewFlag = 1;// 地图标记
			mode = XFinder.Model.ShowMode_AllVehilce_List;
			bRelease = false;
		
	}

	public void updateList() {
		
		xfinder.nowViewFlag = 1;// 地图标记
		refreshVehiceList();
		mode = XFinder.Model.ShowMode_AllVehilce_List;
	}

	@Override
	public void hide() {
		super.hide();
		// returnDefault empties the shared vehicle id list and poiLayer, dropping every map mark
		// built from the last list reply.
		returnDefault();
	}

	public void returnDefault() {
		bRelease = false;
		xfinder.arrayMyVehicleId.clear();
		xfinder.dialogXFinderMapView.poiLayer.clear();
	}

	private ListView vehicleList;

	private VehicleListAdapter vehicle_ala;

	/**
	 * 
	 * 进入获取我的车辆
	 */
	public void getVehiceList() {
		cancelThread();
		xfinder.nowViewFlag = 3;// 地图标记
		xfinder.model.showProgress("正在进入我的爱车");
		footView.showGetingProgress();// 底部进度
		String param = PackagePostData.getAllVehicleList();
		netWorkThread = new NetWorkThread(mHandler, EventId.allvehicleList,
				param, true, xfinder);
		netWorkThread.tag = NetTag_ALL;// 标记 是哪个列表
		netWorkThread.start();
	}

	/**
	 * 
	 * 刷新我的车辆
	 */
	public void refreshVehiceList() {
		// Same request as getVehiceList but with no progress dialog or footer progress, and tagged
		// REFRESH so the reply does not open the map.
		cancelThread();
		String param = PackagePostData.getAllVehicleList();
		netWorkThread = new NetWorkThread(mHandler, EventId.allvehicleList,
				param, true, xfinder);
		netWorkThread.tag = NetTag_REFRESH;
		netWorkThread.start();
	}

	/**
	 * 
	 * 获取车辆详细信息
	 * */
	public void getVehicleDetail(String vehicleId, String lpno, String vin) {
		cancelThread();
		xfinder.model.showProgress(xfinder
				.getResourceString(R.string.get_vehicle_detail));
		// Only the id is encoded; lpno and vin are packaged as given. No tag is set, and the reply
		// reaches uiSuccess under vehicleDetail.
		vehicleId = Utils.encodeParam(vehicleId);
		String param = PackagePostData.vehicleDetail(vehicleId, lpno, vin);
		netWorkThread = new NetWorkThread(mHandler,
				EventId.vehicleDetail, param, true, xfinder);
		netWorkThread.start();
	}

	/**
	 * 
	 * 显示全部车辆列表
	 * */
	public synchronized void showVehicleList(ResultJson r) {
		footView.showGetOverText(xfinder.getResourceString(R.string.getalldata));// 获得完毕
		// 获得未刷新前数据
		Map<Integer, Object> data = vehicle_ala.getDataMap();
		// 清空数据
		vehicle_ala.clear();
		// After this redraw, rows are appended to the map taken above, each keyed by its size at
		// insertion, and the list is redrawn again once all sections are in.
		vehicle_ala.notifyDataSetChanged();
		try {
			xfinder.dialogXFinderMapView.markLayer.clearPath();// 清空轨迹
			// Sections are added in a fixed order: own vehicles or a notice, then granted, then
			// public. A missing flag key throws JSONException, caught below, which keeps the
			// sections already added.
			if (r.detail.getString("hasPrivate").equals("1")) {
				showMyVehicleList(r, data);
			} else {
				showMyVehicleList("您还没有绑定的车辆", data);
				getRightDefalutButton().setEnabled(false);
				getRightDefalutButton().setVisibility(View.GONE);
			}

			if (r.detail.getString("hasGranted").equals("1")) {
				showGranted(data);
			}

			if (r.detail.getString("hasPublic").equals("1")) {
				showPublic(data);
			}
			vehicle_ala.notifyDataSetChanged();
			vehicleList.setSelection(0);// 设置列表回到第一个
		} catch (Exception e) {
			e.printStackTrace();
			showErrorJson();
		}
		// 判断是不是第一次
		if (netWorkThread.tag.equals(NetTag_ALL)) {
			// Only the initial full load goes on to the map; this also runs after a parse failure,
			// using whatever ids were collected.
			showAllVehicleToMap(true);// 显示地图
		}
	}

	// 授权车辆
	private void showGranted(Map<Integer, Object> data) {
		// Adds a section row and one entry row; the value 3 passed here matches the showtype
		// branch in the item click handler that opens the granted list.
		VehicleListRow Grantedtitle_row = new VehicleListRow("授权车辆",
				0);
		data.put(data.size(), Grantedtitle_row);
		VehicleListRow Granted_row = new VehicleListRow("", "授权车辆", "", "查看授权车辆",
				3);
		data.put(data.size(), Granted_row);
	}

	// 车友汇
	private void showPublic(Map<Integer, Object> data) {
		// Same layout as showGranted; the value 4 matches the showtype branch that opens the
		// public list.
		VehicleListRow Grantedtitle_row = new VehicleListRow("车友汇",
				0);
		data.put(data.size(), Grantedtitle_row);
		VehicleListRow Granted_row = new VehicleListRow("", "车友汇", "", "查看车友汇",
				4);
		data.put(data.size(), Granted_row);
	}

	// 没有车辆提示
	private void showMyVehicleList(String alert, Map<Integer, Object> data) {
		// Used when hasPrivate is not "1": a section row followed by one row carrying the alert
		// text.
		VehicleListRow myVehicle_row = new VehicleListRow("我的爱车",
				0);
		data.put(data.size(), myVehicle_row);
		VehicleListRow myVehicle_alert = new VehicleListRow(alert,
				5);
		data.put(data.size(), myVehicle_alert);
	}

	private void showMyVehicleList(ResultJson r, Map<Integer, Object> data) {
		try {
			// 添加 我的爱车;
			VehicleListRow myVehicle_row = new VehicleListRow("我的爱车",
					0);
			data.put(data.size(), myVehicle_row);
			// A missing or non-array private field throws and is caught here, leaving only the
			// section row.
			JSONArray arrayPrivate = r.detail.getJSONArray("private");
			analyzeVehicleData(arrayPrivate, data, true);
		} catch (Exception e) {
			e.printStackTrace();
			showErrorJson();
		}
	}

	/**
	 * 
	 * 根据json获取需要显示的列表数据
	 * 
	 * @param array
	 * @param data
	 *            车辆列表
	 * @param isMy
	 *            是否是我的车辆
	 * 
	 * */

	public void analyzeVehicleData(JSONArray array,
			Map<Integer, Object> data, boolean isMy) {
		// gptemp, bitmap and hasPos live outside the loop, so bitmap keeps the previous element's
		// icon when objType is neither 1 nor 2, or a vehicle's onlineStatus is none of -1, 0, 1 or
		// 2.
		GeoPoint gptemp = null;
		Bitmap bitmap = null;
		boolean hasPos = false;
		// 以下变量在循环之间保留上一次的值
		String picture = null;
		String title = null;
		int invisibleStatus = 0;
		String speed = "";
		for (int i = 0; i < array.length(); i++) {
			// Any required key missing raises JSONException, which skips the whole element: no
			// mark, no row and no id in arrayMyVehicleId.
			String objId = null;
			int objType = -1;
			String idName = null;
			int isOwner = 0;
			int onlineStatus = -1;
			String outLineTime = null;
			String lpno = null;
			String color;
			String curUser;
			try {
				JSONObject obj = array.getJSONObject(i);
				objId = obj.getString("objId");
				objType = obj.getInt("objType");
				color = obj.getString("color");
				lpno = obj.getString("lpno");
				idName = obj.getString("idName");
				String hasExtStatus = obj.getString("hasExtStatus");
				// invisibleStatus is optional; when it is absent the previous element's value
				// stays.
				try {
					invisibleStatus = obj.getInt("invisibleStatus");
				} catch (Exception e) {
					e.printStackTrace();
				}

				boolean isOnline;
				// isOnline comes from invisibleStatus, not onlineStatus: any value above 0 counts
				// as online.
				if (invisibleStatus > 0) {
					isOnline = true;
				} else {
					isOnline = false;
				}

				try {
					// A missing onlineStatus becomes -1, which selects spriteCar_outline below.
					onlineStatus = obj.getInt("onlineStatus");
				} catch (Exception e) {
					onlineStatus = -1;
					e.printStackTrace();
				}

				String speed_value = Utils.getOnlineState(onlineStatus);

				boolean isPublic;
				String ispublic = obj.getString("ispublic");
				// Only the exact string "0" means not public; any other value means public.
				if ("0".equals(ispublic)) {
					isPublic = false;
				} else {
					isPublic = true;
				}
				isOwner = obj.getInt("isOwner");
				// Degrees are scaled to integer microdegrees for GeoPoint; e.g. 116.397 becomes
				// 116397000, with anything finer than a microdegree truncated.
				int longitude = (int) (1E6 * obj.getDouble("longitude"));
				int latitude = (int) (1E6 * obj.getDouble("latitude"));
				curUser = obj.getString("curUser");

				// When speed is absent, the previous element's speed is reused.
				if (obj.has("speed"))
					speed = obj.getString("speed");

				if (objType == 1) {// 车辆
					picture = MyApplication.vehicle_picUrl
							+ obj.getString("picture");
					// The title falls back to the plate number when idName is empty.
					if (Utils.isStringEmpty(idName)) {
						title = lpno;
					} else {
						title = idName;
					}
					if (onlineStatus == 1) {// 行驶
						bitmap = xfinder.dialogXFinderMapView.spriteCar;
					} else if (onlineStatus == -1 || onlineStatus == 0) {// 熄火
						bitmap = xfinder.dialogXFinderMapView.spriteCar_outline;
					} else if (onlineStatus == 2) {// 怠速
						bitmap = xfinder.dialogXFinderMapView.runCar;
					}
				} else if (objType == 2) {// 人员
					bitmap = xfinder.dialogXFinderMapView.bmp_person;
					picture = "person";
					if (Utils.isStringEmpty(idName)) {
						title = lpno;
					} else {
						title = idName;
					}
				}
				outLineTime = obj.getString("offlineTime");
				// 给地图上添加
				if (longitude != 0 && latitude != 0) {
					hasPos = true;
					gptemp = new GeoPoint(latitude, longitude);
					Mark mark = new Mark(bitmap, gptemp, 2, false);
					mark.setidName(idName);
					mark.setName(title);
					mark.setLpno(lpno);
					mark.setIsOwner(isOwner);
					mark.setIsOnline(isOnline);// 在线状态
					mark.setIsPublic(isPublic);
					mark.setOnlineStatus(onlineStatus);
					// The map title is the name followed by the state text from
					// Utils.getOnlineState.
					mark.setTitle(title + speed_value);
					mark.setId(objId);
					mark.setAnchor(0.5f);
					mark.setLpno(lpno);
					mark.setSpeed(speed);
					mark.setHasExtStatus(hasExtStatus);
					mark.setOutLineTime(outLineTime);
					xfinder.dialogXFinderMapView.poiLayer.put(objId, mark);
				}

				VehicleListRow allVehicleListRow = new VehicleListRow(title,
						lpno, idName, objId, curUser, color, speed_value,
						picture, 1, objType,
						isOwner, isOnline, isPublic);
				if (isMy) {
					// Only own vehicles are recorded here; showAllVehicleToMap checks these ids
					// against poiLayer.
					xfinder.arrayMyVehicleId.add(objId);
				}
				if (allVehicleListRow != null) {
					data.put(data.size(), allVehicleListRow);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		if (isMy) {
			// The map button is shown only if at least one own vehicle got a mark in this pass.
			if (!hasPos) {
				getRightDefalutButton().setVisibility(View.GONE);
				getRightDefalutButton().setEnabled(false);
			} else {
				getRightDefalutButton().setEnabled(true);
				getRightDefalutButton().setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 
	 * 数据格式错误.
	 * */
	public void showErrorJson() {
		Toast.makeText(xfinder, xfinder.getResourceString(R.string.errjsondata),
				0).show();
	}

	@Override
	protected void uiSuccess(ResultJson r) {
		super.uiSuccess(r);

		// The list reply is handed to the activity's list view instance rather than to this
		// object; the detail view is opened in the current mode before it is filled.
		switch (r.eventId) {
		case EventId.allvehicleList:// 获取全部车辆
			xfinder.getMyVehicleListView().showVehicleList(r);
			break;
		case EventId.vehicleDetail:// 车辆详细信息
			xfinder.getVehicleDetailView().show(mode);
			xfinder.getVehicleDetailView().showVehicleDetail(r);
			break;
		}
	}

	@Override
	protected void uiError(MyMessage mobj) {
		super.uiError(mobj);
		// Only list request failures update the footer. Result code 11 shows its note as final
		// text with no retry button; other codes, string errors and unknown payloads show the
		// refresh button.
		if (mobj.EventId == EventId.allvehicleList) {

			if (mobj.obj instanceof ResultJson) {
				ResultJson r = (ResultJson) mobj.obj;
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

		}
	}
}
