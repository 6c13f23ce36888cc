/*
 * The main map screen of the app. It hosts a vehicle-check summary panel, a row of module buttons
 * and a family of pop-up panels. Each panel is built lazily by a getter, attached to the shared
 * main layout and added to popViewList, so back handling and hidePopView can reach every panel.
 * Network work runs on NetWorkThread instances that report back through nethandler, which routes
 * each result by event id to uiSuccess or uiError. The login broadcast is what starts the push-id
 * sync and the first vehicle-check load. A vehicle check runs as a chain: start, poll progress
 * every five seconds, fetch the final result, then repeat while MyApplication.examAmount stays
 * positive. Much of the state is shared through static fields on MyApplication, such as the last
 * operated vehicles, the bitmap cache and the image task map.
 */
package com.ixmerio.xfinder.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.HorizontalListView;
import com.ixmerio.app.view.IAlertDialog;
import com.ixmerio.app.view.MyAlertDialog;
import com.ixmerio.app.view.MyDialog;
import com.ixmerio.app.view.MyProgressDialog;
import com.ixmerio.app.view.OpenFolder;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.db.MessageDBHelper;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyAsynctask;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.model.TaskObject;
import com.ixmerio.xfinder.model.VehicleExamInfo;
import com.ixmerio.xfinder.net.DownloadThread;
import com.ixmerio.xfinder.net.JsonWork;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.ixmerio.xfinder.receiver.XFinderReceiver;
import com.ixmerio.xfinder.service.LocationService;
import com.ixmerio.xfinder.service.MessageService;
import com.ixmerio.xfinder.ui.commomvehicle.CommonVehicle;
import com.ixmerio.xfinder.ui.fence.AreaSelect;
import com.ixmerio.xfinder.ui.fence.FenceEdit;
import com.ixmerio.xfinder.ui.fence.FenceList;
import com.ixmerio.xfinder.ui.fence.FenceVehicleList;
import com.ixmerio.xfinder.ui.message.MessageList;
import com.ixmerio.xfinder.ui.share.BuyWebView;
import com.ixmerio.xfinder.ui.share.ShareView;
import com.ixmerio.xfinder.ui.share.ShopWebView;
import com.ixmerio.xfinder.ui.vehiclemanage.VehicleAdd;
import com.ixmerio.xfinder.ui.vehiclemanage.VehicleBind;
import com.ixmerio.xfinder.ui.vehiclemanage.VehicleBrandList;
import com.ixmerio.xfinder.ui.vehiclemanage.VehicleEdit;
import com.ixmerio.xfinder.ui.vehiclemanage.VehicleEmissionsList;
import com.ixmerio.xfinder.ui.vehiclemanage.VehicleFuelTypeList;
import com.ixmerio.xfinder.ui.vehiclemanage.VehicleManage;
import com.ixmerio.xfinder.ui.vehiclemanage.VehiclePermissionManage;
import com.ixmerio.xfinder.ui.vehiclemanage.VehicleProductList;
import com.ixmerio.xfinder.ui.vehiclemanage.VehicleTransmissionList;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.tordalia.woxingtong.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XFinder extends MapActivity implements OnClickListener {

	/**
	 * Tag strings attached to the module buttons in initMainView. onClick compares each clicked
	 * view's tag against them, so the tag decides the action and the button id does not.
	 */
	private static final String MODULE_MYCAR = "myCar";
	private static final String MODULE_MESSAGE = "message";
	private static final String MODULE_MAINTAINVEHICLE = "maintainvehicle";
	private static final String MODULE_VEHICLE_TROUBLE = "vehicleTrouble";
	private static final String MODULE_FUEL_CONSUMPTION = "fuel_consumption"; // 油耗统计
	private static final String MODULE_CONDITION = "condition";
	private static final String MODULE_VEHICLE_CHECK = "vehicleCheck";
	private static final String MODULE_VEHICLE_SEARCH = "vehicleSearch";
	private static final String MODULE_SYS_SETTING = "systemSetting";

	private final String Tag = "XFinder";

	/**
	 * Background loader that fills MyApplication.BitmapInfo from every ".png" file in the app's
	 * private files directory, keyed by file name. onCreate starts it so that decoding stays off
	 * the UI thread.
	 */
	class GetPictureThread extends Thread {
		Context context;
		public GetPictureThread(Context context) {
			this.context = context;
		}

		@Override
		public void run()  {
			File file = context.getFilesDir();
			// listFiles returns null when the directory cannot be read, so a null result skips the
			// whole scan.
			if (file.listFiles() != null) {
				for (File currentFile : file.listFiles()) {
					// Index of the last four characters. For "car.png" (length 7) it is 3, so
					// substring(3) gives ".png". Names shorter than four characters give a
					// negative index and are skipped. The match is case-sensitive, so ".PNG" files
					// are not loaded.
					int index=currentFile.getName().length()-4;
					if (index >= 0) {
						if (currentFile.getName().substring(index).equals(".png")) {
							Bitmap bit = BitmapFactory.decodeFile(currentFile.getPath());
							MyApplication.BitmapInfo.put(currentFile.getName(), bit);
							// The name list is kept free of duplicates even if the scan runs again
							// in a later onCreate.
							if (!MyApplication.arrayfileUrl.contains(currentFile.getName())){
								MyApplication.arrayfileUrl.add(currentFile.getName());
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Selected vehicle ids for own and other vehicles; allToDefault clears both.
	 */
	public ArrayList<String> arrayMyVehicleId = new ArrayList<String>();
	public ArrayList<String> arrayOtherVehicleId = new ArrayList<String>();
	
	/**
	 * Parent layout that every lazily built panel attaches to. initMainView assigns it, so no
	 * panel getter may run before onCreate has called initMainView.
	 */
	public RelativeLayout mainLayout;

	public Model model;
	
	/*My vehicle*/
	private VehicleManage dialogVehicleManage;
	public MyVehicleList dialogMyVehicleList;
	public OtherVehicleList dialogOtherVehicleList;
	private VendorDetail dialogVendorDetail;
	private VehicleRental dialogVehicleRental;
	private PeccQuery dialogPeccQuery;
	private VehicleDetail dialogVehicleDetail;
	private VehicleSearch dialogVehicleSearch;
	public XFinderMapView dialogXFinderMapView;
	private HistoryTrack dialogHistoryTrack;
	private VehicleBasicEdit dialogBasicEdit;
	private VehicleSalesEdit dialogSalesEdit;
	private SystemHelp dialogSystemHelp;
	private VehicleInsurEdit dialogInsurEdit;

	private VehicleCommEdit dialogCommEdit;// 交强险信息完善对话框
	private VehicleTrouble dialogVehicleTrouble;// 故障查询对话框
	private VehicleTroubleSetting dialogVehicleTroubleSet;
	private VehicleTroubleHis dialogVehicleTroubleHis;// 故障记录对话框

	private SystemAbout dialogSystemAbout;
	private FeedBack dialogFeedBack;
	private VehicleCheckDetail dialogVehicleCheckDetail;
	
	private ModifyUserInfo dialogModifyUserInfo;
	private VinParser dialogVinParser;
	private RealRoadVedioList dialogRealRoadVedioList;
	private StatisticsView dialogStatistics;

	/*My Fence*/
	private FenceList dialogFenceList;
	private FenceEdit dialogFenceDetail;
	private FenceVehicleList dialogFenceVehicleList;
	
	/*System Setting*/
	private SystemManage dialogSystemSet;
	private LicenseManage dialogLicenseManage;
	private VehicleProductList dialogVehicleProductList;
	private VehicleEmissionsList dialogVehicleEmissionsList;
	private VehicleBrandList dialogVehicleBrandList;
	private VehicleFuelTypeList dialogVehicleFuelTypeList;
	private VehicleTransmissionList dialogVehicleTransmissionList;
	
	private VehicleEdit dialogVehicleEdit;
	private VehicleBind dialogVehicleBind;
	private VehiclePermissionManage dialogVehiclePermissionManage;
	private VehicleAdd dialogVehicleAdd;
	private BindDevice dialogBindDevice ;

	private StreetVideo streetVideo;
	
	private DriveBook dialogDriveBook;
	private FuelConsumptionView dialogFuelConsumptionView;
	private Maintain dialogMaintain;
	private HisMaintain dialogMaintainHis;

	private CommonVehicle dialogMaintainVehicle;
	private MaintainSetting dialogMaintainSetting;

	private ShopWebView dialogShopWebview;
	private BuyWebView dialogBuyWebview;

	private MessageList dialogMessageList;
	private AreaSelect dialogAreaSelect ;

	private VehicleExamEvent dialogVehicleExamEvent ;
	public boolean bGetAreaOver = false;

	/**
	 * Shared progress dialog. Model.showProgress replaces it, and nethandler, getLastVehicleExam
	 * and parseLastVehicleExam dismiss it.
	 */
	public MyProgressDialog progressDialog;

	public MyDialog downladDialog;

	/**
	 * Hides the soft keyboard for the given view. It does nothing for a null view, when the input
	 * method is inactive, or when the view has no window token yet. It relies on
	 * MyApplication.imm, which onCreate assigns.
	 */
	public void hideSoftKeyboard(View editText) {
		if (editText == null) {
			return;
		}
		if (MyApplication.imm.isActive()) {
			if (editText.getWindowToken() != null) {
				MyApplication.imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Same guards as hideSoftKeyboard. The activity check uses the shared MyApplication.imm, but
	 * the show request goes to the input method manager taken from the view's own context.
	 */
	public void showSoftKeyboard(View editText) {
		if (editText == null) {
			return;
		}
		if (MyApplication.imm.isActive()) {
			if (editText.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(Tag,"onCreate----------------------");
		// The theme must be set before super.onCreate and setContentView for it to apply to the
		// window.
		setTheme(R.style.ThemeMain);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// initMainView must come early: it assigns mainLayout and the check-panel views that the
		// receivers and network callbacks write to.
		initMainView();

		// A single Toast is reused by Model.showResult through setText, so a new message replaces
		// the text of the one on screen.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		MobclickAgent.onError(this);

		initBroadcast();

		// Screen size is published globally for the other screens to use.
		MyApplication.SCREEN_WIDTH = this.getWindowManager().getDefaultDisplay().getWidth();
		MyApplication.SCREEN_HEIGHT = this.getWindowManager().getDefaultDisplay().getHeight();

		// The service intent is kept in a field so that release can stop the same service later.
		if (locationServiceIntent == null) {
			locationServiceIntent = new Intent(this, LocationService.class);
		}
		startService(locationServiceIntent);
		// Cached vehicle pictures load in the background while the splash screen is up.
		GetPictureThread getPictureThread= new GetPictureThread(this);
		getPictureThread.start();

		// The Splash activity is launched on top of this one on every creation.
		startSplash();

		MyApplication.activityList.add(this);
		
		// Stored context used later by pushId, syncPushId and the image download tasks.
		context = this;
		
		if(MyApplication.res == null){
			MyApplication.res = getResources();
		}
		
		MyApplication.imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 

		// The Model is created last; nethandler's network-down and result cases call into it.
		model = new Model();
	}
	
	/**
	 * 获取字符串描述
	 * 
	 * @param id
	 * @return
	 */
	public String getResourceString(int id) {
		// Returns null until MyApplication.res is set; onCreate fills it when it is still empty.
		if (MyApplication.res != null) {
			return MyApplication.res.getString(id);
		}
		return null;
	}

	/**
	 * 获取字符数组描述
	 * 
	 * @param id
	 * @return
	 */
	public String[] getResourceStringArray(int id) {
		if (MyApplication.res != null) {
			return MyApplication.res.getStringArray(id);
		}
		return null;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Log.e(Tag,"onCreateDialog----------------------"+id);
		return super.onCreateDialog(id);
	}


	
	/**
	 * Map center saved in onPause and restored in onResume, so the map keeps its position across
	 * pauses.
	 */
	private GeoPoint lastOperateCenterPosition;
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.e(Tag,"onResume----------------------");
		if(dialogXFinderMapView!=null){
			// Forces the map view to lay out and redraw again when the activity comes back.
			dialogXFinderMapView.requestLayout();
			dialogXFinderMapView.invalidate();
			if(lastOperateCenterPosition != null)
				dialogXFinderMapView.setCenterPosition(lastOperateCenterPosition);
		}

		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e(Tag,"onPause----------------------");
		MobclickAgent.onPause(this);
		
		if(dialogXFinderMapView!=null){
			lastOperateCenterPosition = dialogXFinderMapView.getCenterPosition();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e(Tag,"onStart----------------------");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e(Tag,"onStop----------------------");
	}

	@Override
	public void onBackPressed() {
		
		// MyApplication.showedPopViews acts as a stack of open panels. With none open, Back offers
		// to exit; otherwise only the top panel is hidden. allBack = 0 marks this as a single back
		// step, unlike hidePopView, which sets it to 1 while it closes everything.
		if (MyApplication.showedPopViews.size() == 0) {
			showExit();
		} else {
			MyApplication.allBack = 0;
			MyApplication.showedPopViews.getLast().hide();
			if(dialogXFinderMapView!=null)dialogXFinderMapView.returnDefault();
			// When this back step closed the last panel and backHomeExam is "1", the home check
			// panel is reloaded silently.
			if(MyApplication.showedPopViews.size() == 0){
				if("1".equals(MyApplication.backHomeExam))
					getLastVehicleExam(false);
			}
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	XFinderReceiver xfinderReceiver=new XFinderReceiver();

	private Intent locationServiceIntent = null;

	/**
	 * Registers every receiver this activity uses. release unregisters xfinderReceiver,
	 * geoReceiver, refreshCityReceiver and msgIconReceive.
	 */
	private void initBroadcast() {
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// Package added and removed broadcasts carry a "package:" data URI, so the filter must
		// declare that scheme or it never matches.
		filter1.addDataScheme("package");
		registerReceiver(xfinderReceiver, filter1);

		IntentFilter filter2 = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		filter2.addDataScheme("package");
		registerReceiver(xfinderReceiver, filter2);

		// The same XFinderReceiver also listens for this custom action.
		IntentFilter intentf = new IntentFilter("com.android.broadcasttest.delayInit");
		registerReceiver(xfinderReceiver, intentf);

		geoReceiver = new GeoReceiver();
		// One receiver covers both screen on and screen off; GeoReceiver acts only on screen off.
		IntentFilter filter3 = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter3.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(geoReceiver, filter3);

		refreshCityReceiver = new RefreshCityData();
		IntentFilter filter4 = new IntentFilter(MyApplication.Receiver_City);
		registerReceiver(refreshCityReceiver, filter4);

		IntentFilter fileter5 = new IntentFilter(MyApplication.Receiver_PushMsg);
		registerReceiver(msgIconReceive, fileter5);

		IntentFilter filter6 = new IntentFilter("com.ixmerio.locationchage");
		registerReceiver(locationReceiver, filter6);

		IntentFilter filter7 = new IntentFilter(MyApplication.Receiver_Login);
		registerReceiver(loginSuccessReceiver, filter7);
	}

	@Override
	public void onNewIntent(Intent i) {
		// A tap on a message notification arrives with this action. It opens the message list when
		// logged in and otherwise sends the user to the Login screen.
		if (i.getAction().equals("message.receiver.onclick")) {
			Log.e(Tag,"receiver message onclick XFINDER ------");
			if (MyApplication.LoginSuccess) {
				getMessageList().show();
			} else {
				startLogin();
			}
		} else {
			// Any other intent re-runs the splash screen when the app is not yet initialised, or
			// asks for login when initialisation is done but no login has succeeded.
			if (MyApplication.init == false) {
				startSplash();
			}
			if (MyApplication.LoginSuccess == false && MyApplication.init == true) {
				startLogin();
			}
			super.onNewIntent(i);
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Called from both finish and onDestroy. Each receiver field is nulled after it is
	 * unregistered, so the second call skips it instead of unregistering an already removed
	 * receiver, which would throw IllegalArgumentException.
	 */
	void release() {
		Log.e(Tag,"release");
		if (locationServiceIntent != null) {
			stopService(locationServiceIntent);
		}
		if (xfinderReceiver != null) {
			unregisterReceiver(xfinderReceiver);
			xfinderReceiver = null;
		}
		if (geoReceiver != null) {
			unregisterReceiver(geoReceiver);
			geoReceiver = null;
		}
		if (refreshCityReceiver != null) {
			unregisterReceiver(refreshCityReceiver);
			refreshCityReceiver = null;
		}
		if (msgIconReceive != null) {
			unregisterReceiver(msgIconReceive);
			msgIconReceive = null;
		}
	}

	@Override
	protected void onDestroy() {
		Log.e(Tag,"destory");
		// Resets the notification counter and removes this activity from the global list that the
		// exit path finishes.
		MyApplication.notificationNum = 0;
		MyApplication.activityList.remove(this);
		release();
		super.onDestroy();
	}

	/**
	 * Hands this activity to the location service and builds the map view on the first call only;
	 * later calls leave the existing map alone.
	 */
	public void delayInit() {
		if(MyApplication.locationService != null)
			MyApplication.locationService.setContext(this);

		// 地图
		if (dialogXFinderMapView == null) {
			dialogXFinderMapView = new XFinderMapView(this, 3);
			// The map attaches to the same RelativeLayout01 that initMainView stores as
			// mainLayout.
			dialogXFinderMapView.addToRelativeLayout((RelativeLayout) findViewById(R.id.RelativeLayout01));
			popViewList.add(dialogXFinderMapView);
		}
	}

	/**
	 *商家信息对话框
	 */
	public VendorDetail getVendorDetailView() {
		// Each panel getter follows one pattern. The first call builds the panel, attaches it to
		// mainLayout and adds it to popViewList; every later call returns that same instance.
		if (dialogVendorDetail == null) {
			dialogVendorDetail = new VendorDetail(this, R.style.MyDialogFloat, 0);
			dialogVendorDetail.addToRelativeLayout(mainLayout);
			popViewList.add(dialogVendorDetail);
		}
		return dialogVendorDetail;
	}
	
	/**
	 * 车辆详细信息对话框
	 */
	private VehicleDetailInfo dialogVehicleDetailInfo;
	public VehicleDetailInfo getVehicleDetailInfoView() {
		if (dialogVehicleDetailInfo == null) {
			dialogVehicleDetailInfo = new VehicleDetailInfo(this, R.style.MyDialogFloat, 0);
			dialogVehicleDetailInfo.addToRelativeLayout(mainLayout);
			popViewList.add(dialogVehicleDetailInfo);
		}
		return dialogVehicleDetailInfo;
	}
	
	/**
	 * 车辆信息对话框
	 */
	public VehicleDetail getVehicleDetailView() {
		if (dialogVehicleDetail == null) {
			dialogVehicleDetail = new VehicleDetail(this, R.style.MyDialogFloat, 0);
			dialogVehicleDetail.addToRelativeLayout(mainLayout);
			popViewList.add(dialogVehicleDetail);
		}
		return dialogVehicleDetail;
	}

	/**
	 * 围栏列表对话框
	 */
	public FenceList getFenceListView() {
		// The constructor arguments (3 or 0, and sometimes a style) are passed through unchanged
		// to each panel class.
		if (dialogFenceList == null) {
			dialogFenceList = new FenceList(this, 3);
			dialogFenceList.addToRelativeLayout(mainLayout);
			popViewList.add(dialogFenceList);
		}
		return dialogFenceList;
	}
	
	/**
	 * 围栏详细信息对话框
	 */
	public FenceEdit getFenceDetailView() {
		if (dialogFenceDetail == null) {
			dialogFenceDetail = new FenceEdit(this, 0);
			dialogFenceDetail.addToRelativeLayout(mainLayout);
			popViewList.add(dialogFenceDetail);
		}
		return dialogFenceDetail;
	}
	
	/**
	 * 围栏车辆列表对话框
	 */
	public FenceVehicleList getFenceVehicleListView() {
		if (dialogFenceVehicleList == null) {
			dialogFenceVehicleList = new FenceVehicleList(this, 0);
			dialogFenceVehicleList.addToRelativeLayout(mainLayout);
			popViewList.add(dialogFenceVehicleList);
		}
		return dialogFenceVehicleList;
	}
	
	/*
	 *实景视频轨迹回放
	 */
	public StreetVideo getStreetVideo() {
		if (streetVideo == null) {
			streetVideo = new StreetVideo(this, 0);
			streetVideo.addToRelativeLayout(mainLayout);
			
			popViewList.add(streetVideo);
		}
		return streetVideo;
	}
	
	public AreaSelect getAreaSelect() {
		if (dialogAreaSelect == null) {
			dialogAreaSelect = new AreaSelect(this, 0);
			dialogAreaSelect.addToRelativeLayout(mainLayout);
			
			popViewList.add(dialogAreaSelect);
		}
		return dialogAreaSelect;
	}
	
	/**
	 * 车关列表
	 */
	public MyVehicleList getMyVehicleListView() {
		// Used by the "myCar" module button, which asks the list to load its vehicles.
		if (dialogMyVehicleList == null) {
			dialogMyVehicleList = new MyVehicleList(this, R.style.MyDialogFloat, 0);
			dialogMyVehicleList.addToRelativeLayout(mainLayout);
			popViewList.add(dialogMyVehicleList);
		}
		return dialogMyVehicleList;
	}
	
	/*
	 * 分享列表
	 */
	public OtherVehicleList getOtherVehicleListView() {
		if (dialogOtherVehicleList == null) {
			dialogOtherVehicleList = new OtherVehicleList(this, R.style.MyDialogFloat, 0);
			dialogOtherVehicleList.addToRelativeLayout(mainLayout);
			popViewList.add(dialogOtherVehicleList);
		}
		return dialogOtherVehicleList;
	}
	
	/**
	 * 系统帮助
	 */
	public SystemHelp getSystemHelpView() {
		if (dialogSystemHelp == null) {
			dialogSystemHelp = new SystemHelp(this, R.style.MyDialogFloat, 0);
			dialogSystemHelp.addToRelativeLayout(mainLayout);
			popViewList.add(dialogSystemHelp);
		}
		return dialogSystemHelp;
	}
	
	/**
	 * 行车轨迹
	 */
	public HistoryTrack getHistoryTrackView() {
		if (dialogHistoryTrack == null) {
			dialogHistoryTrack = new HistoryTrack(this, 0);
			dialogHistoryTrack.addToRelativeLayout(mainLayout);
			popViewList.add(dialogHistoryTrack);
		}
		return dialogHistoryTrack;
	}

	/**
	 * 系统设置
	 */
	public SystemManage getSystemSetView() {
		if (dialogSystemSet == null) {
			dialogSystemSet = new SystemManage(this, 3);
			dialogSystemSet.addToRelativeLayout(mainLayout);
			popViewList.add(dialogSystemSet);
		}
		return dialogSystemSet;
	}

	/**
	 * 车辆管理
	 */
	public VehicleManage getVehicleManageView() {
		if (dialogVehicleManage == null) {
			dialogVehicleManage = new VehicleManage(this, 3);
			dialogVehicleManage.addToRelativeLayout(mainLayout);
			popViewList.add(dialogVehicleManage);
		}
		return dialogVehicleManage;
	}
	
	/**
	 * 车辆管理-》编辑车辆
	 */
	public VehicleEdit  getVehicleEdit() {
		if (dialogVehicleEdit == null) {
			dialogVehicleEdit = new VehicleEdit(this, 3);
			dialogVehicleEdit.addToRelativeLayout(mainLayout);
			popViewList.add(dialogVehicleEdit);
		}
		return dialogVehicleEdit;
	}
	
	/**
	 * 车辆管理-》添加车辆
	 */
	public VehicleAdd  getVehicleAddView() {
		if (dialogVehicleAdd == null) {
			dialogVehicleAdd = new VehicleAdd(this, 3);
			dialogVehicleAdd.addToRelativeLayout(mainLayout);
			popViewList.add(dialogVehicleAdd);
		}
		return dialogVehicleAdd;
	}
	
	/**
	 * 选择车牌品牌
	 */
	public VehicleBrandList getVehicleBrandList() {
		if (dialogVehicleBrandList == null) {
			dialogVehicleBrandList = new VehicleBrandList(this, 3);
			dialogVehicleBrandList.addToRelativeLayout(mainLayout);
			popViewList.add(dialogVehicleBrandList);
		}
		return dialogVehicleBrandList;
	}
	
	/**
	 * 选择车牌产品
	 */
	public VehicleProductList getVehicleProductList() {
		if (dialogVehicleProductList == null) {
			dialogVehicleProductList = new VehicleProductList(this, 3);
			dialogVehicleProductList.addToRelativeLayout(mainLayout);
			popViewList.add(dialogVehicleProductList);
		}
		return dialogVehicleProductList;
	}
	
	/**
	 * 车辆管理->选择排放标准
	 */
	public VehicleEmissionsList  getVehicleEmissionsList() {
		if (dialogVehicleEmissionsList == null) {
			dialogVehicleEmissionsList = new VehicleEmissionsList(this, 3);
			dialogVehicleEmissionsList.addToRelativeLayout(mainLayout);
			popViewList.add(dialogVehicleEmissionsList);
		}
		return dialogVehicleEmissionsList;
	}
	
	/**
	 * 车辆管理->选择变速类型
	 */
	public VehicleTransmissionList  getVehicleTransmissionList() {
		if (dialogVehicleTransmissionList == null) {
			dialogVehicleTransmissionList = new VehicleTransmissionList(this, 3);
			dialogVehicleTransmissionList.addToRelativeLayout(mainLayout);
			popViewList.add(dialogVehicleTransmissionList);
		}
		return dialogVehicleTransmissionList;
	}
	
	/**
	 * 车辆管理->选择燃料类型
	 */
	public VehicleFuelTypeList getVehicleFuelTypeList() {
		if (dialogVehicleFuelTypeList == null) {
			dialogVehicleFuelTypeList = new VehicleFuelTypeList(this, 3);
			dialogVehicleFuelTypeList.addToRelativeLayout(mainLayout);
			popViewList.add(dialogVehicleFuelTypeList);
		}
		return dialogVehicleFuelTypeList;
	}
	
	/**
	 * 车辆管理-》绑定车辆
	 */
	public VehicleBind  getVehicleBindView() {
		if (dialogVehicleBind == null) {
			dialogVehicleBind = new VehicleBind(this, 3);
			dialogVehicleBind.addToRelativeLayout(mainLayout);
			popViewList.add(dialogVehicleBind);
		}
		return dialogVehicleBind;
	}
	
	/**
	 * 车辆管理-》权限管理
	 */
	public VehiclePermissionManage  getVehiclePermissionManageView() {
		if (dialogVehiclePermissionManage == null) {
			dialogVehiclePermissionManage = new VehiclePermissionManage(this, 3);
			dialogVehiclePermissionManage.addToRelativeLayout(mainLayout);
			popViewList.add(dialogVehiclePermissionManage);
		}
		return dialogVehiclePermissionManage;
	}
	
	/**
	 * 车辆管理-》绑定设备
	 */
	public BindDevice getBindDeviceView() {
		if (dialogBindDevice == null) {
			dialogBindDevice = new  BindDevice(this, 3);
			dialogBindDevice.addToRelativeLayout(mainLayout);
			popViewList.add(dialogBindDevice);
		}
		return dialogBindDevice;
	}
	
	/**
	 * 车辆管理-》行权证管理
	 */
	public LicenseManage  getLicenseManageView() {
		if (dialogLicenseManage == null) {
			dialogLicenseManage = new  LicenseManage(this, 3);
			dialogLicenseManage.addToRelativeLayout(mainLayout);
			popViewList.add(dialogLicenseManage);
		}
		return dialogLicenseManage;
	}
	
	/**
	 * 个人用户信息修改
	 */
	public ModifyUserInfo getModifyUserInfoView() {
		if (dialogModifyUserInfo == null) {
			dialogModifyUserInfo = new ModifyUserInfo(this, 3);
			dialogModifyUserInfo.addToRelativeLayout(mainLayout);
			popViewList.add(dialogModifyUserInfo);
		}
		return dialogModifyUserInfo;
	}
	
	/**
	 * 关于
	 */
	public SystemAbout getSystemAboutView() {
		if(dialogSystemAbout == null){
			dialogSystemAbout = new SystemAbout(this, 3);
			dialogSystemAbout.addToRelativeLayout(mainLayout);
			popViewList.add(dialogSystemAbout);
		}
		return dialogSystemAbout;
	}
	
	/**
	 * 投诉与建议
	 */
	public FeedBack getFeedBackView() {
		if (dialogFeedBack == null) {
			dialogFeedBack = new FeedBack(this, 3);
			dialogFeedBack.addToRelativeLayout(mainLayout);
			popViewList.add(dialogFeedBack);
		}
		return dialogFeedBack;
	}
	
	/**
	 * 查看车辆车况体检
	 */
	public VehicleCheckDetail getVehicleCheckDetailView() {
		// Opened by the vehicle-check module button with the current vehicle's id and title.
		if (dialogVehicleCheckDetail == null) {
			dialogVehicleCheckDetail = new VehicleCheckDetail(this, 3);
			dialogVehicleCheckDetail.addToRelativeLayout(mainLayout);
			popViewList.add(dialogVehicleCheckDetail);
		}
		return dialogVehicleCheckDetail;
	}

	/**
	 * 当前选择 驾驶行为
	 */
	public DriveBook getDriverBookView() {
		if (dialogDriveBook == null) {
			dialogDriveBook = new DriveBook(this, 3);
			dialogDriveBook.addToRelativeLayout(mainLayout);
			popViewList.add(dialogDriveBook);
		}
		return dialogDriveBook;
	}
	
	//获取输入VIN的VinParser
	public VinParser getVinParserView() {
		if (dialogVinParser == null) {
			dialogVinParser = new VinParser(this, 3);
			dialogVinParser.addToRelativeLayout(mainLayout);
			popViewList.add(dialogVinParser);
		}
		return dialogVinParser;
	}

	/*
	 *搜索车伴查询
	 */
	public VehicleSearch getVehicleSearchView() {
		// Also reached by RefreshCityData when a city is chosen for the search screen.
		if (dialogVehicleSearch == null) {
			dialogVehicleSearch = new VehicleSearch(this, 3);
			dialogVehicleSearch.addToRelativeLayout(mainLayout);
			popViewList.add(dialogVehicleSearch);
		}
		return dialogVehicleSearch;
	}
	
	/*
	 *车辆租赁
	 */
	public VehicleRental getVehicleRentalView() {
		if (dialogVehicleRental == null) {
			dialogVehicleRental = new VehicleRental(this, 3);
			dialogVehicleRental.addToRelativeLayout(mainLayout);
			popViewList.add(dialogVehicleRental);
		}
		return dialogVehicleRental;
	}
	
	/*
	 *车辆租赁企业
	 */
	private VehicleRentalCorp dialogVehicleRentalCorp ;
	public VehicleRentalCorp getVehicleRentalCorpView() {
		if (dialogVehicleRentalCorp == null) {
			dialogVehicleRentalCorp = new VehicleRentalCorp(this, 0);
			dialogVehicleRentalCorp.addToRelativeLayout(mainLayout);
			popViewList.add(dialogVehicleRentalCorp);
		}
		return dialogVehicleRentalCorp;
	}
	
	/*
	 *三方其它应用
	 *
	 */
	private ThreeOtherApps dialogThreeOtherApps;
	public ThreeOtherApps getThreeOtherAppView() {
		if (dialogThreeOtherApps == null) {
			dialogThreeOtherApps = new ThreeOtherApps(this, 0);
			dialogThreeOtherApps.addToRelativeLayout(mainLayout);
			popViewList.add(dialogThreeOtherApps);
		}
		return dialogThreeOtherApps;
	}

	/**
	 *
	 *违章查询
	 *
	 */
	public PeccQuery getPeccQueryView() {
		if (dialogPeccQuery == null) {
			dialogPeccQuery = new PeccQuery(this, 0);
			dialogPeccQuery.addToRelativeLayout(mainLayout);
			popViewList.add(dialogPeccQuery);
		}
		return dialogPeccQuery;
	}
	
	/*
	 *信息完善->个人资料、车辆基本
	 */
	public VehicleBasicEdit getVehicleBasicEdit() {
		if (dialogBasicEdit == null) {
			dialogBasicEdit = new VehicleBasicEdit(this, R.style.MyDialogFloat, 0);
			dialogBasicEdit.addToRelativeLayout(mainLayout);
			popViewList.add(dialogBasicEdit);
		}
		return dialogBasicEdit;
	}
	
	/*
	 *信息完善->车辆出售
	 */
	public VehicleSalesEdit getVehicleSalesEdit() {
		if (dialogSalesEdit == null) {
			dialogSalesEdit = new VehicleSalesEdit(this, R.style.MyDialogFloat, 0);
			dialogSalesEdit.addToRelativeLayout(mainLayout);
			popViewList.add(dialogSalesEdit);
		}
		return dialogSalesEdit;
	}
	
	/*
	 *信息完善->车辆保险
	 */
	public VehicleInsurEdit getVehicleInsurEdit() {
		if (dialogInsurEdit == null) {
			dialogInsurEdit = new VehicleInsurEdit(this, R.style.MyDialogFloat, 0);
			dialogInsurEdit.addToRelativeLayout(mainLayout);
			popViewList.add(dialogInsurEdit);
		}
		return dialogInsurEdit;
	}
	
	/**
	 * 信息完善->交强险
	 */
	public VehicleCommEdit getVehicleCommEdit() {
		if(dialogCommEdit == null){
			dialogCommEdit = new VehicleCommEdit(this, R.style.MyDialogFloat, 0);
			dialogCommEdit.addToRelativeLayout(mainLayout);
			popViewList.add(dialogCommEdit);	
		}
		return dialogCommEdit;
	}
	
	/**
	 * 查询故障
	 */
	public VehicleTrouble getVehicleTrouble() {
		// The fault-query module button opens this panel through showFromMsg.
		if(dialogVehicleTrouble == null){
			dialogVehicleTrouble = new VehicleTrouble(this, R.style.MyDialogFloat, 0);
			dialogVehicleTrouble.addToRelativeLayout(mainLayout);
			popViewList.add(dialogVehicleTrouble);
		}
		return dialogVehicleTrouble;
	}
	
	/**
	 * 车辆故障历史记录
	 */
	public VehicleTroubleHis getVehicleTroubleHis() {
		if(dialogVehicleTroubleHis == null){
			dialogVehicleTroubleHis = new VehicleTroubleHis(this, R.style.MyDialogFloat, 0);
			dialogVehicleTroubleHis.addToRelativeLayout(mainLayout);
			popViewList.add(dialogVehicleTroubleHis);	
		}
		return dialogVehicleTroubleHis;
	}
	
	/**
	 * 车辆故障设置
	 */
	public VehicleTroubleSetting getVehicleTroubleSet() {
		if(dialogVehicleTroubleSet == null){
			dialogVehicleTroubleSet = new VehicleTroubleSetting(this, R.style.MyDialogFloat);
			dialogVehicleTroubleSet.addToRelativeLayout(mainLayout);
			popViewList.add(dialogVehicleTroubleSet);	
		}
		return dialogVehicleTroubleSet;
	}

	/**
	 * 车辆保养
	 */
	public Maintain getMaintain() {
		// Opened by the maintenance module button with the current vehicle's id and title.
		if (dialogMaintain == null) {
			dialogMaintain = new Maintain(this, 0);
			dialogMaintain.addToRelativeLayout(mainLayout);
			popViewList.add(dialogMaintain);
		}
		return dialogMaintain;
	}
	
	/**
	 * 常用车辆
	 */
	public CommonVehicle getMaintainVehicle() {
		if (dialogMaintainVehicle == null) {
			dialogMaintainVehicle = new CommonVehicle(this, 0);
			dialogMaintainVehicle.addToRelativeLayout(mainLayout);
			popViewList.add(dialogMaintainVehicle);
		}
		return dialogMaintainVehicle;
	}
	
	/**
	 * 历史保养
	 */
	public HisMaintain getHisMaintain() {
		if (dialogMaintainHis == null) {
			dialogMaintainHis = new HisMaintain(this, 0);
			dialogMaintainHis.addToRelativeLayout(mainLayout);
			popViewList.add(dialogMaintainHis);
		}
		return dialogMaintainHis;
	}

	/**
	 * 油耗统计
	 */
	public FuelConsumptionView getFuelConsumptionView() {
		// Opened by the fuel-consumption module button.
		if (dialogFuelConsumptionView == null) {
			dialogFuelConsumptionView = new FuelConsumptionView(this,0);
			dialogFuelConsumptionView.addToRelativeLayout(mainLayout);
			popViewList.add(dialogFuelConsumptionView);
		}
		return dialogFuelConsumptionView;
	}
	
	/**
	 * 驾驶习惯
	 */
	public StatisticsView getStatisticsView() {
		if (dialogStatistics == null) {
			dialogStatistics = new StatisticsView(this, 0);
			dialogStatistics.addToRelativeLayout(mainLayout);
			popViewList.add(dialogStatistics);
		}
		return dialogStatistics;
	}
	
	/**
	 * 实景查询
	 */
	public RealRoadVedioList getRealRoadVedioList() {
		// Despite the "condition" tag name, the button tagged with that value opens this list.
		if (dialogRealRoadVedioList == null) {
			dialogRealRoadVedioList = new RealRoadVedioList(this, R.style.MyDialogFloat,0);
			dialogRealRoadVedioList.addToRelativeLayout(mainLayout);
			
			popViewList.add(dialogRealRoadVedioList);
		}
		return dialogRealRoadVedioList;
	}
	/**
	 * 保养设置
	 */
	public MaintainSetting getMaintainSetting() {
		if (dialogMaintainSetting == null) {
			dialogMaintainSetting = new MaintainSetting(this, 0);
			dialogMaintainSetting.addToRelativeLayout(mainLayout);
			popViewList.add(dialogMaintainSetting);
		}
		return dialogMaintainSetting;
	}
	
	public ShareView getShareView(){
		if(dialogShareView == null){
			dialogShareView =new ShareView(this,0);
			dialogShareView.addToRelativeLayout(mainLayout);
			popViewList.add(dialogShareView);
		}
		return dialogShareView;
	}
	
	public ShopWebView getShopWebView(){
		if(dialogShopWebview == null){
			dialogShopWebview =new ShopWebView(this,0);
			dialogShopWebview.addToRelativeLayout(mainLayout);
			popViewList.add(dialogShopWebview);
		}
		return dialogShopWebview;
	}
	
	public  BuyWebView getBuyWebView(){
		if(dialogBuyWebview == null){
			dialogBuyWebview =new BuyWebView(this,0);
			dialogBuyWebview.addToRelativeLayout(mainLayout);
			popViewList.add(dialogBuyWebview);
		}
		return dialogBuyWebview;
	}
	
	/**
	 * Shared by the module button and by notification taps in onNewIntent.
	 */
	public MessageList getMessageList(){
		if(dialogMessageList == null){
			dialogMessageList =new MessageList(this,0);
			dialogMessageList.addToRelativeLayout(mainLayout);
			popViewList.add(dialogMessageList);
		}
		return dialogMessageList;
	}
	
	
	/**
	 * The check-score label and the top layout open this panel with curVehicleInfo.
	 */
	public VehicleExamEvent getVehicleExamEvent(){
		if(dialogVehicleExamEvent == null){
			dialogVehicleExamEvent =new VehicleExamEvent(this,R.style.MyDialogFloat,0);
			dialogVehicleExamEvent.addToRelativeLayout(mainLayout);
			popViewList.add(dialogVehicleExamEvent);
		}
		return dialogVehicleExamEvent;
	}

	/**
	 * Each call starts a new Splash or Login activity with no extra intent flags.
	 */
	public void startSplash() {
		Intent i = new Intent(this, Splash.class);
		startActivity(i);
	}

	public void startLogin() {
		Intent i = new Intent(this, Login.class);
		startActivity(i);
	}

	@Override
	public void finish() {
		// super.finish runs first and release follows; onDestroy calls release again, and the null
		// checks make that second pass skip what is already unregistered.
		super.finish();
		release();
	}
		
	public void allToDefault() {
		if (model != null) {
			model.changeState(Model.ShowMode_Main);
		}
		// Returns both vehicle lists and the map to their default state, empties the selected-id
		// lists and closes every open panel.
		if (dialogMyVehicleList != null) {
			dialogMyVehicleList.returnDefault();
		}
		if (dialogOtherVehicleList != null) {
			dialogOtherVehicleList.returnDefault();
		}
		if (dialogXFinderMapView != null) {
			dialogXFinderMapView.returnDefault();
		}

		arrayMyVehicleId.clear();
		arrayOtherVehicleId.clear();
		hidePopView();
	}

	public void setDefaultServiceObj(){
		// Runs only when both an own vehicle and another vehicle have been operated on; it posts
		// both object ids. The reply goes to myHandler, not nethandler, so uiSuccess and uiError
		// never see it.
		if(MyApplication.lastOperateOtherVehicle != null && MyApplication.lastOperateOwnerVehicle != null){
			NetWorkThread thread = new NetWorkThread(myHandler, EventId.setDefaultServiceObj, 
					PackagePostData.setDefaultServiceObj(MyApplication.lastOperateOwnerVehicle.objId, MyApplication.lastOperateOtherVehicle.objId), false, XFinder.this);
			thread.start();
		}
	}
	
	public void hidePopView() {
		// allBack = 1 tells the panels that this hide is part of closing all of them. It is reset
		// to 0 afterwards so later single Back steps are not treated the same way.
		MyApplication.allBack = 1;
		// Only visible panels are hidden; hidden ones are left untouched.
		for (PopView pv : popViewList) {
			if (pv.getVisibility() == View.VISIBLE)
				pv.hide();
		}
		if("1".equals(MyApplication.backHomeExam))
			getLastVehicleExam(false);
		MyApplication.allBack = 0;
	}

	private IAlertDialog exitDialog;

	public void showExit() {
		// The exit dialog is built once and reused on every later Back press from the home screen.
		if (exitDialog == null) {
			exitDialog = new IAlertDialog(this,
					getString(R.string.remind),
					getString(R.string.tip_exit),
					getString(R.string.btn_exit),
					getString(R.string.btn_logout),
					getString(R.string.cancel)); 
			exitDialog.setCancelable(true);
			exitDialog.setOkListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						 // Exit: the default service object is saved first, then every registered
						 // activity is finished, the list is cleared and the process is killed.
						 setDefaultServiceObj();
					   exitDialog.dismiss();

					   for(Activity a :MyApplication.activityList){
		                   System.out.println("finish =="+a.toString());
		                    a.finish();
		                    }
							MyApplication.activityList.clear();

							android.os.Process.killProcess(android.os.Process.myPid());
					   	}
				});
			exitDialog.setCustomListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The custom button logs out through the Logout activity instead of
							// exiting.
							setDefaultServiceObj();
							exitDialog.dismiss();
							Intent intent =new Intent(XFinder.this, Logout.class);
							startActivity(intent);
					}
				});
		}
		exitDialog.show();
	}

	public void showLogout() {
		// A new dialog is built on every call. Confirming clears the shared cookie store, which
		// drops the session, before the Login screen opens.
		final MyAlertDialog md = new MyAlertDialog(this, R.style.MyDialog, 0);
		md.setTitle(getResourceString(R.string.remind));
		md.setMessage(getResourceString(R.string.tip_logout));
		md.setOkButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				JsonWork.cookieStore.clear();
				startLogin();
				md.dismiss();
			}
		});
		md.setCancelButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				md.dismiss();
			}
		});
		md.setCloseButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				md.dismiss();
			}
		});
		md.show();
	}

	public void showErrorJson() {
		Toast.makeText(this, getResourceString(R.string.errjsondata), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Receives every NetWorkThread reply on the main thread. what 1 is success with a ResultJson,
	 * 2 is failure, 3 means the network is down and 4 is a result message. showMessage marks
	 * requests that opened the progress dialog, so only those dismiss it or show text.
	 */
	protected final Handler nethandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MyMessage mobj = (MyMessage) msg.obj;
			if (mobj != null) {
				switch (msg.what) {
				case 1:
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
				case 3: // 断网
					if (mobj.showMessage) {
						// Passing true makes showResult skip the toast, so the network-down case
						// only has an effect inside Model.
						model.showResult("", true);
					}
					break;
				case 4:
					if (mobj.showMessage) {
						model.showResult(mobj.obj, false);
					}
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Builds a new download dialog on every call and starts a DownloadThread that reports to the
	 * local handler. The install button stays disabled until the thread reports completion.
	 */
	public void showDownLoad(final String url, final String fileName) {
		downladDialog = new MyDialog(this, R.style.ThemeTranslucentDialog, 0);
		downladDialog.setContentView(R.layout.dialog_download);

		TextView title = (TextView) downladDialog.findViewById(R.id.Title);
		title.setText(getResourceString(R.string.download_apk));

		final TextView msg = (TextView) downladDialog.findViewById(R.id.downloadTextView);
		final ProgressBar pb = (ProgressBar) downladDialog.findViewById(R.id.downloadProgressBar);
		final Button bt_download = (Button) downladDialog.findViewById(R.id.downloadButton);
		bt_download.setText(getResourceString(R.string.install));
		bt_download.setEnabled(false);
		bt_download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Install hands Utils.updateXFinder the file path made from "/sdcard/XFinder/" and
				// the file name.
				Utils.updateXFinder(XFinder.this, "/sdcard/XFinder/" + fileName);
				downladDialog.dismiss();
			}
		});
		Button bt_cancel = (Button) downladDialog.findViewById(R.id.cancelButton);
		bt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downladDialog.dismiss();
			}
		});
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// what 0 is progress. An Integer obj is a percentage, so 37 shows "37%" and sets
				// the bar to 37. Any other obj turns the bar indeterminate and shows the value as
				// text.
				if (message.what == 0) {
					if (message.obj instanceof Integer) {
						int percent = (Integer) message.obj;
						msg.setText(getResourceString(R.string.completed) + percent + "%");
						pb.setProgress(percent);
					} else {
						pb.setIndeterminate(true);
						msg.setText(getResourceString(R.string.completed) + message.obj);
					}
				} else if (message.what == 1) {
					msg.setText(getResourceString(R.string.tip_downover));
					pb.setIndeterminate(false);
					pb.setProgress(100);
					bt_download.setEnabled(true);
				} else if (message.what == 2) {
					msg.setText(message.obj + "");
				}
			}
		};
		DownloadThread thread = new DownloadThread(handler, url, fileName, -1L,XFinder.this);
		thread.start();
		// Not cancelable, so only the two buttons close the dialog.
		downladDialog.setCancelable(false);
		downladDialog.show();
	}
	
	TextView btn_lpno;
	Context context;
	private NetWorkThread netWorkThread;
	NetWorkThread netWorkThreadLast;
	NetWorkThread proNetWorkThread;
	View openView;
	OpenFolder myOpenFolder;
	HorizontalListView openGallery;
	ImageButton ibtn_check;
	ProgressBar pbar_check;
	LayoutInflater inflater;
	MyGalleryAdapter galleryAdatpter;
	ImageView imageMsgIcon;
	/**
	 * Looks up the check-panel views and wires the vehicle picker, the check button and the module
	 * buttons. It must run before any network callback or receiver touches these fields.
	 */
	private void initMainView(){
		mainLayout = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		pbar_check = (ProgressBar)findViewById(R.id.progressbar_check);
		iv_checksucess = (ImageView)findViewById(R.id.img_check_suceess);
		
		ibtn_check = (ImageButton)findViewById(R.id.btn_check_round);
		
		txt_check_note = (TextView)findViewById(R.id.check_note);
		txt_check_mark = (TextView)findViewById(R.id.check_mark);
		txt_check_mark.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A click opens the exam detail only when a current vehicle exists and the score
				// text holds no full-width question mark. The top layout below applies the same
				// rule.
				if(!txt_check_mark.getText().toString().contains("？")){
					if(curVehicleInfo != null)
					getVehicleExamEvent().show(curVehicleInfo);
				}
			}
		});
		View toplayout = (View)findViewById(R.id.layouttop);
		toplayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!txt_check_mark.getText().toString().contains("？")){
					if(curVehicleInfo != null)
					getVehicleExamEvent().show(curVehicleInfo);
				}
			}
		});
		txt_tiltename = (TextView)findViewById(R.id.titleusername);
		
		txt_check_result = (TextView)findViewById(R.id.check_result);
		txt_check_nextmaintainnote = (TextView)findViewById(R.id.check_nextmaintainnote);
		txt_check_nextmaintainvalue = (TextView)findViewById(R.id.check_nextmaintainvales);
		
		ibtn_check.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new check can start only for a vehicle whose examResultType is 1 or 2.
				if(curVehicleInfo !=null && (curVehicleInfo.examResultType == 1 || 
						curVehicleInfo.examResultType == 2)){
					updateCheck(true);
					vehicleExam(curVehicleInfo);
				}
			}
		});
		
		btn_lpno = (TextView)findViewById(R.id.main_lpno);
		
		btn_lpno.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The vehicle picker is blocked while a check runs, because switching vehicles
				// would change curVehicleInfo under the running exam chain. The toast tells the
				// user a check is in progress and asks them to wait.
				if(!isChecking)
				myOpenFolder.openFolderView(btn_lpno, getWindow().getDecorView(), openView, 100,1);
				else
					Toast.makeText(XFinder.this, "正在车况检测中，请稍等......", Toast.LENGTH_SHORT).show();;
			}
		});
		
		// The picker is a folder view holding a horizontal gallery backed by examInfoList.
		myOpenFolder = OpenFolder.getInstance(this);
		inflater = getLayoutInflater();
		openView = inflater.inflate(R.layout.activity_openfolder, null);
		openGallery = (HorizontalListView)openView.findViewById(R.id.openGallery);
		galleryAdatpter = new MyGalleryAdapter();
		openGallery.setAdapter(galleryAdatpter);
		openGallery.setOnItemClickListener(new OnItemClickListener() {

     	       @Override
     	       public void onItemClick(AdapterView<?> parent, View view, int position,
                     long id) {
				   // Picking a vehicle records its position so that parsegetCurrVehicleExam can
				   // later replace the right list entry.
				   curExamInfoPosition = position;
     	    	   invalidateCheckViewData(galleryAdatpter.getItem(position));
				   myOpenFolder.dismiss();
  	       }
		});
		imageMsgIcon = (ImageView) findViewById(R.id.main_msg_icon);
		
		// Each module button gets a tag from the MODULE_ constants, and this activity is the
		// listener for all of them.
		Button btn1 = (Button)findViewById(R.id.btn_wdac);
		btn1.setTag(MODULE_MYCAR);
		btn1.setOnClickListener(this);
		
		Button btn2 = (Button)findViewById(R.id.btn_xxtx);
		btn2.setTag(MODULE_MESSAGE);
		btn2.setOnClickListener(this);
		
		Button btn3 = (Button)findViewById(R.id.btn_ssck);
		btn3.setTag(MODULE_VEHICLE_CHECK);
		btn3.setOnClickListener(this);
		
		Button btn4 = (Button)findViewById(R.id.btn_clss);
		btn4.setTag(MODULE_VEHICLE_SEARCH);
		btn4.setOnClickListener(this);
		
		Button btn5 = (Button)findViewById(R.id.btn_byxx);
		btn5.setTag(MODULE_MAINTAINVEHICLE);
		btn5.setOnClickListener(this);
				
		Button btn6 = (Button)findViewById(R.id.btn_yhtj);
		btn6.setTag(MODULE_FUEL_CONSUMPTION);
		btn6.setOnClickListener(this);
		
		Button btn7 = (Button)findViewById(R.id.btn_gzcx);
		btn7.setTag(MODULE_VEHICLE_TROUBLE);
		btn7.setOnClickListener(this);
		
		Button btn8 = (Button)findViewById(R.id.btn_xtsz);
		// Button btn_xtsz carries the "condition" tag and conditionbtn carries the system-setting
		// tag; onClick follows the tags.
		btn8.setTag(MODULE_CONDITION);
		btn8.setOnClickListener(this);
		
		Button conditionBtn = (Button) findViewById(R.id.conditionbtn);
		conditionBtn.setTag(MODULE_SYS_SETTING);
		conditionBtn.setOnClickListener(this);
	}
	
	/**
	 * Cancels whatever request last used the netWorkThread field. That field is shared by
	 * vehicleExam, getCurrVehicleExam and syncPushId.
	 */
	public void cancelThread(){
		if(netWorkThread != null){
			if(progressDialog != null)
				progressDialog.dismiss();
			netWorkThread.cancelWork();
		}
	}
	
	protected void uiSuccess(ResultJson rj){
		// Routes successful replies by the event id the request was started with.
		switch (rj.eventId) {
		case EventId.syncPushId://注册消息推送
			pushId();
			break;
		case EventId.getLastVehicleExam://获取上次车况体检
			// A successful reload re-enables the picker and check button that a failed load
			// disables in uiError.
			btn_lpno.setEnabled(true);
			ibtn_check.setEnabled(true);
			parseLastVehicleExam(rj);
			break;
		case EventId.getVehicleExamProgress://车况体检进度
			parseVehicleExamProgress(rj);
			break;
		case EventId.getCurrVehicleExam:
			// Final result: the new score is shown, the success tick appears, the checking UI
			// ends, and circVehicleExam may start another round.
			parsegetCurrVehicleExam(rj);
			iv_checksucess.setVisibility(View.VISIBLE);
			updateCheck(false);
			circVehicleExam(curVehicleInfo);
			break;
		case EventId.vehicleExam://车况体检
			// The server accepted the check, so progress polling starts.
			getVehicleExamProgress(curVehicleInfo);
			break;
		default:
			break;
		}
	}

	private PendingIntent mAlarmSender ;
	/**
	 * Runs after the push id has been registered. The per-user "1.1_" key is set to 0 so later
	 * syncPushId calls report this is not the first open.
	 */
	protected void pushId(){
		SharedPreferences settings = getSharedPreferences("xfinder.xml", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("1.1_"+ MyApplication.Login_Name, 0);
		editor.commit();
			// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so calling
			// this again replaces the alarm instead of adding a second one.
			mAlarmSender = PendingIntent.getService(context, 0, new Intent(context,
					MessageService.class), PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			long firstTime = SystemClock.elapsedRealtime();
			// Starts MessageService now and then every 2 * 60 * 1000 = 120000 ms (two minutes),
			// waking the device if needed.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
					2 * 60 * 1000, mAlarmSender);
	}
	
	protected void uiError(MyMessage mobj){
		// The error text comes from a ResultJson note or a plain String and stays empty for
		// anything else.
		String resultNote="";
		if (mobj.obj instanceof ResultJson) {
			ResultJson r = (ResultJson) mobj.obj;
			resultNote=r.resultNote;
		} else if (mobj.obj instanceof String) {
			resultNote=(String) mobj.obj;
		}
		switch (mobj.EventId) {
		case EventId.getLastVehicleExam:
			// A failed load leaves no current vehicle. The picker and check button are disabled
			// and all labels go back to their placeholder text.
			btn_lpno.setEnabled(false);
			ibtn_check.setEnabled(false);
			curVehicleInfo = null;
			txt_check_result.setText(resultNote);
			btn_lpno.setText(getString(R.string.vehicle_no));
			btn_lpno.getPaint().setFlags(0);
			btn_lpno.setSingleLine(true);
			txt_check_mark.setText(getString(R.string.check_value));
			txt_check_mark.getPaint().setFlags(0);
			txt_check_nextmaintainnote.setText(getString(R.string.check_next));
			txt_check_nextmaintainvalue.setText(getString(R.string.check_next_values));
			resetCheckView();
			break;
		case EventId.getCurrVehicleExam:
			// A failed result or progress call ends the checking UI; circVehicleExam may still
			// retry while rounds remain.
			circVehicleExam(curVehicleInfo);
			updateCheck(false);
			break;
		case EventId.getVehicleExamProgress:
			circVehicleExam(curVehicleInfo);
			updateCheck(false);
			break;
		case EventId.vehicleExam:
			updateCheck(false);
			circVehicleExam(curVehicleInfo);
			txt_check_result.setText(resultNote);
			break;
		default:
			break;
		}
	}
	
	public void refreshVehicleExam(){
		// Posted on nethandler, so the silent reload runs on the main thread 1500 ms later.
		nethandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getLastVehicleExam(false);
			}
		},  1500);
	}
	
	/**
	 * Only one last-exam request runs at a time: a pending one is cancelled and its progress
	 * dialog dismissed. isshow both opens a new progress dialog and is passed as the showMessage
	 * flag that lets nethandler dismiss it.
	 */
	private void getLastVehicleExam(boolean isshow){
		if(netWorkThreadLast != null){
			if(progressDialog!=null)
				progressDialog.dismiss();
			netWorkThreadLast.cancelWork();
		}
		String param = PackagePostData.getLastVehicleExam();
		netWorkThreadLast = new NetWorkThread(nethandler, EventId.getLastVehicleExam, param, isshow, this);
		if(isshow)
			model.showProgress(getString(R.string.get_lastcheck));
		netWorkThreadLast.start();
	}

	/**
	 * Runs on curVehicleInfo and starts another round only while MyApplication.examAmount is
	 * positive. Starting at 2, the button round lowers it to 1, the next round to 0, and the chain
	 * then stops after two rounds; starting at 0 gives a single round.
	 */
	private void circVehicleExam(VehicleExamInfo info){
		if(MyApplication.examAmount >0 )
			vehicleExam(curVehicleInfo);
	}

	private void vehicleExam(VehicleExamInfo info){
		if(info != null){
			// The result label shows 0% before the request is sent.
			txt_check_result.setText(String.format(getString(R.string.checking_note), "0%"));
			// The counter never drops below zero.
			if(MyApplication.examAmount >0 )
				MyApplication.examAmount--;
			String param =PackagePostData.vehicleExam(info.vehicleId);
			netWorkThread = new NetWorkThread(nethandler, EventId.vehicleExam, param, false, this);	
			netWorkThread.start();
		}
	}

	private void getExamPregress(){
		// Progress is polled 5000 ms after each reply that is not yet complete.
		nethandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getVehicleExamProgress(curVehicleInfo);
			}
		},  5000);
	}
	
	private void getVehicleExamProgress(VehicleExamInfo info){
		if(info!=null){
			// Any earlier poll is cancelled so that only one progress request is in flight.
			if(proNetWorkThread != null)
				proNetWorkThread.cancelWork();
			String param = PackagePostData.getVehicleExamProgress(info.vehicleId);
			proNetWorkThread = new NetWorkThread(nethandler, EventId.getVehicleExamProgress, param, false, this);
			proNetWorkThread.start();
		}
	}
	
	
	private void getCurrVehicleExam(VehicleExamInfo info){
		if(info!=null){
			String param = PackagePostData.getCurrVehicleExam(info.vehicleId);
			netWorkThread = new NetWorkThread(nethandler, EventId.getCurrVehicleExam, param, false, this);
			netWorkThread.start();
		}
	}
	
	VehicleExamInfo curVehicleInfo;
	ImageView iv_checksucess;
	ArrayList<VehicleExamInfo> examInfoList= new ArrayList<VehicleExamInfo>();
	int curExamInfoPosition=0;
	
	/**
	 * Rebuilds examInfoList from the "examList" array of the last-exam reply, queues picture
	 * downloads, and selects the vehicle last operated on. A JSONException from a required field
	 * stops the loop, leaving the list holding only the entries parsed so far.
	 */
	private void parseLastVehicleExam(ResultJson rj){
		if(progressDialog!=null && progressDialog.isShowing())
			progressDialog.dismiss();
		examInfoList.clear();
		try {
			JSONArray examList = rj.detail.getJSONArray("examList");
			int length = examList.length();
			for (int i=0;i<length;i++) {
				VehicleExamInfo info=new VehicleExamInfo();
				JSONObject exam = examList.getJSONObject(i);
				info.examResultType=exam.getInt("examResultType");
				info.vehicleId=exam.getString("vehicleId");
				try {
					// idName is preferred over lpno. When idName is empty, or missing so that
					// getString throws, lpno is used.
					if( Utils.isStringEmpty( exam.getString("idName")) ){
						info.lpno =exam.getString("lpno");
					}else {
						info.lpno =exam.getString("idName");
					}
				} catch (Exception e) {
					info.lpno =exam.getString("lpno");
				}
				// The server sends a picture name, which is turned into a full URL with the shared
				// prefix.
				info.picture =MyApplication.vehicle_picUrl + exam.getString("picture") ;
				if(exam.has("note"))
					info.note = exam.getString("note");
				if(exam.has("examScore"))
					info.examScore = exam.getInt("examScore");
				if(exam.has("examTime"))
					info.examTime = exam.getString("examTime");
				if(exam.has("betweenTime"))
					info.betweenTime = exam.getString("betweenTime");
				info.nextMaintainNote = exam.getString("nextMaintainNote");
				info.nextMaintainValue = exam.getString("nextMaintainValue");
				examInfoList.add(info);
				if(!Utils.isStringEmpty(info.picture)){
					// At most 8 download tasks run through taskMap at once; further pictures go
					// onto taskStack. A picture that already has a task gets a new position added
					// instead of a second download.
					if(MyApplication.taskMap.get(info.picture) == null)
					{
						if(MyApplication.taskMap.size() < 8){
							MyAsynctask myAsynctask = new MyAsynctask(info.picture,info.vehicleId, null, context, null);
							myAsynctask.execute();
							MyApplication.taskMap.put(info.picture, myAsynctask);
						}else{
							MyApplication.taskStack.push(new TaskObject(info.picture, null, info.picture, null,context));	
						}
					}else{
						MyAsynctask myAsynctask = (MyAsynctask) MyApplication.taskMap.get(info.picture);
						myAsynctask.AddPosition(info.picture);	
					}
				}
				// Selects the entry whose vehicle id matches the last operated own vehicle. With
				// no match, the previous position is kept.
				if(info.vehicleId.equals(MyApplication.lastOperateOwnerVehicle.objId))
					curExamInfoPosition = i;
			}
			galleryAdatpter.notifyDataSetChanged();
			// Bounds check on the kept position. If it is 5 and the new list has 3 entries,
			// curVehicleInfo is left unchanged.
			if(curExamInfoPosition >= 0 && curExamInfoPosition < examInfoList.size())
				curVehicleInfo = examInfoList.get(curExamInfoPosition);
			invalidateCheckViewData(curVehicleInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void parseVehicleExamProgress(ResultJson rj){
		try {
			double progress = rj.detail.getDouble("progressRate");
			// Only an exact 100.00 counts as finished and fetches the final result. Any other
			// value, such as 42.7, updates the label and schedules the next poll.
			if(progress == 100.00){
				getCurrVehicleExam(curVehicleInfo);
			}else{
				invalidateProgressCheck(progress);
				getExamPregress();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a fresh record from the final result, keeping the vehicle id and picture of
	 * curVehicleInfo. It marks the record as scored (type 1) and writes it back to the gallery
	 * list at curExamInfoPosition.
	 */
	private void parsegetCurrVehicleExam(ResultJson rj){
		VehicleExamInfo info=new VehicleExamInfo();
		try {
			info.examTime = rj.detail.getString("examTime");
			
			info.examScore = rj.detail.getInt("examScore");
			info.lpno = rj.detail.getString("lpno");
			info.nextMaintainNote = rj.detail.getString("nextMaintainNote");
			info.nextMaintainValue = rj.detail.getString("nextMaintainValue");
			if(rj.detail.has("note"))
				info.note = rj.detail.getString("note");
			info.examResultType = 1;
			info.vehicleId = curVehicleInfo.vehicleId;
			info.picture = curVehicleInfo.picture;
			
			curVehicleInfo =info;
			if(curExamInfoPosition < examInfoList.size())
				examInfoList.set(curExamInfoPosition, curVehicleInfo);
			txt_check_mark.setText(info.examScore+" 分");
			txt_check_mark.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
			txt_check_result.setText(info.note);
			txt_check_nextmaintainnote.setText(info.nextMaintainNote);
			txt_check_nextmaintainvalue.setText(info.nextMaintainValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void invalidateProgressCheck(double progress){
		// The cast truncates, so 99.9 is shown as "99%".
		int p = (int) progress;
		String _result = String.format(getString(R.string.checking_note), p + "%");
		txt_check_result.setText(_result);
	}
	
	private void resetCheckView(){
		btn_lpno.setText(getString(R.string.vehicle_no));
		btn_lpno.getPaint().setFlags(0);
		txt_check_mark.setText(getString(R.string.check_value));
		txt_check_mark.getPaint().setFlags(0);
		txt_check_nextmaintainnote.setText(getString(R.string.check_next));
		txt_check_nextmaintainvalue.setText(getString(R.string.check_next_values));
	}
	
	/**
	 * Set while a check is running; the picker's click handler reads it.
	 */
	boolean isChecking =false;
	/**
	 * true shows the spinner and hides both the check button and the success tick. false restores
	 * the button but leaves the tick as it is; uiSuccess shows the tick separately.
	 */
	private void updateCheck(boolean _ischeck){
		if(_ischeck){
			isChecking =true;
			pbar_check.setVisibility(View.VISIBLE);
			iv_checksucess.setVisibility(View.GONE);
			ibtn_check.setVisibility(View.INVISIBLE);
			ibtn_check.setEnabled(false);
		}else{
			isChecking = false;
			pbar_check.setVisibility(View.GONE);
			ibtn_check.setVisibility(View.VISIBLE);
			ibtn_check.setEnabled(true);
		}
	}
	
	private void invalidateCheckViewData(VehicleExamInfo info){
		if(info!=null){
			// The success tick belongs to the vehicle that was checked, so it is hidden when a
			// different vehicle is chosen.
			if(curVehicleInfo!=null && !info.vehicleId.equals(curVehicleInfo.vehicleId) ){
				iv_checksucess.setVisibility(View.GONE);
			}
			btn_lpno.setText(info.lpno);
			btn_lpno.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
			btn_lpno.setSingleLine(true);
			// Only type 1 has a score to show, as for example "85 分" underlined. Any other type
			// shows the placeholder.
			if(info.examResultType == 1){
				txt_check_mark.setText(info.examScore+" 分");
				txt_check_mark.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
			} else {
				txt_check_mark.getPaint().setFlags(0);
				txt_check_mark.setText(getString(R.string.check_value));
			}
			txt_check_result.setText(info.note);
			txt_check_nextmaintainnote.setText(info.nextMaintainNote);
			txt_check_nextmaintainvalue.setText(info.nextMaintainValue);
			// The selection is written back to the global last operated vehicle; onClick reads it
			// when opening modules.
			MyApplication.lastOperateOwnerVehicle.idName = info.lpno;
			MyApplication.lastOperateOwnerVehicle.objId = info.vehicleId;
			curVehicleInfo = info;
		}
	}
	
	/**
	 * Gallery adapter over examInfoList. getView reuses row views through a ViewHolder stored in
	 * the view tag.
	 */
	private class MyGalleryAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return examInfoList.size();
		}

		@Override
		public VehicleExamInfo getItem(int position) {
			return examInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			ImageView image;
			TextView txt_lpno ;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			if(convertView==null){
				convertView=inflater.inflate(R.layout.activity_galleryitem, null);
				viewholder=new ViewHolder();
				viewholder.image=(ImageView)convertView.findViewById(R.id.galleryimgbtn);
				viewholder.txt_lpno =(TextView)convertView.findViewById(R.id.gallerylpno);
				convertView.setTag(viewholder);
			}else{
				viewholder=(ViewHolder)convertView.getTag();
			}
			VehicleExamInfo info = getItem(position);
			viewholder.txt_lpno.setText(info.lpno);
			// The icon is looked up in the bitmap cache by the name Utils.getPicName derives from
			// the picture URL. When it is missing, a download is scheduled under the same 8-task
			// limit used in parseLastVehicleExam.
			Bitmap icon = MyApplication.BitmapInfo.get(Utils.getPicName(info.picture) );
			if(icon != null){
				viewholder.image.setImageBitmap(icon);
			}else{
				if(!Utils.isStringEmpty(info.picture)){
					if(MyApplication.taskMap.get(info.picture) == null)
					{
						if(MyApplication.taskMap.size() < 8){
							MyAsynctask myAsynctask = new MyAsynctask(info.picture,info.vehicleId, null, context, null);
							myAsynctask.execute();
							MyApplication.taskMap.put(info.picture, myAsynctask);
						}else{
							MyApplication.taskStack.push(new TaskObject(info.picture, null, info.picture, null,context));	
						}
					}else{
						MyAsynctask myAsynctask = (MyAsynctask) MyApplication.taskMap.get(info.picture);
						myAsynctask.AddPosition(info.picture);	
					}
				}
			}
			return convertView;
		}
		
	}
	
	
	TextView txt_tiltename, txt_check_mark, txt_check_nextmaintainvalue, txt_check_nextmaintainnote, txt_check_note, txt_check_result;
	
	@Override
	public void onClick(View v) {
		String tag = (String)v.getTag();

		// Every module opens for the last operated own vehicle. Its title is the lpno when idName
		// is exactly "", and idName otherwise.
		String objId = MyApplication.lastOperateOwnerVehicle.objId;
		String idName = MyApplication.lastOperateOwnerVehicle.idName;
		String lpno = MyApplication.lastOperateOwnerVehicle.lpno;
		String titleName = (("").equals(idName)) ? lpno : idName;
		
		if (tag.equals(MODULE_MYCAR)) {
			getMyVehicleListView().getVehiceList();
			model.changeState(Model.MyVehicle);
		} else if (tag.endsWith(MODULE_MESSAGE)) {
			model.changeState(Model.Message);
			getMessageList().show();
		} else if(tag.equals(MODULE_VEHICLE_CHECK)){
			getVehicleCheckDetailView().show(objId, titleName);
			model.changeState(Model.VehicleCheckDetail);
		}else if(tag.equals(MODULE_VEHICLE_SEARCH)){
			getVehicleSearchView().show();
			model.changeState(Model.SearchVehicle);
		}else if(tag.endsWith(MODULE_MAINTAINVEHICLE)){//maintainvehicle
			getMaintain().show(objId, titleName);
			model.changeState(Model.Maintain);
		}else if (tag.endsWith(MODULE_FUEL_CONSUMPTION)) {
			model.changeState(Model.fuelConsumptionView);
			getFuelConsumptionView().show(objId, titleName);
		}else if(tag.endsWith(MODULE_VEHICLE_TROUBLE)){
			getVehicleTrouble().showFromMsg(objId, titleName);
			model.changeState(Model.VehicleTroubleDetail);
		}else if(tag.equals(MODULE_SYS_SETTING)){
			getSystemSetView().show();
			model.changeState(Model.SystemManager);
		}else if(tag.equals(MODULE_CONDITION)){
			getRealRoadVedioList().show();
			model.changeState(Model.CityZoneSelect);
		}

	}

	/**
	 * Screen-state holder plus helpers for the shared progress dialog and toast. The int constants
	 * are state codes passed to changeState.
	 */
	public class Model {
		public static final int Relogin = 100;
		public static final int MyVehicle = 101;
		public static final int CheckVehicle = 102;
		public static final int DrivingHelper = 103;
		public static final int MyCarPool = 104;
		public static final int VehicleRental = 105;
		public static final int VehicleStatus = 106;
		public static final int Vin = 107;
		public static final int MyFence = 108;
		public static final int VendorSearch = 109;
		public static final int VehicleRepair = 110;
		public static final int SearchVehicle = 111;
		public static final int DriveBook = 113;
		public static final int Insurance = 114;
		public static final int My3Rd = 115;
		public static final int SystemManager = 116;
		public static final int RoadVideo = 117;
		public static final int Peccancy = 118;
		public static final int VehicleTrouble = 119;// 车辆故障
		public static final int Maintain = 120;// 车辆保养记录
		public static final int Message = 121;
		public static final int Share = 122;// 分享
		public static final int fuelConsumptionView = 123;// 油耗统计
		public static final int  VehicleCheckDetail=220;
		public static final int  VehicleTroubleDetail=221;
		public static final int PointOfSale = 222;
		public static final int CityZoneSelect = 223;
		
		public static final int List_Title = 0;
		public static final int List_Vehicle = 1;
		public static final int List_Dept = 2;
		public static final int List_Grant = 3;
		public static final int List_Public = 4;
		public static final int List_alert = 5;

		public static final int ShowMode_Main = 200;
		public static final int ShowMode_AllVehilce_List = 201;
		public static final int ShowMode_MyVehilce_Map = 202;
		public static final int ShowMode_Vehicle_Detail = 203;
		public static final int ShowMode_Vehicle_Track = 204;
		public static final int ShowMode_Vehicle_Track_Map = 205;
		public static final int ShowMode_Vendor_Map = 206;
		public static final int showMode_Vehicle_Search = 207;
		public static final int ShowMode_GrantVehilce_List = 208;
		public static final int ShowMode_PublicVehilce_List = 209;
		public static final int ShowMode_DeptVehilce_List = 210;
		public static final int ShowMode_OtherVehilce_Map = 211;
		public static final int ShowMode_DeptVehilce_Map = 212;
		public static final int ShowMode_MyVehilceOne_Map = 213;
		public static final int ShowMode_DeptVehilceOne_Map = 214;
		public static final int ShowMode_OtherVehilceOne_Map = 215;
		public static final int ShowMode_SearchVehilceList = 216;
		public static final int ShowMode_SearchVehilce_Map = 217;
		public static final int ShowMode_PeccQuery = 218;
		public static final int MaintainVehicle = 219; // 车辆保养选择车辆
		

		public int lastState = 0;
		public int nowState = 0;

		public Model() {
			lastState = 0;
			nowState = 0;
		}

		/**
		 * Creates a fresh non-cancelable progress dialog each time and stores it in the shared
		 * progressDialog field, so that later dismiss calls reach it.
		 */
		public void showProgress(String title) {
			if (progressDialog != null) {
				progressDialog = null;
			}
			progressDialog = new MyProgressDialog(XFinder.this, R.style.MyDialog, 0);
			progressDialog.setCancelable(false);
			progressDialog.setTitle(title);
			progressDialog.show();
		}
		
		public void closeProgress(){
			if(progressDialog != null){
				progressDialog.dismiss();
			}
		}
		
		/**
		 * A toast appears only while a progress dialog is showing and b is false. It shows the
		 * ResultJson's note or the object cast to String.
		 */
		public void showResult(Object o, boolean b) {
			if (progressDialog != null && progressDialog.isShowing()) {
				if(!b){
					if (o instanceof ResultJson) {
						toast.setText(((ResultJson) o).resultNote);
					} else {
						toast.setText((String) o);
					}
					toast.show();
				}
			}
		}

		/**
		 * Records the new state. A change into ShowMode_Main resets the whole screen through
		 * allToDefault; other states are only recorded.
		 */
		public void changeState(int nowState) {
			this.nowState = nowState;
			if (lastState != nowState) {
				switch (nowState) {
				case ShowMode_Main:
					allToDefault();
					break;
				default:
					break;
				}
			}
			lastState = nowState;
		}
	}

	private Toast toast;
	
	/**
	 * Finishes every activity in the global list and clears it, swallowing any exception.
	 */
	class killProcessThread extends Thread {
		public killProcessThread()
		{
			
		}
		@Override
		public void run() {
			
			try {
				
				for(Activity a :MyApplication.activityList){
					System.out.println("finish =="+a.toString());
					a.finish();
				}
				MyApplication.activityList.clear();
			} catch (Exception e) {
			}
		}
	}
	public final int LOGIN=1000;
	public final  int INIT=1001;
	
	public BroadcastReceiver locationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, Intent intent) {
			LocationService locationService = MyApplication.locationService;
		}
	};
	
	/**
	 * Login broadcast. The user id is lowercased and stored, so "ABC" becomes "abc". It is saved
	 * as "loginname" together with the password, the push id is synced, and the title and unread
	 * icon are updated.
	 */
	public BroadcastReceiver loginSuccessReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, Intent intent) {
			String name = intent.getStringExtra("userId");
			MyApplication.Login_Name =  name.toLowerCase();
			
			MyApplication.Login_Password = intent.getStringExtra("password");
			MyApplication.LoginSuccess = true;
			syncPushId();
			SharedPreferences settings = XFinder.this.getSharedPreferences("xfinder.xml", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("loginname", MyApplication.Login_Name);
			editor.commit();
			txt_tiltename.setText(String.format(getString(R.string.main_title_user), MyApplication.Login_Name));
			if (queryHasUnreadMsg()) {
				showIconMessage();
			} else {
				hideIconMessage();
			}
			// The check panel and gallery are reset before the new user's last exam loads, with a
			// progress dialog, so the previous user's data is not left on screen.
			updateCheck(false);
			resetCheckView();
			examInfoList.clear();
			galleryAdatpter.notifyDataSetChanged();
			getLastVehicleExam(true);
		}
	};
	
	GeoReceiver geoReceiver;

	/**
	 * Acts only on screen off, choosing the work by nowViewFlag. With its starting value of -1 the
	 * last branch runs and saves the default service object.
	 */
	private class GeoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				if (nowViewFlag == 0) {
					dialogXFinderMapView.updateNowVehicleState();
				} else if (nowViewFlag == 1) {
					dialogMyVehicleList.refreshVehiceList();// 刷新车辆列表
				} else if (nowViewFlag != 2) {
					// 设置为默认车辆对象
					setDefaultServiceObj();
				}
			}
		}
	}
	
	int nowViewFlag = -1;
	
	public ArrayList<PopView> popViewList=new ArrayList<PopView>();
	
	private ShareView dialogShareView;

	public RefreshCityData refreshCityReceiver;
	private TextView tx_geocode;
	public String localcity="";
	/**
	 * Updates the city label: what 0 shows localcity, and what 1 shows "未知", which means unknown.
	 * Nothing happens while tx_geocode is unset.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(tx_geocode != null){
			if(msg.what == 0){
				tx_geocode.setText(localcity);
			}else if(msg.what == 1){
				tx_geocode.setText("未知");
			}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Reverse-geocodes the location service's current position on a new thread using the map
	 * geocoder web API. When the first element of the response array is "0", it reads
	 * result.addressComponent.city.
	 */
	public void getLocationCity(){
		Log.e(Tag,"getLocationCity----");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final String[] remoteResult = JsonWork
						.postResponse("http://api.map.baidu.com/geocoder?location="
								+ MyApplication.locationService.position.latitude
								+ ","
								+ MyApplication.locationService.position.longtitude
								+ "&output=json&key="+getString(R.string.mapkey)+""
								, "");

				if (remoteResult[0].equals("0")) {
					try {
						JSONObject root = new JSONObject(remoteResult[1]);
						if(root.has("result")){
							JSONObject result = root.getJSONObject("result");
							if(result.has("addressComponent")){
								JSONObject addressComponent = result.getJSONObject("addressComponent");
								localcity =addressComponent.getString("city");
								Log.e(Tag,"getLocationCity----"+localcity);
								// The label is updated through View.post because views may only be
								// touched on the main thread.
								if (tx_geocode != null) tx_geocode.post(new Runnable() {
									
									@Override
									public void run() {
										tx_geocode.setText(localcity);
									}
								});
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		
		
	}
	
	/**
	 * Registers the value from Utils.getIMEI as the push id for MyApplication.USER_ID. firstOpen
	 * is read from the per-user "1.1_" key and defaults to 1 until pushId stores 0 after a
	 * successful sync.
	 */
	public void syncPushId(){
		SharedPreferences settings = getSharedPreferences("xfinder.xml", 0);
		int firstOpen = settings.getInt("1.1_"+ MyApplication.Login_Name, 1);
		String pushId = Utils.getIMEI(this);
		Log.e("test", "push regiseter-----------:"+pushId+"firstOpen ="+firstOpen);
		String param = PackagePostData.syncPushId(MyApplication.USER_ID, pushId,firstOpen);
		// Success comes back to uiSuccess as syncPushId, which then schedules the message alarm.
		netWorkThread = new NetWorkThread(nethandler, EventId.syncPushId, param, false, context);	
		netWorkThread.start();
	}
	
	/**
	 * 广播更新城市
	 */
	private class RefreshCityData extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(MyApplication.Receiver_City)) {
				String id = intent.getStringExtra("id");
				String name = intent.getStringExtra("name");
				String title = intent.getStringExtra("title");
				boolean isProvChange = intent.getBooleanExtra("isProvChange", false);

				String actionname = intent.getStringExtra("actionName");
				if ("ModifyUserInfo".equals(actionname)) {
					getModifyUserInfoView().setCityInfo(id, name, title, isProvChange);
				} else if ("VehicleSearch".equals(actionname)){
					getVehicleSearchView().setCityInfo(id, name, title, isProvChange);
				}

			}
		}
	}
	
	/**
	 * A push-message broadcast only turns the unread icon on; nothing in this activity turns it
	 * off except the login check.
	 */
	private class MsgIconReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(MyApplication.Receiver_PushMsg)) {
				showIconMessage();
			}
		}
	}
	
	MsgIconReceive msgIconReceive = new MsgIconReceive();
	
	/**
	 * Opens the message database, asks whether any message is unread and closes it again on every
	 * call.
	 */
	public boolean queryHasUnreadMsg(){
		MessageDBHelper dbHelper = new MessageDBHelper();
		dbHelper.open(this);
		boolean flag = dbHelper.queryHasUnread();
		dbHelper.close();
		return flag;
	}
	
	public void showIconMessage() {
		imageMsgIcon.setVisibility(View.VISIBLE);
	}

	public void hideIconMessage() {
		imageMsgIcon.setVisibility(View.GONE);
	}

}
