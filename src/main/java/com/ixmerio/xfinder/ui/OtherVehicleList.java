/*
 * A popup panel that pages through one of three server vehicle lists (granted, public, or one
 * department's), fills a list adapter with rows and adds map markers for vehicles that have a
 * position. show() resets paging and requests page 0. Each request runs on a NetWorkThread given
 * mHandler, and its outcome reaches uiSuccess or uiError; list pages go to showVehiceList, which
 * updates pageNo and getNext so the scroll listener can fetch the next page at the list's end.
 * State is shared through the XFinder activity: arrayOtherVehicleId gathers every listed id, and
 * dialogXFinderMapView.poiLayer maps ids to markers, which the map button reads.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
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
import org.json.JSONObject;

public class OtherVehicleList extends PopView {

	/**
	 * corpId and deptId feed the department list request; deptName heads the first page and is
	 * passed to the map views.
	 */
	String corpId, deptId, deptName;

	private Button btnLeft;
	private Button btnRight;
	private Button btnRefresh;

	private VehicleListAdapter vehicle_ala;
	private ListView vehicleList;
	private MyFootView footView = null;

	int isOwner;
	/**
	 * While true, the scroll listener fetches no further pages; row taps, the map button and
	 * returnDefault clear it.
	 */
	boolean bRelease = false;
	int prevMode = 0;
	/**
	 * pages is the total page count from the last response.
	 */
	int pages;
	/**
	 * Index of the last loaded page; -1 means nothing is loaded yet, so the next request asks for
	 * page 0.
	 */
	int pageNo = -1;
	/**
	 * Set when a response shows more pages remain, and cleared as soon as a further fetch starts.
	 */
	boolean getNext = false;
	
	XFinder xfinder;

	public OtherVehicleList(Context context, int theme, int position) {
		super(context, position);
		// The cast means the context must be an XFinder activity, or construction fails with a
		// ClassCastException.
		xfinder = (XFinder) context;

		mode = XFinder.Model.ShowMode_AllVehilce_List;
		this.setContentView(R.layout.myvehicle_list);
		initContext();
	}

	/**
	 * Call before show(), since show() fetches using the mode and ids stored here; corpName only
	 * sets the title.
	 */
	public void setObjId(String corpId, String corpName, String deptId,
			String deptName, int mode) {
		this.corpId = corpId;
		this.deptId = deptId;
		this.deptName = deptName;
		this.setTitle(corpName);
		this.mode = mode;
	}

	private void initContext() {

		btnLeft = getLeftDefaultButton();
		btnLeft.setText(R.string.goback);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Going back runs the overridden hide, which also resets paging, and then
				// refreshes the owner's list.
				hide();
				xfinder.getMyVehicleListView().updateList();
			}
		});

		btnRight = getRightDefalutButton();
		// Stays disabled until showVehiceList finds a vehicle with a position.
		btnRight.setEnabled(false);
		btnRight.setText("地图显示");
		btnRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (pageNo == -1)
					return;
				bRelease = false;
				cancelThread();

				boolean hasPosition = false;
				boolean hasNoPosition = false;
				// Checks every listed id against the marker layer; marks exist only for vehicles
				// with nonzero coordinates, so three ids with two marks set both flags, open the
				// map and show the partial-position toast.
				for (int i = 0; i < xfinder.arrayOtherVehicleId.size(); i++) {
					Mark point = xfinder.dialogXFinderMapView.poiLayer
							.get(xfinder.arrayOtherVehicleId.get(i));
					if (point != null) {
						hasPosition = true;
					} else {
						hasNoPosition = true;
					}
				}
				if (hasPosition) {
					// Calls PopView.hide directly, skipping this class's hide and its
					// returnDefault, so the loaded ids stay available to the map view.
					OtherVehicleList.super.hide();
					if (hasNoPosition)
						Toast.makeText(xfinder, "部分车辆暂时没有位置信息！",
								Toast.LENGTH_LONG).show();
					if (mode == XFinder.Model.ShowMode_DeptVehilce_List) {
						xfinder.dialogXFinderMapView.showDeptVehicleList(
								deptName, true);
					} else if (mode == XFinder.Model.ShowMode_PublicVehilce_List
							|| mode == XFinder.Model.ShowMode_GrantVehilce_List) {
						xfinder.dialogXFinderMapView.showOtherVehicleList(
								deptName, true);
					}
				} else {
					Toast.makeText(xfinder, "所有车辆都没有位置信息", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		vehicleList = (ListView) findViewById(R.id.vehicleList);

		footView = new MyFootView(xfinder);
		// The footer cannot be selected and shows the loading progress, the end-of-list text or
		// the refresh button.
		vehicleList.addFooterView(footView, null, false);
		btnRefresh = footView.getRefreshButton();
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelThread();
				// Retries in the current mode with pageNo + 1, which is the page that failed to
				// load.
				getVehicleList();
			}
		});

		// Used for a row's detail action: requests the detail and records the vehicle as the last
		// operated owner or other vehicle, depending on mode.
		VehicleListAdapter.VehicleListItemClickListener detaliListen = new VehicleListAdapter.VehicleListItemClickListener() {
			@Override
			public void onClick(String objId, String lpno, String idName,
					String vin) {
				getVehicleDetail(objId, "", "");
				if(mode == XFinder.Model.ShowMode_DeptVehilce_List){
					if( MyApplication.lastOperateOwnerVehicle!= null){
						MyApplication.lastOperateOwnerVehicle.lpno = lpno;
						MyApplication.lastOperateOwnerVehicle.objId = objId;
						MyApplication.lastOperateOwnerVehicle.idName = idName;
					}
				}else if( mode == XFinder.Model.ShowMode_GrantVehilce_List || mode == XFinder.Model.ShowMode_PublicVehilce_List){
					if( MyApplication.lastOperateOtherVehicle != null){
						MyApplication.lastOperateOtherVehicle.lpno = lpno;
						MyApplication.lastOperateOtherVehicle.objId = objId;
						MyApplication.lastOperateOtherVehicle.idName = idName;
					}
				}
			}
		};

		vehicle_ala = new VehicleListAdapter(vehicleList.getContext(),
				vehicleList);
		vehicle_ala.setVehicleListItemClickListenerr(detaliListen);

		vehicleList.setAdapter(vehicle_ala);
		vehicleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				bRelease = false;
				// Rows are stored under their insertion index, so the list position is also the
				// key into the data map.
				VehicleListRow row = (VehicleListRow) vehicle_ala.getDataMap()
						.get(position);
				if (row == null)
					return;
				// Rows whose showtype is 0 react to no tap.
				if (row.showtype != 0) {

					Mark point = xfinder.dialogXFinderMapView.poiLayer
							.get(row.objId);
					// A vehicle with a marker is focused on the map for the current mode; without
					// one, a toast is shown, and the detail is fetched only when isOwner is 1.
					if (point != null) {
						if (mode == XFinder.Model.ShowMode_DeptVehilce_List)
							xfinder.dialogXFinderMapView.showDeptOneVehicle(
									row.objId, row.title);
						else if (mode == XFinder.Model.ShowMode_GrantVehilce_List
								|| mode == XFinder.Model.ShowMode_PublicVehilce_List)
							xfinder.dialogXFinderMapView.showOtherOneVehicle(
									row.objId, row.title);
					} else {
						if (isOwner == 1) {
							Toast.makeText(xfinder, "没有位置信息,直接进入详细",
									Toast.LENGTH_SHORT).show();
							getVehicleDetail(row.objId, "", "");
						} else
							Toast.makeText(xfinder, "您所选的车没有位置信息",
									Toast.LENGTH_SHORT).show();
					}

					if (isOwner == 1 && mode == XFinder.Model.ShowMode_DeptVehilce_List) { // 单位车辆
						if( MyApplication.lastOperateOwnerVehicle != null){
							MyApplication.lastOperateOwnerVehicle.lpno = row.lpno;
							MyApplication.lastOperateOwnerVehicle.objId = row.objId;
							MyApplication.lastOperateOwnerVehicle.idName = row.idName;
						}
					} else if (( mode == XFinder.Model.ShowMode_GrantVehilce_List || mode == XFinder.Model.ShowMode_PublicVehilce_List)) { // 授权车辆
						if( MyApplication.lastOperateOtherVehicle != null){
							MyApplication.lastOperateOtherVehicle.lpno = row.lpno;
							MyApplication.lastOperateOtherVehicle.objId = row.objId;
							MyApplication.lastOperateOtherVehicle.idName = row.idName;
						}
					}

				}
			}
		});
		vehicleList.setOnScrollListener(listScrollListener);

	}

	/**
	 * Shows progress and sends the detail request; only objId passes through Utils.encodeParam.
	 * The reply reaches uiSuccess, which opens the detail view.
	 */
	public void getVehicleDetail(String objId, String lpno, String vin) {
		cancelThread();
		xfinder.model
				.showProgress(xfinder.getResourceString(R.string.get_vehicle_detail));
		objId = Utils.encodeParam(objId);
		String param = PackagePostData.vehicleDetail(objId, lpno, vin);
		netWorkThread = new NetWorkThread(mHandler,
				EventId.vehicleDetail, param, true, xfinder);
		netWorkThread.start();
	}

	/**
	 * Makes the next show() or fetch start again from page 0 with an empty id list.
	 */
	public void returnDefault() {
		bRelease = false;
		getNext = false;
		pageNo = -1;
		xfinder.arrayOtherVehicleId.clear();
	}

	/**
	 * Picks the request by mode; any other mode leaves the footer progress showing and sends
	 * nothing.
	 */
	void getVehicleList() {
		footView.showGetingProgress();
		xfinder.nowViewFlag = 2;
		if (mode == XFinder.Model.ShowMode_GrantVehilce_List) {
			getGrantVehicleList();
		} else if (mode == XFinder.Model.ShowMode_PublicVehilce_List) {
			getPublicVehicleList();
		} else if (mode == XFinder.Model.ShowMode_DeptVehilce_List) {
			getDeptVehiceList();
		}
	}

	// 已经授权车
	public void getGrantVehicleList() {
		cancelThread();
		// pageNo + 1 asks for page 0 after a reset (-1) and for page k + 1 after page k.
		String param = PackagePostData.getOtherVehicleList(pageNo + 1);
		netWorkThread = new NetWorkThread(mHandler,
				EventId.getGrantVehicleList, param, false, xfinder);
		netWorkThread.start();
	}

	// 公共车
	public void getPublicVehicleList() {
		cancelThread();
		String param = PackagePostData.publicObjList(pageNo + 1);
		netWorkThread = new NetWorkThread(mHandler,
				EventId.getPublicVehicleList, param, false, xfinder);
		netWorkThread.start();
	}
	
	public void getDeptVehiceList() {
		cancelThread();
		String param = PackagePostData.getDeptVehicleList(pageNo + 1,
				corpId, deptId);
		netWorkThread = new NetWorkThread(mHandler,
				EventId.getDeptVehicleList, param, false, xfinder);
		netWorkThread.start();
	}

	public void showVehiceList(ResultJson result) {
		// Example: with pages 3, pageNo 2 shows the end text, while pageNo 0 sets getNext so
		// scrolling loads page 1.
		pages = result.pages;
		pageNo = result.pageNo;

		boolean hasPos = false;
		if (pageNo == pages - 1) {
			footView.showGetOverText(xfinder.getResourceString(R.string.getalldata));
		} else if (pageNo + 1 < pages) {
			getNext = true;
		}

		vehicleList.setVisibility(View.VISIBLE);
		// New rows go under key map.size(), so keys stay dense from 0 upward across pages.
		Map<Integer, Object> map = vehicle_ala.getDataMap();
		vehicle_ala.notifyDataSetChanged();
		try {
			// The department heading row is added only on the first page.
			if (pageNo == 0) {
				VehicleListRow tt = new VehicleListRow(deptName,
						0);
				map.put(map.size(), tt);
			}
			xfinder.dialogXFinderMapView.markLayer.clearPath();
			String picurl = null, title = null, speed = "";
			Bitmap bm = null;
			// These stay true for every mark and row built here, and speed stays empty.
			boolean isOnline = true;
			boolean isPublic = true;
			String serviceDesc = "";
			JSONArray arr = result.detail.getJSONArray("vehicleList");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obarr = arr.getJSONObject(i);
				String objId = obarr.getString("objId");
				int objType = obarr.getInt("objType");
				String color = obarr.getString("color");
				String lpno = obarr.getString("lpno");
				String idName = obarr.getString("idName");
				int onlineStatus = -1;
				// onlineStatus is optional; a missing key leaves -1, which selects the offline car
				// bitmap below.
				try {
					onlineStatus = obarr.getInt("onlineStatus");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// GeoPoint takes microdegrees, so 116.397 becomes 116397000; the cast truncates
				// any remaining fraction.
				int longitude = (int) (obarr.getDouble("longitude") * 1E6);
				int latitude = (int) (obarr.getDouble("latitude") * 1E6);
				String curUser = obarr.getString("curUser");
				String hasExtStatus = obarr.getString("hasExtStatus");
				String speed_onlinestatus = Utils.getOnlineState(onlineStatus);
				// This per-vehicle value shadows the isOwner field inside the loop.
				int isOwner = obarr.getInt("isOwner");
				if (obarr.has("serviceTypeDesc"))
					serviceDesc = obarr.getString("serviceTypeDesc");
				if (objType == 1) {

					picurl = MyApplication.vehicle_picUrl
							+ obarr.getString("picture");

					if (mode == XFinder.Model.ShowMode_GrantVehilce_List
							|| mode == XFinder.Model.ShowMode_PublicVehilce_List) {

						if (Utils.isStringEmpty(idName))
							title = lpno;
						else
							title = idName;

					} else if (mode == XFinder.Model.ShowMode_DeptVehilce_List) {
						if (Utils.isStringEmpty(idName))
							title = lpno;
						else
							title = idName;
					}

					// Status 1 selects spriteCar, -1 or 0 the outline car, and 2 runCar; any other
					// value leaves bm as it was.
					if (onlineStatus == 1) {
						bm = xfinder.dialogXFinderMapView.spriteCar;
					} else if (onlineStatus == -1 || onlineStatus == 0) {
						bm = xfinder.dialogXFinderMapView.spriteCar_outline;
					} else if (onlineStatus == 2) {
						bm = xfinder.dialogXFinderMapView.runCar;
					}

				} else if (objType == 2) {

					bm = xfinder.dialogXFinderMapView.bmp_person;
					picurl = "person";

					if (Utils.isStringEmpty(idName))
						title = lpno;
					else
						title = idName;
				}

				// 构造车
				if (longitude != 0 && latitude != 0) {
					// Reached only when both coordinates are nonzero; a zero in either one means
					// no mark, so the map button and row taps treat the vehicle as having no
					// position.
					hasPos = true;
					GeoPoint gptemp = new GeoPoint(latitude, longitude);
					Mark mark = new Mark(bm, gptemp, 2, false);
					mark.setidName(idName);
					mark.setLpno(lpno);
					mark.setIsOwner(isOwner);
					mark.setIsOnline(isOnline);
					mark.setIsPublic(isPublic);
					mark.setOnlineStatus(onlineStatus);
					mark.setTitle(title + speed_onlinestatus);
					mark.setId(objId);
					mark.setAnchor(0.5f);
					mark.setLpno(lpno);
					mark.setSpeed(speed);
					mark.setName(title);
					mark.setServiceTypeDesc(serviceDesc);
					mark.setHasExtStatus(hasExtStatus);

					// A later mark with the same objId replaces the earlier one.
					xfinder.dialogXFinderMapView.poiLayer.put(objId, mark);
				}
				VehicleListRow vehicleRow = new VehicleListRow(title, lpno,
						idName, objId, curUser, color, speed_onlinestatus,
						picurl, 1, objType, isOwner,
						isOnline, isPublic);
				// Every vehicle's id is recorded, with or without a position, for the map button's
				// check.
				xfinder.arrayOtherVehicleId.add(objId);
				if (vehicleRow != null)
					map.put(map.size(), vehicleRow);
			}
			vehicle_ala.notifyDataSetChanged();
		} catch (Exception e) {
			// A JSON error stops the rest of this page, while rows already added stay in the map.
			e.printStackTrace();
			showErrorJson();
		}
		// The map button is enabled once a page has a positioned vehicle; only page 0 without
		// positions disables it, as a later page keeps the marks of the earlier ones.
		if (hasPos)
			btnRight.setEnabled(true);
		else if (pageNo == 0)
			btnRight.setEnabled(false);
		// A fresh first page scrolls the list back to the top.
		if (pageNo == 0)
			vehicleList.setSelection(0);
	}

	public void showErrorJson() {
		// 0 is the value of Toast.LENGTH_SHORT.
		Toast.makeText(xfinder, xfinder.getResourceString(R.string.errjsondata), 0).show();
	}

	protected void uiSuccess(ResultJson result) {
		super.uiSuccess(result);
		if (result.eventId == EventId.getGrantVehicleList
				|| result.eventId == EventId.getDeptVehicleList
				|| result.eventId == EventId.getPublicVehicleList) {
			showVehiceList(result);
		} else if (result.eventId == EventId.vehicleDetail) {
			// The detail view is shown first, then filled from the response.
			xfinder.getVehicleDetailView().show(mode);
			xfinder.getVehicleDetailView().showVehicleDetail(result);
		}
	}

	@Override
	protected void uiError(MyMessage message) {
		super.uiError(message);

		if (message.EventId == EventId.getDeptVehicleList
				|| message.EventId == EventId.getGrantVehicleList
				|| message.EventId == EventId.getPublicVehicleList) {
			if (message.obj instanceof ResultJson) {
				ResultJson result = (ResultJson) message.obj;
				// Result code 11 is shown as end-of-list text; other codes offer the refresh
				// button to retry.
				if (result.result == 11)
					footView.showGetOverText(result.resultNote);
				else {
					footView.showRefreshButton(result.resultNote);
				}
			} else if (message.obj instanceof String) {
				footView.showRefreshButton((String) message.obj);
			} else {
				// Fallback message when the error carries neither a ResultJson nor a String.
				footView.showRefreshButton("连接失败");
			}
		}
	}

	@Override
	public void show() {
		super.show();
		// Resetting to -1 here makes getVehicleList below request page 0, after the old rows and
		// ids are cleared.
		pageNo = -1;
		btnRight.setEnabled(false);
		vehicle_ala.clear();
		vehicle_ala.notifyDataSetChanged();
		xfinder.arrayOtherVehicleId.clear();
		getVehicleList();
	}

	@Override
	public void hide() {
		super.hide();
		// Also resets paging and clears the shared id list.
		returnDefault();
	}

	private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			if (totalItemCount > 0) {
				// No further fetch once the last page index has been loaded.
				if (pageNo != pages - 1) {
					// Example: 20 items in total (the footer included) with item 12 first and 8
					// visible gives 20 >= 20, so the end has been reached.
					if (firstVisibleItem + visibleItemCount >= totalItemCount) {
						if (getNext == true && !bRelease) {
							// Cleared before fetching, so repeated onScroll calls send one
							// request; showVehiceList sets it again only if more pages remain.
							getNext = false;
							getVehicleList();
							Log.e("tag", "test");
						}
					}
				}
			}

		}
	};
	
}
