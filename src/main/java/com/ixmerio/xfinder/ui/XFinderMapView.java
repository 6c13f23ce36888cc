/*
 * Drives one map screen, a PopView, that switches between several jobs: showing vehicle lists or a
 * single vehicle, live tracking of one vehicle, history tracks and route previews, showing and
 * drawing electronic fences, paged point-of-interest search, and road camera marks. Each show*
 * method follows the same path: it calls clearmap, sets the title and the two title buttons, fills
 * markLayer from the poiLayer cache or from a ResultJson, and then calls show, which starts
 * location updates and the map manager; release and hide undo this. Requests run on NetWorkThread
 * and their results come back in the uiSuccess and uiError overrides, which dispatch on the event
 * id. Live tracking is done by MonitorThread, which polls the position of monitorObj and hands
 * each result to mapHandler, so marks and the trail are only changed on the UI thread. The button
 * handlers branch on xfinder.model.nowState and on mode, so both must be set before the map is
 * shown.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.FenceOverlay;
import com.ixmerio.app.view.FenceView;
import com.ixmerio.app.view.GroupButton;
import com.ixmerio.app.view.IAlertDialog;
import com.ixmerio.app.view.MyAutoCompleteTextView;
import com.ixmerio.app.view.MyFootView;
import com.ixmerio.app.view.PopView;
import com.ixmerio.app.view.VehicleStatusDialog;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.map.Mark;
import com.ixmerio.xfinder.map.MarkLayer;
import com.ixmerio.xfinder.map.MyMapView;
import com.ixmerio.xfinder.map.PathPoint;
import com.ixmerio.xfinder.model.Area;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyAsynctask;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.model.TaskObject;
import com.ixmerio.xfinder.model.VendorListAdapter;
import com.ixmerio.xfinder.model.VendorListRow;
import com.ixmerio.xfinder.net.JsonWork;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses mode, mHandler, netWorkThread and cancelThread from PopView throughout; vehicle marks are
 * cached in poiLayer and copied into markLayer whenever a list or a single vehicle is shown.
 */
public class XFinderMapView extends PopView {
	/**
	 * Vehicle of the single-vehicle or track view; the track-share button sends it, and results 81
	 * and 82 use it to find the mark to update.
	 */
	String vehicleId = null;
	String vehicleLpno = null;
	String deptName = null;
	/**
	 * Times of the first and last points of the last loaded track, filled by showVehicleTrack and
	 * sent with the share-track request.
	 */
	String startTime = null;
	String endTime = null;
	public Resources res;
	private MyAutoCompleteTextView edt_keyword;
	/**
	 * Cache of vehicle marks keyed by vehicle id, filled elsewhere; clearmap empties markLayer, so
	 * the show methods copy the needed entries back in, and returnMain clears this cache.
	 */
	public HashMap<String,Mark> poiLayer = new HashMap<String,Mark>();
	private Button handleButton;
	private VehicleStatusDialog dialogSetVehicleStatus;
	MyLocationOverlay mLocationOverlay = null;
	LocationListener mLocationListener = null;
	public  Bitmap spriteCar;
	public  Bitmap spriteCar_outline;
	public  Bitmap runCar;
	public static XFinderMapView instance = null;
	public static Bitmap bmp_poi;
	public Bitmap bmp_person;
	public int markDrawableH;

	/**
	 * Category codes paired by index with the mark_* drawables in loadRes; both arrays must keep
	 * the same length and order, so index 3 pairs code 31 with mark_31.
	 */
	int[] categoryId = {11, 12, 21, 31, 32, 33, 34, 41, 42, 43, 51, 52, 61};
	/**
	 * Default vendor icon per category code, used when no downloaded logo is cached yet.
	 */
	HashMap<Integer, Bitmap> markMapBitmap = new HashMap<Integer, Bitmap>();
	/**
	 * areaId to areaName of the fence last parsed by showFenceDetail, handed to the fence detail
	 * view for editing.
	 */
	Map<String, String> areas; 
	/**
	 * 1 means rectangle and 2 means circle; the radio group sets it, and the save branch of the
	 * right button and createArea read it.
	 */
	private int areaType = 1;
	/**
	 * Vehicle display name to object id, filled from the target list of the fence being shown.
	 */
	private HashMap<String, String> addFenceVehicleMap = new HashMap<String, String>();
	float rate = 0;
	/**
	 * The list mode the map was opened from; the right button uses it to decide whether to go back
	 * to a list dialog or to the main screen.
	 */
	int prevMode = 0;
	public boolean bFromMyVehicleMap = false;

	private FrameLayout vendor_flayout;
	private GroupButton groupButton;
	private ListView categoryList;
	private Button btn_search;
	private SlidingDrawer slidingDraw;
	/**
	 * Pixel edges of the map view, used to turn the visible area into latitude and longitude
	 * bounds for a POI search.
	 */
	private int leftX, leftY, rightX, rightY;
	private ListView vendorList;
	private VendorListAdapter vendor_ala;
	private MyFootView vendorFootView;
	/**
	 * Paging state of the POI search: the page last received, the total hit count, and the index
	 * just past the last visible row, as onScroll computes it.
	 */
	private int mPoiPageNo;
	private int mPoiSearchTotal;
	private int mPoiListLastItem;
	/**
	 * Search id returned with the first page and sent back with each later page request.
	 */
	private String mPoiSearchId;
	private ListView repairList;
	private VendorListAdapter repair_ala;
	private MyFootView repairFootView;
	private boolean autoOpen = false;
	/**
	 * True only while more pages exist and no page request is pending; it is cleared before a page
	 * is requested, so one scroll to the end asks for exactly one page.
	 */
	private boolean mPoiNext = false;
	/**
	 * Keyword of the current POI search, reused when the next page is requested and when the map
	 * is dragged.
	 */
	private String mKeyWords="";
	/**
	 * Which detail tab to open once the vehicle detail arrives: 0 dashboard, 1 history track, 2
	 * vehicle file; uiSuccess reads it.
	 */
	private int vehicleDetailType;
	/**
	 * Vehicle of the single-vehicle view; updateNowVehicleState polls it and message 4 updates its
	 * mark.
	 */
	private String nowVehicleId;
	/**
	 * MonitorThread polls only while this is false; runE clears it and setMonitorStop sets it.
	 */
	boolean monitorStop = true;
	boolean hasShow = false;
	/**
	 * Trail of the tracked vehicle with one entry per distinct position; it is cleared whenever
	 * tracking starts or stops.
	 */
	ArrayList<PathPoint> pointPathList = new ArrayList<PathPoint>();
	/**
	 * Created on the thread that builds this view, so its messages run there. Message codes: 0
	 * reloads POIs for the current viewport, 1 moves the tracked mark and extends its trail, 2
	 * refreshes accuracy, 3 shows msg.obj as a toast, and 4 refreshes the mark of nowVehicleId.
	 */
	Handler mapHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				getVendorList(mKeyWords);
			}else if(msg.what == 1){
				// A position can arrive after tracking has stopped; it is dropped once monitorObj
				// is null.
				if(monitorObj == null)
					return ;
				TrackData tdata =  (TrackData)msg.obj;
				Mark obj = markLayer.getPoi(monitorObj);
				if(obj!=null){
					obj.moveTo(tdata.gPoint);
					obj.setTime(tdata.time);
					obj.setDiretion(tdata.direction);
					// The title becomes the plate plus the already formatted speed, for example
					// the plate followed by 60km/h.
					obj.setTitle(obj.getLpno()+" "+tdata.speed);
					obj.setOnlineStatus(tdata.onlineStatus);
					
					// Only a changed position is added, so a parked vehicle that is polled again
					// and again adds no duplicate points.
					if(lastPoint==null || tdata.gPoint.getLatitudeE6()!=lastPoint.getLatitudeE6() || tdata.gPoint.getLongitudeE6()!=lastPoint.getLongitudeE6()){
						PathPoint pp = new PathPoint(tdata.gPoint.getLatitudeE6(), tdata.gPoint.getLongitudeE6(),0, 1, tdata.time);
						
						pointPathList.add(pp);
						// The first point is only stored, because one point makes no line. At
						// exactly two points the whole trail is redrawn through showPointLine so
						// the first segment appears. From the third point on, each new point is
						// appended alone.
						if(pointPathList.size()>1 && pointPathList.size()<3)
							showPointLine();
						else if(pointPathList.size()>2)
						{
							markLayer.addPath(pp, true);
						}
						// The map follows the vehicle only when it has moved.
						mapController.setCenter(tdata.gPoint);
					}
					lastPoint = tdata.gPoint;
				}
			}else if(msg.what == 2){
				updateAccuracy();
				int nowState = xfinder.model.nowState;
			}else if(msg.what == 3){
				String resultNote = (String)msg.obj;
				Toast.makeText(xfinder, resultNote, Toast.LENGTH_SHORT).show();
			}else if(msg.what==4 && nowVehicleId!=null){
				TrackData tdata =  (TrackData)msg.obj;
				Mark obj = markLayer.getPoi(nowVehicleId);
				if(obj!=null){
					obj.moveTo(tdata.gPoint);
					obj.setTime(tdata.time);
					obj.setDiretion(tdata.direction);
					obj.setTitle(obj.getName()+" "+tdata.speed);
					obj.setOnlineStatus(tdata.onlineStatus);
					
					// The updated mark is removed and added again under the same id; then the map
					// animates to it and its popup is rebuilt with the new title and status.
					markLayer.removePoi(nowVehicleId);
					markLayer.addPoi(nowVehicleId, obj);
					mapController.animateTo(obj.getPosition());
					initPoupController(obj);
				}
			}
		}
		
	};
	/**
	 * Dispatches a tap on a mark by its type: 1 vendor opens the vendor bubble, 2 vehicle opens
	 * the vehicle popup, 3 compares against two named special marks, 5 opens a camera stream, and
	 * 4 does nothing.
	 */
	private MarkLayer.onTapListener markTaoListener = new MarkLayer.onTapListener() {
		@Override
		public void spriteTap(Mark mark) {
			if (mark.getType() == 1) {	//vendor
				mapView.cancelDelayTouch();
				mapController.animateTo(mark.getPosition());
				mapView.removeView(markPopView);
				// The bubble is anchored at the mark, offset 20 pixels up, with gravity 81, which
				// is Gravity.BOTTOM | CENTER_HORIZONTAL, so it sits centred above the icon. The
				// address and detail labels read 地址 (address) and 详细信息 (details).
				MapView.LayoutParams mapLayoutParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, mark.getPosition(), 0, -20, 81);
		  		textName.setText(mark.getName());
		  		textAddress.setText("地址："+mark.getAddress());
		  		textPhone.setText(mark.getTelephone());
		  		textDetail.setText("详细信息："+mark.getDetail());
		  		mapView.addView(markPopView, mapLayoutParams);
			}else if(mark.getType()==2){
				mapView.removeView(poupController);
				initPoupController(mark);
				mapController.animateTo(mark.getPosition());
			}else if(mark.getType()==4){
				
			}else if(mark.getType()==3){
				// Type 3 marks are told apart by identity against the marks stored under
				// car_animation and fence_poi; tapping the fence mark removes it.
				if (mark == markLayer.getPoi("car_animation")) {
					xfinder.getVehicleDetailView().show(mode);
				} else if (mark == markLayer.getPoi("fence_poi")) {
					markLayer.removePoi("fence_poi");
				}
			}else if(mark.getType()==5){
				try {
					// The mark id holds the stream address and becomes the intent data for an
					// external player activity named by package and class. If it cannot be
					// started, the toast asks the user to install the player plugin.
					Intent intent = new Intent();
					intent.setClassName("com.temobi.android.tplayer", "com.temobi.android.tplayer.CallPlayer");
					String url = mark.getId();
					intent.setData(Uri.parse(url));
					xfinder.startActivity(intent);
				}catch (Exception e) {
					Toast.makeText(xfinder, "请安装播放器插件", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}
	};
	private TextView textName;
	private TextView textAddress;
	private TextView textPhone;
	private TextView textDetail;
	private EditText mAreaName;
	/**
	 * Value holder carried in Message.obj from the polling code to mapHandler; speed is already
	 * formatted text.
	 */
	class TrackData{
		public TrackData(GeoPoint gPoint, String time, String speed, int direction, int onlineStatus) {
			super();
			this.gPoint = gPoint;
			this.time = time;
			this.speed = speed;
			this.direction = direction;
			this.onlineStatus = onlineStatus;
		}
		GeoPoint gPoint;
		String time;
		String speed;
		int direction;
		int onlineStatus;
	}

	public interface MyLocationListener {
		void updateSucess();
	}

	public MapController mapController;
	public Projection projection;
	public List<Overlay> overLayList;
	XFinder xfinder;
	public MarkLayer markLayer;
	public FenceOverlay fenceOverlay;
	MonitorThread monitorThread;
	private RelativeLayout rl;
	/**
	 * Vehicle popup inflated once and added again at each selected mark; it is removed on any
	 * touch down, in clearmap and after tracking actions.
	 */
	private final LinearLayout poupController;
	private View markPopView;
	/**
	 * Fence fields parsed by showFenceDetail and passed unchanged to the fence detail view when
	 * the edit button is pressed.
	 */
	String fenceId = "";
	String receiver = "";
	String efenceName = "";
	String timeStart = "";
	String timeEnd = "";
	String efenceNote = "";
	String vehicleNames = "";
	String triggerMode = "";
	String vehicleObjIds = "";
	public FenceView fenceView;
	Context context;
	private View toolbar;
	private View fenceAddInfo;
	Button btnLeft;
	Button btnRight;
	View trafficinfo;
	/**
	 * Last fence detail received; calling showFenceDetail with null parses this again.
	 */
	ResultJson fenceRJson;
	/**
	 * Id of the vehicle being tracked, or null; MonitorThread reads it on its own thread while UI
	 * code writes it.
	 */
	String monitorObj = null;
	/**
	 * Plate of the vehicle tracked now, quoted in the dialog that asks to switch tracking to
	 * another vehicle.
	 */
	String beforeMonitor;
	/**
	 * Last position received for the tracked vehicle, compared with each new one to skip duplicate
	 * trail points.
	 */
	GeoPoint lastPoint ;
	/**
	 * Counts the no-location warnings so getVendorList shows that toast only once.
	 */
	int hintTime;
	int isOwner;
	private MyMapView mapView = null;
	XFinderMapView(Context context, int type) {
		super(context, type);
		xfinder = (XFinder) context;
		this.context = context;
		setContentView(R.layout.mapview);
		mapView = (MyMapView) findViewById(R.id.mymap);

		// The map manager lives on the application; the first instance creates it and initialises
		// it with the key from resources, and later instances reuse it and only start it again.
		MyApplication app = (MyApplication) xfinder.getApplication();
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(xfinder.getApplication());
			app.mBMapMan.init(xfinder.getString(R.string.mapkey), new MyApplication.MyGeneralListener());
		}
		app.mBMapMan.start();
		// 如果使用地图SDK，请初始化地图Activity
		xfinder.initMapActivity(app.mBMapMan);

		mapView.setBuiltInZoomControls(false);
		mapView.setDrawOverlayWhenZooming(true);
		// The location overlay is added first, so the mark layer added below comes later in the
		// overlay list.
		mLocationOverlay = new MyLocationOverlay(xfinder, mapView);
		mapView.getOverlays().add(mLocationOverlay);

		// The polling thread starts here and runs for the life of the view, idle until runE is
		// called; killThread ends it.
		monitorThread = new MonitorThread();
		monitorThread.start();

		rl = (RelativeLayout) findViewById(R.id.mapRlayout);
		LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(context);
		poupController = (LinearLayout) inflater.inflate(R.layout.poup_vehicle, null);

		// The map view sends its delayed-touch events through mapHandler.
		mapView.handler = mapHandler;
		// Any touch on the map closes the vehicle popup and the vendor bubble.
		mapView.setOnTouchDownListener(new MyMapView.OnTouchDownListener() {
			@Override
			public void onClick(View v, long time) {
				mapView.removeView(poupController);
				mapView.removeView(markPopView);
			}
		});
		// When a touch ends after a delay, the search screens reload POIs for the newly visible
		// area through message 0.
		mapView.setOnDelayTouchUpListener(new MyMapView.OnDelayTouchUpListener() {
			@Override
			public void onClick(View v) {
				if (xfinder.model.nowState == XFinder.Model.VendorSearch||xfinder.model.nowState == XFinder.Model.VehicleRepair
						||xfinder.model.nowState == XFinder.Model.PointOfSale) {
					mapHandler.sendEmptyMessage(0);
				}
			}
		});

		mapController = mapView.getController();
		projection = mapView.getProjection();
		initPositionView();
		overLayList = mapView.getOverlays();
		markLayer = new MarkLayer(context);
		overLayList.add(markLayer);
		markLayer.setOnTapListener(markTaoListener);

		toolbar = findViewById(R.id.toolbar);
		// The fence panel with the name field and the shape radio buttons stays hidden until
		// showAddFenceArea shows it.
		fenceAddInfo = LayoutInflater.from(getContext()).inflate(R.layout.fence_add_info, null);
		fenceAddInfo.setVisibility(View.GONE);
		mAreaName = (EditText) fenceAddInfo.findViewById(R.id.et_areaName);
		rl.addView(fenceAddInfo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		RadioGroup rg = (RadioGroup) fenceAddInfo.findViewById(R.id.radioGroup1);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A shape change also updates a fence being drawn, so the drawing and the saved
				// type stay the same.
				if (checkedId == R.id.radio_rect) {
					areaType = 1;
					if (fenceView != null)
						fenceView.setType(1);
				} else if (checkedId == R.id.radio_circle) {
					areaType = 2;
					if (fenceView != null)
						fenceView.setType(2);
				}
			}
		});

		// The view starts hidden until one of the show methods calls show.
		setVisibility(View.GONE);
		btnLeft = getLeftDefaultButton();
		btnLeft.setOnClickListener(btnLeftListener);
		btnRight = getRightDefalutButton();
		btnRight.setOnClickListener(btnRightListener);
		Button btnZoomout = (Button) toolbar.findViewById(R.id.btn_zoomout);
		btnZoomout.setOnClickListener(btnZoomoutListener);
		Button btnZoomin = (Button) toolbar.findViewById(R.id.btn_zoomin);
		btnZoomin.setOnClickListener(btnZoominListener);
		Button btnPosition = (Button) toolbar.findViewById(R.id.btn_position);
		btnPosition.setOnClickListener(btnPositionListener);

		// loadRes fills the category bitmaps used by parseVendorList. The next three calls create
		// the drawer, search lists and adapters that clearmap uses, so they must exist before any
		// show method runs.
		loadRes();
		initSlidingDrawer();
		initVendor();
		initRepairList();
		

		// Traffic legend, shown only in road video mode.
		trafficinfo =  LayoutInflater.from(getContext()).inflate(R.layout.maptrafficinfo, null);
		trafficinfo.setVisibility(View.GONE);
		RelativeLayout.LayoutParams trafficlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		trafficlp.setMargins(5, 5, 0, 0);
		rl.addView(trafficinfo, trafficlp);
		
		// Vendor bubble inflated once; the vendor tap handler fills its four text fields before
		// each display.
		markPopView = inflater.inflate(R.layout.map_vendor_pop, null);
		textName = (TextView) markPopView.findViewById(R.id.text_name);
		textAddress = (TextView) markPopView.findViewById(R.id.text_address);
		textPhone = (TextView) markPopView.findViewById(R.id.text_phone);
		textDetail = (TextView) markPopView.findViewById(R.id.text_detail);
	}

	
	/**
	 * Rebuilds the path layer from the whole trail; message 1 uses it when the trail first reaches
	 * two points.
	 */
	private void showPointLine(){
		markLayer.clearPath();				
		for(int i = 0;i < pointPathList.size(); i++){
			PathPoint tp = pointPathList.get(i);
			markLayer.addPath(tp, true);
		}
		markLayer.setShowPath(0);
	}
	/**
	 * Stops tracking and requests the vehicle detail; uiSuccess opens the tab chosen by
	 * vehicleDetailType. It also records the mark as the last operated vehicle, so the next list
	 * view centres on it.
	 */
	private void gotoVehicleDetail(String id,Mark mark){
		setMonitorStop();
		getVehicleDetail(id, "", "");
		vehicleLpno = mark.getLpno();
		
			// The owner record is updated only when isOwner is 1 and the record exists; otherwise
			// the other-vehicle record is updated if it exists.
			if (mark.getIsOwner() == 1 && MyApplication.lastOperateOwnerVehicle != null) {
				MyApplication.lastOperateOwnerVehicle.lpno = mark.getLpno();
				MyApplication.lastOperateOwnerVehicle.idName = mark.getidName();
				MyApplication.lastOperateOwnerVehicle.objId = mark.getId();
			} else if (MyApplication.lastOperateOtherVehicle != null) {
				MyApplication.lastOperateOtherVehicle.lpno = mark.getLpno();
				MyApplication.lastOperateOtherVehicle.idName = mark.getidName();
				MyApplication.lastOperateOtherVehicle.objId = mark.getId();
			}
		
	}
	/**
	 * Attaches the shared vehicle popup at the mark and binds all its buttons to this mark again.
	 * Because the listeners are replaced on every call, the popup always acts on the mark it was
	 * last opened for.
	 */
	private void initPoupController(final Mark mark){
		final String id = mark.getId();
		mapView.removeView(poupController);
		MapView.LayoutParams mapLayoutParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, mark.getPosition(), 81);
		mapView.addView(poupController, mapLayoutParams);
		TextView tv_title = (TextView) poupController.findViewById(R.id.tv_title);
		LinearLayout ll_outlinetime=(LinearLayout)findViewById(R.id.ll_outlinetime);
		TextView tv_outLineTime=(TextView)poupController.findViewById(R.id.tv_outlinetime);
		tv_title.setText(mark.getTitle());
		// The offline-time row is shown only when the title contains 离线 (offline).
		if (mark.getTitle().indexOf("离线")>-1) {
			tv_outLineTime.setText(mark.getOutLineTime());
			ll_outlinetime.setVisibility(View.VISIBLE);
		}else{
			ll_outlinetime.setVisibility(View.GONE);
		}
		
		Button btn_dashboard = (Button) poupController.findViewById(R.id.Button01);
		btn_dashboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vehicleDetailType = 0;
				gotoVehicleDetail(id, mark);
			}
		});
		Button btnVehiclefile = (Button) poupController.findViewById(R.id.Button04);
		btnVehiclefile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vehicleDetailType = 2;
				gotoVehicleDetail(id, mark);
			}
		});
		Button btnPublicmsg = (Button) poupController.findViewById(R.id.Button05);
		btnPublicmsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final IAlertDialog dialog = new IAlertDialog(xfinder);
				dialog.setTitle("公开信息");
				dialog.setOkButtonText(MyApplication.res.getString(R.string.btn_ok));

				
				
				// An empty service description shows 无 (none).
				dialog.setContent(mark.getServiceTypeDesc().equals("")?"无":mark.getServiceTypeDesc());
				dialog.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setCancelText(null);
				dialog.show();
			}
		});
		Button btn_hisTrack = (Button) poupController.findViewById(R.id.Button03);
		btn_hisTrack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In my-vehicle map modes, history opens through the vehicle detail with the
				// history tab. In other modes it stops tracking and opens the history track view
				// directly for this vehicle.
				if (mode == XFinder.Model.ShowMode_MyVehilce_Map||mode==XFinder.Model.ShowMode_MyVehilceOne_Map) {
					vehicleDetailType = 1;
					gotoVehicleDetail(id, mark);
				}else{
					setMonitorStop();
					vehicleLpno = mark.getLpno();
					xfinder.getHistoryTrackView().show(mode);
					xfinder.getHistoryTrackView().setVehicle(mark.getId(), vehicleLpno);

					if (mark.getIsOwner() == 1 && MyApplication.lastOperateOwnerVehicle != null) {
						MyApplication.lastOperateOwnerVehicle.lpno = mark.getLpno();
						MyApplication.lastOperateOwnerVehicle.idName = mark.getidName();
						MyApplication.lastOperateOwnerVehicle.objId = mark.getId();
					} else if (MyApplication.lastOperateOtherVehicle != null) {
						MyApplication.lastOperateOtherVehicle.lpno = mark.getLpno();
						MyApplication.lastOperateOtherVehicle.idName = mark.getidName();
						MyApplication.lastOperateOtherVehicle.objId = mark.getId();
					}
				}
			}
		});
		final Button btn_monitor = (Button) poupController.findViewById(R.id.Button02);
		int onlineStatus=  mark.getOnlineStatus();
		// A status of -1 or 0 greys out and disables tracking; any other status enables it.
		if(onlineStatus==-1||onlineStatus==0){
			btn_monitor.setTextColor(Color.parseColor("#5F5861"));
			btn_monitor.setEnabled(false);
		}else{
			btn_monitor.setEnabled(true);
			btn_monitor.setTextColor(Color.WHITE);
		}
		
		// When this mark is the one being tracked, the button cancels tracking instead of starting
		// it.
		if(monitorObj!=null&&monitorObj.equals(id)){
			btn_monitor.setText(xfinder.getResourceString(R.string.cancel));
			btn_monitor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setMonitorStop();
					mapView.removeView(poupController);
				}
			});
		}else{
			btn_monitor.setText(xfinder.getResourceString(R.string.track));
			btn_monitor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Switching from one tracked vehicle to another asks for confirmation first.
					// The dialog's OK does the same reset as a fresh start, and also restores the
					// old mark's title before monitorObj is replaced.
					if (monitorObj != null) {
						final IAlertDialog showDialog = new IAlertDialog(xfinder,
								xfinder.getString(R.string.remind),
								"确定要取消跟踪"+beforeMonitor+"来跟踪"+mark.getLpno()+"吗",
								"确定",null, "取消");
						showDialog.setCancelable(true);
						showDialog.setOkListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								vehicleLpno = mark.getLpno();
								pointPathList.clear();
								lastPoint = null;
								markLayer.clearPath();
								Mark obj = markLayer.getPoi(monitorObj);
								if (obj != null) {
									obj.setTime("");
									// Without an idName the title is just the plate; otherwise it
									// is the idName followed by the online-state text.
									obj.setTitle(Utils.isStringEmpty(obj.getidName()) ? obj.getLpno() : obj.getidName() + Utils.getOnlineState(obj.getOnlineStatus()));
								}
								monitorObj = id;
								// runE sets the counter to -1, so the thread's next pass polls at
								// once instead of waiting up to ten passes.
								monitorThread.runE();
								beforeMonitor = mark.getLpno();
								try{
									// A speed string of 45 gives the plate followed by 45.0km/h; a
									// non-numeric speed gives the plate and 速度未知 (speed unknown).
									double _speed = Double.parseDouble(mark.getSpeed());
									mark.setTitle(mark.getLpno()+" "+_speed+"km/h");
								}catch(NumberFormatException e){
									mark.setTitle(mark.getLpno()+" "+"速度未知");
									e.printStackTrace();
								}

								if (mark.getIsOwner() == 1 && MyApplication.lastOperateOwnerVehicle != null) {
									MyApplication.lastOperateOwnerVehicle.lpno = mark.getLpno();
									MyApplication.lastOperateOwnerVehicle.idName = mark.getidName();
									MyApplication.lastOperateOwnerVehicle.objId = mark.getId();
								} else if (MyApplication.lastOperateOtherVehicle != null) {
									MyApplication.lastOperateOtherVehicle.lpno = mark.getLpno();
									MyApplication.lastOperateOtherVehicle.idName = mark.getidName();
									MyApplication.lastOperateOtherVehicle.objId = mark.getId();
								}

								showDialog.dismiss();
							}

						});
						showDialog.setCancelListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								showDialog.dismiss();
							}
						});
						showDialog.show();
					}
					// Runs only when nothing was tracked. When the dialog was shown, monitorObj is
					// still set here, so the switch waits for OK.
					if (monitorObj == null) {
						vehicleLpno = mark.getLpno();
						pointPathList.clear();
						lastPoint = null;
						markLayer.clearPath();
						monitorObj = id;
						beforeMonitor = mark.getLpno();
						monitorThread.runE();
						try{
							double _speed = Double.parseDouble(mark.getSpeed());
							mark.setTitle(mark.getLpno()+" "+_speed+"km/h");
						}catch(NumberFormatException e){
							mark.setTitle(mark.getLpno()+" "+"速度未知");
							e.printStackTrace();
						}

						if (mark.getIsOwner() == 1 && MyApplication.lastOperateOwnerVehicle != null) {
							MyApplication.lastOperateOwnerVehicle.lpno = mark.getLpno();
							MyApplication.lastOperateOwnerVehicle.idName = mark.getidName();
							MyApplication.lastOperateOwnerVehicle.objId = mark.getId();
						} else if (MyApplication.lastOperateOtherVehicle != null) {
							MyApplication.lastOperateOtherVehicle.lpno = mark.getLpno();
							MyApplication.lastOperateOtherVehicle.idName = mark.getidName();
							MyApplication.lastOperateOtherVehicle.objId = mark.getId();
						}

					}
					// The popup closes whether tracking started, is waiting for confirmation, or
					// was left unchanged.
					mapView.removeView(poupController);

				}

			});
		}
		
		

		// Buttons by ownership: 0 shows only public info. 1 shows tracking, history and file, plus
		// the dashboard only when hasExtStatus is "1"; backgrounds give the visible row a left
		// end, middle parts and a right end. Any other value shows tracking and history.
		if (mark.getIsOwner() == 0) {
			btn_dashboard.setVisibility(View.GONE);
			btn_monitor.setVisibility(View.GONE);
			btn_hisTrack.setVisibility(View.GONE);
			btnVehiclefile.setVisibility(View.GONE);
			btnPublicmsg.setVisibility(View.VISIBLE);
			btnPublicmsg.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.btn_gb_w));
		} else if (mark.getIsOwner() == 1) {
			if("1".equals(mark.getHasExtStatus())){
				btn_dashboard.setVisibility(View.VISIBLE);
				btn_dashboard.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.btn_gb_l));
				btn_monitor.setVisibility(View.VISIBLE);
				btn_monitor.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.btn_gb_m));
			}else{
				btn_dashboard.setVisibility(View.GONE);
				btn_monitor.setVisibility(View.VISIBLE);
				btn_monitor.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.btn_gb_l));
			}
			btn_hisTrack.setVisibility(View.VISIBLE);
			btn_hisTrack.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.btn_gb_m));
			btnVehiclefile.setVisibility(View.VISIBLE);
			btnVehiclefile.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.btn_gb_r));
			btnPublicmsg.setVisibility(View.GONE);
		} else {
			btn_dashboard.setVisibility(View.GONE);
			btn_monitor.setVisibility(View.VISIBLE);
			btn_monitor.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.btn_gb_l));
			btn_hisTrack.setVisibility(View.VISIBLE);
			btn_hisTrack.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.btn_gb_r));
			btnVehiclefile.setVisibility(View.GONE);
			btnPublicmsg.setVisibility(View.GONE);
		}
	}

	

	/**
	 * Leaves the map for the main screen: stops the pending request, resets both list dialogs,
	 * hides the pop view and drops all cached vehicle marks.
	 */
	void returnMain() {
		Log.e("tag", "returnMain");
		cancelThread();
		if (xfinder.dialogMyVehicleList != null) {
			xfinder.dialogMyVehicleList.returnDefault();
		}
		if (xfinder.dialogOtherVehicleList != null) {
			xfinder.dialogOtherVehicleList.returnDefault();
		}
		xfinder.hidePopView();
		poiLayer.clear();

	}

	/**
	 * Requests a share message for the track between startTime and endTime of the last loaded
	 * track; showShareTrack handles the reply.
	 */
	public void getTrackShare(String userId, String objId) {
		cancelThread();

		cancelThread();
		String vId = Utils.encodeParam(objId);
		String param = PackagePostData.getShareTrack(userId, vId, startTime, endTime);
		netWorkThread = new NetWorkThread(mHandler, EventId.shareTrack, param, true, xfinder);
		netWorkThread.start();
	}

	/**
	 * The right title button also works as the drawer toggle, so its label follows the drawer
	 * state.
	 */
	private void initSlidingDrawer() {
		handleButton = (Button) findViewById(R.id.handle);
		slidingDraw = (SlidingDrawer) findViewById(R.id.SlidingDrawer01);
		slidingDraw.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				handleButton.setBackgroundResource(R.drawable.handle_right);
				btnRight.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.titlebar_btn_right));
				btnRight.setText(xfinder.getResourceString(R.string.vendorgone));
			}
		});
		slidingDraw.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				handleButton.setBackgroundResource(R.drawable.handle_left);
				btnRight.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.titlebar_btn_right));
				btnRight.setText(xfinder.getResourceString(R.string.vendorshow));
			}
		});
	}
	public void drawerClosed(){
		autoOpen  = false;
		slidingDraw.close();
	}
	public void drawerOpened(){
		autoOpen = true;
		slidingDraw.animateOpen();
	}

	/**
	 * Builds the nearby-search panel: the category list with select-all and clear buttons, the
	 * keyword box with suggestions, the search button and the result list.
	 */
	private void initVendor() {
		vendor_flayout = (FrameLayout) findViewById(R.id.map_Flayout);
		groupButton = (GroupButton) findViewById(R.id.mapgroupbtn);
		groupButton.setContent(MyApplication.res.getStringArray(R.array.vendorsearch), vendor_flayout);
		groupButton.setBackgroundResource(R.drawable.titlebar_bg1);
		categoryList = (ListView) vendor_flayout.findViewById(R.id.categoryList);
		categoryList.setAdapter(MyApplication.categoryArrayAdapter);

		edt_keyword = (MyAutoCompleteTextView) vendor_flayout.findViewById(R.id.edit_keyword);
		edt_keyword.setHint(R.string.hint_input);
		// Picking a suggestion runs the search at once.
		edt_keyword.setItemClickListener(new MyAutoCompleteTextView.ItemClickListener() {
			@Override
			public void onClick(View v, int position) {
				keySearch(edt_keyword.getText().toString());
				edt_keyword.stopProgress();
			}
		});
		
		edt_keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Suggestions are fetched only while the drawer is open. Text set by picking a
				// suggestion also fires this watcher; the isItemClick flag swallows that one
				// change so no new hint request starts.
				if (slidingDraw.isOpened()) {
					//如果有item点击则停止
					if(edt_keyword.isItemClick()){
						edt_keyword.setItemClick(false);
						return;
					}else{
						cancelThread();
						edt_keyword.startProgress();
						getKeywordHint(edt_keyword.getText().toString());
						mKeyWords = edt_keyword.getText().toString();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		btn_search = (Button) vendor_flayout.findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keySearch(edt_keyword.getText().toString());
			}

		});
		Button btn_select_all = (Button) vendor_flayout.findViewById(R.id.btn_select_all);
		Button btn_select_cancel = (Button) vendor_flayout.findViewById(R.id.btn_select_cancel);
		btn_select_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < categoryList.getCount(); i++) {
					categoryList.setItemChecked(i, true);
				}
			}
		});
		btn_select_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < categoryList.getCount(); i++) {
					categoryList.setItemChecked(i, false);
				}
			}
		});

		vendorList = (ListView) vendor_flayout.findViewById(R.id.vendorList);
		initVendorList();

	}

	/**
	 * Back button: stops the pending request and hides the view; in the single my-vehicle map the
	 * vehicle list is refreshed first.
	 */
	private View.OnClickListener btnLeftListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cancelThread();
			if (xfinder.model.nowState == XFinder.Model.MyVehicle) {
				Log.e("tag", "mode: " + mode + " prevMode: " + prevMode);
				if (mode == XFinder.Model.ShowMode_MyVehilce_Map) {

				} else if (mode == XFinder.Model.ShowMode_MyVehilceOne_Map) {
					xfinder.getMyVehicleListView().updateList();
				}

			}

			hide();
		}
	};
	/**
	 * The right button's role depends on nowState and mode: going back to a list dialog or home,
	 * sharing a track, saving a new fence, opening fence editing, toggling the search drawer, or
	 * toggling traffic.
	 */
	private View.OnClickListener btnRightListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (xfinder.model.nowState == XFinder.Model.MyVehicle) {
				// When opened from a granted, public or dept list, single-vehicle maps go home,
				// and the multi-vehicle map releases itself and shows the other-vehicle list
				// dialog again.
				if (prevMode == XFinder.Model.ShowMode_GrantVehilce_List||prevMode == XFinder.Model.ShowMode_PublicVehilce_List||prevMode == XFinder.Model.ShowMode_DeptVehilce_List) {
					if(mode==XFinder.Model.ShowMode_OtherVehilceOne_Map||mode==XFinder.Model.ShowMode_DeptVehilceOne_Map){
						if (xfinder.dialogMyVehicleList != null) {
							xfinder.dialogMyVehicleList.returnDefault();
						}
						if (xfinder.dialogOtherVehicleList != null) {
							xfinder.dialogOtherVehicleList.returnDefault();
						}
						xfinder.hidePopView();
					}else{
						if (xfinder.dialogOtherVehicleList != null) {
							release();
							xfinder.dialogOtherVehicleList.show();
						}
					}
				} else if (mode == XFinder.Model.ShowMode_MyVehilce_Map) {
					if (xfinder.dialogMyVehicleList != null) {
						release();
						xfinder.dialogMyVehicleList.show();
					}
				} else if(mode == XFinder.Model.ShowMode_Vehicle_Track_Map){
					// Sharing is offered only while the label is the track-share text set by
					// showVehicleTrack.
					if(btnRight.getText().equals("轨迹分享")){
						String userId = MyApplication.USER_ID;
						String objId = vehicleId;
						getTrackShare(userId, objId);
					}
				}else {
					if(xfinder.dialogMyVehicleList!=null){
						xfinder.dialogMyVehicleList.returnDefault();
					}
					if(xfinder.dialogOtherVehicleList!=null){
						xfinder.dialogOtherVehicleList.returnDefault();
					}
					xfinder.hidePopView();
				} 
			} else if (xfinder.model.nowState == XFinder.Model.MyFence) {
				// Saving needs the fence locked by a long press and a non-empty name; each missing
				// condition shows a toast instead.
				if (fenceView != null && !fenceView.isLock()) {
					Toast.makeText(getContext(), "请长按锁定监控区域！", Toast.LENGTH_SHORT).show();
				} else if (Utils.isStringEmpty(mAreaName.getText().toString())) { // 区域名称为空
					Toast.makeText(getContext(), "请输入监控区域名称！", Toast.LENGTH_SHORT).show();
				} else {
					// 矩形的起始点和终止点
					Area.Point sp = new Area.Point();
					Area.Point ep = new Area.Point();
					// E6 integers become degrees, for example 31200000 / 1E6 = 31.2.
					sp.setLat(fenceView.getPonitLeftBottom().getLatitudeE6() / 1E6);
					sp.setLng(fenceView.getPonitLeftBottom().getLongitudeE6() / 1E6);
					ep.setLat(fenceView.getPonitRightTop().getLatitudeE6() / 1E6);
					ep.setLng(fenceView.getPonitRightTop().getLongitudeE6() / 1E6);

					// A rectangle sends its two corners; a circle sends the centre and radius,
					// with the end point null.
					if (areaType == 1) { // 创建矩形监控区域
						createMonitorArea(mAreaName.getText().toString(), sp, ep, null);
					} else if (areaType == 2) { // 创建圆形监控区域
						Area.Point center = new Area.Point(); // 圆心
						center.setLat(fenceView.getPointCenter().getLatitudeE6() / 1E6);
						center.setLng(fenceView.getPointCenter().getLongitudeE6() / 1E6);
						double radius = fenceView.getRadius(); // 半径
						createMonitorArea(mAreaName.getText().toString(), center, null, radius);
					}
				}
				// This check also runs after the save branch, but it opens the editor only when
				// the button shows the edit-fence label set by showFenceDetail, not the confirm
				// label used when adding.
				if(btnRight.getText().equals("编辑栅栏"))
				xfinder.getFenceDetailView().show(fenceId, receiver, efenceName, areas, timeStart, timeEnd, vehicleNames, vehicleObjIds, efenceNote, triggerMode);
			} else if (xfinder.model.nowState == XFinder.Model.VendorSearch||xfinder.model.nowState == XFinder.Model.VehicleRepair) {
			    
				// The search screens use the right button to open or close the result drawer.
				if(slidingDraw.isOpened()){
					slidingDraw.animateClose();
				}else{
					slidingDraw.animateOpen();
				}
			} else if (xfinder.model.nowState == XFinder.Model.SearchVehicle) {
				if(mode == XFinder.Model.ShowMode_Vehicle_Track_Map){
					if(btnRight.getText().equals("轨迹分享")){
						String userId = MyApplication.USER_ID;
						String objId = vehicleId;
						getTrackShare(userId, objId);
					}
				}else{
					if(xfinder.dialogMyVehicleList!=null){
						xfinder.dialogMyVehicleList.returnDefault();
					}
					if(xfinder.dialogOtherVehicleList!=null){
						xfinder.dialogOtherVehicleList.returnDefault();
					}
					xfinder.hidePopView();
				}
			} else if(xfinder.model.nowState == XFinder.Model.RoadVideo) {
				// Road video mode toggles the traffic layer and its legend, and the button label
				// states the next action.
				if(mapView.isTraffic()){
					btnRight.setText(xfinder.getResourceString(R.string.roadvideoshow));
					mapView.setTraffic(false);
					trafficinfo.setVisibility(View.GONE);
				}else{
					btnRight.setText(xfinder.getResourceString(R.string.roadvideohide));
					mapView.setTraffic(true);
					trafficinfo.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	private View.OnClickListener btnZoomoutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mapController.zoomOut();
		}
	};
	private View.OnClickListener btnZoominListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mapController.zoomIn();
		}
	};
	/**
	 * If neither GPS nor network location is available, a dialog offers the location settings;
	 * otherwise the map animates to the current position.
	 */
	private View.OnClickListener btnPositionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean f1 = MyApplication.locationService.isGpsAvailable();
			boolean f2 = MyApplication.locationService.isNetworkAvailable();
			if (!f1 && !f2) {
				final IAlertDialog md = new IAlertDialog(xfinder, xfinder.getString(R.string.remind),
						xfinder.getString(R.string.gps_off_tip), xfinder.getString(R.string.btn_ok),
						null, xfinder.getString(R.string.cancel));
				md.setCancelable(true);
				md.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Utils.startSetLocation(context);
						md.dismiss();
					}
				});
				md.setCustomListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						md.dismiss();
					}
				});
				md.show();
			} else {
				getMyLocation();
			}
		}
	};

	private void initPositionView() {
	}


	/**
	 * Clears the trail, stops polling and restores the tracked mark's title without speed; if
	 * nothing is tracked, only the trail is cleared.
	 */
	public void setMonitorStop(){
		pointPathList.clear();
		lastPoint = null;
		markLayer.clearPath();
		if(monitorObj!=null){
			monitorStop = true;
			Mark obj = markLayer.getPoi(monitorObj);
			if(obj!=null){
				obj.setTime("");
				obj.setTitle((Utils.isStringEmpty(obj.getidName())?obj.getLpno():obj.getidName()+Utils.getOnlineState(obj.getOnlineStatus())));
			}	
			monitorObj = null;
		}
	}
	
	/**
	 * Shows a progress message and requests the vehicle detail; uiSuccess shows it in the vehicle
	 * detail view.
	 */
	public void getVehicleDetail(String vehicleId, String lpno, String vin) {
		cancelThread();

		cancelThread();
		xfinder.model.showProgress(xfinder.getResourceString(R.string.get_vehicle_detail));
		String vId = Utils.encodeParam(vehicleId);
		String param = PackagePostData.vehicleDetail(vId, lpno, vin);
		netWorkThread = new NetWorkThread(mHandler, EventId.vehicleDetail, param, true, xfinder);
		netWorkThread.start();
	}

	public void getMyLocation() {
		updateMyView(true);
	}

	/**
	 * true animates and false jumps; nothing happens while the overlay has no fix yet.
	 */
	public void updateMyView(boolean flag) {
		GeoPoint point = mLocationOverlay.getMyLocation();
		if (point != null) {
			if (flag) {
				mapController.animateTo(point);
			} else {
				mapController.setCenter(point);
			}
		}
	}

	public void updateAccuracy() {
		System.err.println("step1!");
	}

	public MyMapView getMapView() {
		return mapView;
	}

	/**
	 * Shows fence details with the edit button and parses basic info, time, trigger mode, areas
	 * and target vehicles into fields for the editor; any parse failure reports a JSON error but
	 * the view is still shown.
	 */
	public void showFenceDetail(ResultJson rj) {
		clearmap();

		
		toolbar.setVisibility(View.VISIBLE);
		setTitle("栅栏详情");
		btnLeft.setText("电子栅栏");
		btnLeft.setVisibility(View.VISIBLE);

		btnRight.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.titlebar_btn_right));
		btnRight.setText("编辑栅栏");
		btnRight.setVisibility(View.VISIBLE);

		// A null result reuses the last stored detail, so the view can be shown again without a
		// new request.
		if (rj != null) {
			fenceRJson = rj;
		}
		try {
			JSONObject basic = fenceRJson.detail.getJSONObject("basic");
			JSONObject area = fenceRJson.detail.getJSONObject("area");
			JSONObject time = fenceRJson.detail.getJSONObject("time");
			JSONArray target = fenceRJson.detail.getJSONObject("object").getJSONArray("target");
			if (!basic.isNull("efenceName"))
				efenceName = basic.getString("efenceName");
			if (!basic.isNull("efenceNote"))
				efenceNote = basic.getString("efenceNote");
			if (!basic.isNull("efenceId"))
				fenceId = basic.getString("efenceId");
			if (!basic.isNull("receiverMobile"))
				receiver = basic.getString("receiverMobile");
			if (!time.isNull("timeStart"))
				timeStart = time.getString("timeStart");
			if (!time.isNull("timeEnd"))
				timeEnd = time.getString("timeEnd");
			triggerMode = area.getString("triggerMode");
			String[] triggerModes = MyApplication.res.getStringArray(R.array.trigger_types);
			// The numeric trigger mode becomes its label; for "2" the label is triggerModes[2],
			// and an out-of-range number falls back to index 0.
			int n = Integer.parseInt(triggerMode);
			if (n >= 0 && n < triggerModes.length) {
				triggerMode = triggerModes[n];
			} else {
				triggerMode = triggerModes[0];
			}
			JSONArray areas = area.getJSONArray("areas");

			this.areas = new HashMap<String, String>();
			for (int i = 0; i < areas.length(); i++) {
				JSONObject areaJson = areas.getJSONObject(i);
				this.areas.put(areaJson.getString("areaId"), areaJson.getString("areaName"));
			}
			// Targets A with objId 7 and B with objId 9 give vehicleNames "A B " and vehicleObjIds
			// "7 9 ", each with a trailing space.
			String[] idName = new String[target.length()];
			vehicleNames = "";
			vehicleObjIds = "";
			for (int i = 0; i < idName.length; i++) {
				idName[i] = target.getJSONObject(i).getString("idName");
				setVehicleObjId(idName[i], target.getJSONObject(i).getString("objId"));
				vehicleNames += idName[i] + " ";
				vehicleObjIds += target.getJSONObject(i).getString("objId") + " ";
			}

		} catch (Exception e) {
			e.printStackTrace();
			xfinder.showErrorJson();
		}
		show();
	}
	
	/**
	 * Draws a saved area as a FenceOverlay: type 1 is a rectangle from the start and end points,
	 * type 2 a circle from the start point and radius. A zoom of 0 or less falls back to 14. Other
	 * types draw nothing and the view is not shown.
	 */
	public void showMonitorArea(Area area) {
		int defaultZoom = 14;
	
		clearmap();
	
		
		toolbar.setVisibility(View.VISIBLE);
		setTitle(area.getAreaName());
		btnLeft.setText(R.string.goback);
		btnLeft.setVisibility(View.VISIBLE);
		btnRight.setVisibility(View.INVISIBLE);


		if (area.getAreaType() == 1) {
			// Degrees become E6 integers by multiplying and truncating, for example 31.2 gives
			// 31200000.
			GeoPoint pointLeftBottom = new GeoPoint((int) (area.getStartPoint().getLat() * 1E6),
					(int) (area.getStartPoint().getLng() * 1E6));
			GeoPoint pointRightTop = new GeoPoint((int) (area.getEndPoint().getLat() * 1E6),
					(int) (area.getEndPoint().getLng() * 1E6));
			fenceOverlay = FenceOverlay.getInstance(pointLeftBottom, pointRightTop);
			mapView.getOverlays().add(fenceOverlay);

			mapController.setZoom(area.getZoomLevel() > 0 ? area.getZoomLevel() : defaultZoom);
			// The centre is the average of the corners, for example latitudes 31200000 and
			// 31400000 give 31300000.
			GeoPoint center = new GeoPoint((pointLeftBottom.getLatitudeE6() + pointRightTop.getLatitudeE6()) / 2,
					(pointLeftBottom.getLongitudeE6() + pointRightTop.getLongitudeE6()) / 2);// 矩形中心点
			mapController.setCenter(center);
			show();
		} else if (area.getAreaType() == 2) {
			GeoPoint center = new GeoPoint((int) (area.getStartPoint().getLat() * 1E6),
					(int) (area.getStartPoint().getLng() * 1E6));
			fenceOverlay = FenceOverlay.getInstance(center, area.getRadius());
			mapView.getOverlays().add(fenceOverlay);
			mapController.setZoom(area.getZoomLevel() > 0 ? area.getZoomLevel() : defaultZoom);
			mapController.setCenter(center);
			show();
		}
	}

	/**
	 * Enters fence drawing: it centres on the given position if any, zooms to 14, resets the shape
	 * to rectangle and adds a new unlocked FenceView over the map with the name panel.
	 */
	public void showAddFenceArea(GeoPoint position, TextView[] tvs) {
		clearmap();
		if (position != null) {
			mapView.getController().setCenter(position);
		}
		areaType = 1;
		mapView.getController().setZoom(14);

		fenceView = new FenceView(context, mapView, toolbar, areaType);
		
		fenceView.setLongClickable(true);
		setTitle("添加区域");
		btnLeft.setText(R.string.goback);
		btnLeft.setVisibility(View.VISIBLE);

		btnRight.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.titlebar_btn_right));
		btnRight.setText("确定");
		btnRight.setVisibility(View.VISIBLE);

		toolbar.setVisibility(View.VISIBLE);
		fenceAddInfo.setVisibility(View.VISIBLE);
		
		((RadioGroup) fenceAddInfo.findViewById(R.id.radioGroup1)).check(R.id.radio_rect);

		// A FenceView left from an earlier drawing is always the last child, so it is removed
		// before the new one is added.
		View temp = rl.getChildAt(rl.getChildCount()-1);
		if(temp instanceof FenceView){
			rl.removeView(temp);
		}
		
		rl.addView(fenceView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		fenceView.setLock(false);
		// The name panel is brought in front of the full-size FenceView so it stays visible and
		// can be touched.
		rl.bringChildToFront(fenceAddInfo);
		
		show();
	}

	void setVehicleObjId(String name, String objId) {
		addFenceVehicleMap.put(name, objId);
	}

	String getVehicleObjId(String key) {
		return addFenceVehicleMap.get(key);
	}

	/**
	 * 
	 * @param title
	 * @param isShow
	 *            是否显示到界面上，如不显示到界面的情况下，则保存到内存中，当执行 show 方法时显示
	 */
	public void showMyVehicleList(String title, boolean isShow) {
		// Shows all my vehicles from poiLayer. With isShow false, the marks are only prepared and
		// location updates enabled; show comes later.
		clearmap();
		prevMode = XFinder.Model.ShowMode_AllVehilce_List;
		mode = XFinder.Model.ShowMode_MyVehilce_Map;
		if (title != null) {
			setTitle(title);
			deptName = title;
		} else if (deptName != null) {
			setTitle(deptName);
		}
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.titlebar_btn_right));
		btnRight.setText("列表显示");
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setText("主界面");
		GeoPoint center = null;
		boolean first = true;
		Mark firstMark = null;
		if(prevMode==XFinder.Model.ShowMode_AllVehilce_List){
			mode=XFinder.Model.ShowMode_MyVehilce_Map;
			for (int i = 0; i < xfinder.arrayMyVehicleId.size(); i++) {
				Mark point = poiLayer.get(xfinder.arrayMyVehicleId.get(i));
				if (point != null) {
					markLayer.addPoi(xfinder.arrayMyVehicleId.get(i), point);
				}
				if (point != null && point.getPosition() != null) {
					// The first mark with a position becomes the centre, and a later mark whose id
					// matches the last operated owner vehicle replaces it; with ids a, b, c and b
					// last operated, the map centres on b and opens its popup.
					if(first ||(MyApplication.lastOperateOwnerVehicle!=null&&point.getId().equals(MyApplication.lastOperateOwnerVehicle.objId))){
						first = false;
						center = point.getPosition();
						firstMark = point;
					}
				}
			}
		}
		if (isShow) {
			show();
			if (center != null){
				mapController.setCenter(center);
				initPoupController(firstMark);
			}
			mapController.setZoom(14);
		} else {
			if (!hasShow) {
				hasShow = true;
			}
			if (MyApplication.locationService != null) {
				MyApplication.locationService.setShow(true);
			}
		}
	}

	/**
	 * 
	 * @param title
	 * @param isShow
	 *            是否显示到界面上，如不显示到界面的情况下，则保存到内存中，当执行 show 方法时显示
	 */
	public void showOtherVehicleList(String title, boolean isShow) {
		prevMode = XFinder.Model.ShowMode_GrantVehilce_List;
		mode = XFinder.Model.ShowMode_OtherVehilce_Map;
		clearmap();
		if (title != null) {
			setTitle(title);
			deptName = title;
		} else if (deptName != null) {
			setTitle(deptName);
		}

		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.titlebar_btn_right));
		btnRight.setText("列表显示");
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setText(R.string.goback);
		mode = XFinder.Model.ShowMode_OtherVehilce_Map;
		GeoPoint center = null;
		boolean first = true;
		Mark firstMark = null;
		for (int i = 0; i < xfinder.arrayOtherVehicleId.size(); i++) {
			Mark point = poiLayer.get(xfinder.arrayOtherVehicleId.get(i));
			if (point != null) {
				markLayer.addPoi(xfinder.arrayOtherVehicleId.get(i), point);
			}
			if (point != null && point.getPosition() != null) {
				if(first ||(MyApplication.lastOperateOtherVehicle!=null&&point.getId().equals(MyApplication.lastOperateOtherVehicle.objId))){
					first = false;
					center = point.getPosition();
					firstMark = point;
				}
			}
		}
		if (isShow) {
			show();
			if (center != null){
				mapController.setCenter(center);
				initPoupController(firstMark);
			}
			mapController.setZoom(14);
		} else {
			if (!hasShow) {
				hasShow = true;
			}
			if (MyApplication.locationService != null) {
				MyApplication.locationService.setShow(true);
			}
		}
	}

	/**
	 * Same as showOtherVehicleList in dept modes; it reads arrayOtherVehicleId and matches the
	 * centre against lastOperateOwnerVehicle.
	 */
	public void showDeptVehicleList(String title, boolean isShow) {
		prevMode = XFinder.Model.ShowMode_DeptVehilce_List;
		mode = XFinder.Model.ShowMode_DeptVehilce_Map;
		clearmap();
		if (title != null) {
			setTitle(title);
			deptName = title;
		} else if (deptName != null) {
			setTitle(deptName);
		}

		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.titlebar_btn_right));
		btnRight.setText("列表显示");
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setText(R.string.goback);
		mode = XFinder.Model.ShowMode_DeptVehilce_Map;
		GeoPoint center = null;
		boolean first = true;
		Mark firstMark = null;
		for (int i = 0; i < xfinder.arrayOtherVehicleId.size(); i++) {
			Mark point = poiLayer.get(xfinder.arrayOtherVehicleId.get(i));
			if (point != null) {
				markLayer.addPoi(xfinder.arrayOtherVehicleId.get(i), point);
			}
			if (point != null && point.getPosition() != null) {
				if(first ||(MyApplication.lastOperateOwnerVehicle!=null&&point.getId().equals(MyApplication.lastOperateOwnerVehicle.objId))){
					first = false;
					center = point.getPosition();
					firstMark = point;
				}
			}
		}
		if (isShow) {
			show();
			if (center != null){
				mapController.setCenter(center);
				initPoupController(firstMark);
			}
			mapController.setZoom(14);
		} else {
			if (!hasShow) {
				hasShow = true;
			}
			if (MyApplication.locationService != null) {
				MyApplication.locationService.setShow(true);
			}
		}
	}

	/**
	 * showOneVehicle clears the map first, so the mark is added afterwards. With a position the
	 * popup opens and updateNowVehicleState fetches a fresh position at once, applied through
	 * message 4.
	 */
	public void showDeptOneVehicle(String vehicleId, String vehicleLpno) {
		prevMode = XFinder.Model.ShowMode_DeptVehilce_List;
		mode = XFinder.Model.ShowMode_DeptVehilceOne_Map;
		nowVehicleId = vehicleId;
		xfinder.nowViewFlag = 0;
		showOneVehicle(vehicleId, vehicleLpno);
		if (vehicleId != null) {
			Mark point = poiLayer.get(vehicleId);
			if (point != null) {
				markLayer.addPoi(vehicleId, point);
			}
			if (point != null && point.getPosition() != null) {
				mapController.setCenter(point.getPosition());
				initPoupController(point);
				updateNowVehicleState();
			}
		}
		mapController.setZoom(14);
		show();
	}

	/**
	 * Shows one granted vehicle centred with its popup; no fresh position is fetched.
	 */
	public void showOtherOneVehicle(String vehicleId, String vehicleLpno) {
		prevMode = XFinder.Model.ShowMode_GrantVehilce_List;
		mode = XFinder.Model.ShowMode_OtherVehilceOne_Map;
		showOneVehicle(vehicleId, vehicleLpno);
		if (vehicleId != null) {
			Mark point = poiLayer.get(vehicleId);
			if (point != null) {
				markLayer.addPoi(vehicleId, point);
			}
			if (point != null && point.getPosition() != null) {
				mapController.setCenter(point.getPosition());
				initPoupController(point);
			}
		}
		mapController.setZoom(14);
		show();
	}

	/**
	 * Tracking stops before switching to one of my vehicles; the rest matches showDeptOneVehicle.
	 */
	public void showMyOneVehicle(String vehicleId, String vehicleLpno) {
		setMonitorStop();
		showOneVehicle(vehicleId, vehicleLpno);
		prevMode = XFinder.Model.ShowMode_AllVehilce_List;
		mode = XFinder.Model.ShowMode_MyVehilceOne_Map;
		nowVehicleId = vehicleId;
		xfinder.nowViewFlag = 0;
		if (vehicleId != null) {
			Mark point = poiLayer.get(vehicleId);
			if (point != null) {
				markLayer.addPoi(vehicleId, point);
			}
			if (point != null && point.getPosition() != null) {
				mapController.setCenter(point.getPosition());
				initPoupController(point);
				updateNowVehicleState();
			}
		}
		mapController.setZoom(14);
		show();
	}

	/**
	 * Shared setup for single-vehicle views; the right button becomes a home icon with no text.
	 */
	private void showOneVehicle(String vehicleId, String vehicleLpno) {
		clearmap();

		this.vehicleLpno = vehicleLpno;
		this.vehicleId = vehicleId;
		setTitle(vehicleLpno);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setText(R.string.goback);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("");
		btnRight.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.titlehome_btn));

	}

	/**
	 * When the map is reached from a track, isOwner keeps its previous value instead of taking the
	 * argument.
	 */
	public void showSearchVehicle(String vehicleId, int isOwner, String vehicleLpno, boolean isFromTrack) {
		showOneVehicle(vehicleId, vehicleLpno);
		prevMode = XFinder.Model.ShowMode_SearchVehilceList;
		mode = XFinder.Model.ShowMode_SearchVehilce_Map;
		mapController.setZoom(14);
		if (!isFromTrack) {
			this.isOwner = isOwner;
		}
		if (vehicleId != null) {
			Mark point = poiLayer.get(vehicleId);
			if (point != null) {
				markLayer.addPoi(vehicleId, point);
			}
			if (point != null && point.getPosition() != null) {
				mapController.setCenter(point.getPosition());
				initPoupController(point);
			}
		}

		show();
	}

	/**
	 * Decodes all mark bitmaps once; category icons go into markMapBitmap by pairing the two
	 * arrays by index.
	 */
	private void loadRes() {
		res = MyApplication.res;

		int[] markId = { R.drawable.mark_11, R.drawable.mark_12, R.drawable.mark_21, R.drawable.mark_31,
				R.drawable.mark_32, R.drawable.mark_33, R.drawable.mark_34, R.drawable.mark_41, R.drawable.mark_42,
				R.drawable.mark_43, R.drawable.mark_51, R.drawable.mark_52, R.drawable.mark_61

		};
		for (int i = 0; i < categoryId.length; i++) {
			markMapBitmap.put(categoryId[i], BitmapFactory.decodeResource(res, markId[i]));
		}
		spriteCar = BitmapFactory.decodeResource(res, R.drawable.car);
		spriteCar_outline = BitmapFactory.decodeResource(res, R.drawable.car_outline);
		runCar = BitmapFactory.decodeResource(res, R.drawable.car1);
		bmp_poi = BitmapFactory.decodeResource(res, R.drawable.poi);

		bmp_person = BitmapFactory.decodeResource(res, R.drawable.obj_man);
	}
	/**
	 * Stops the map's thread and the polling loop, then recycles the category bitmaps; they must
	 * not be drawn afterwards.
	 */
	public void killThread(){
		mapView.killThread();
		monitorThread.kill();
		for(int i=0;i<categoryId.length;i++){
			Bitmap bit = markMapBitmap.get(categoryId[i]);
			if(bit!=null){
				bit.recycle();
				System.gc();
			}
		}
	}

	/**
	 * Background poller. Each pass sleeps one second; while monitorStop is false and monitorObj is
	 * set, every tenth pass posts a position request and sends the result to mapHandler as message
	 * 1, or message 3 with error text. kill ends the loop after the current pass.
	 */
	class MonitorThread extends Thread {
		int count = 0 ;
		boolean alive = true;
		public void kill(){
			alive = false;
			monitorObj = null;
		}
		public void runE(){
			// The next pass raises count to 0, and 0 % 10 == 0, so the first poll happens
			// immediately.
			count = -1;
			monitorStop = false;
		}
		public void run() {
			String result = "";
			String resultNote;
			JSONObject jroot;
			while (alive) {
				count++;
				// The counter wraps at 1000, a multiple of 10, so the polling rhythm stays every
				// tenth pass.
				if(count==1000){
					count=0;
				}
				if(!monitorStop){
					if (monitorObj != null&&count%10==0) {
						String param = PackagePostData.vehiclePosition(monitorObj);
						Log.e("tag1", param);
						String[] remoteResult = JsonWork.postResponse("http://saas.example:19080/saasapi/saasapi", param);
						try {
							// The first element is "0" on success with the body in the second;
							// otherwise it names the exception.
							if (remoteResult[0].equals("0")) {
								jroot = new JSONObject(remoteResult[1]);
								result = jroot.getString("result");
								Log.e("tag2", jroot.toString());
								if (result.equals("0")) {
									JSONObject data = jroot.getJSONObject("detail").getJSONArray("objList").getJSONObject(0);
									// Degrees become E6, for example 31.234567 gives 31234567.
									Double lati = data.getDouble("latitude") * 1E6;
									Double lngi = data.getDouble("longitude") * 1E6;
									GeoPoint gp = new GeoPoint(lati.intValue(), lngi.intValue());
									String time = data.getString("posTime");
									String speed = "";
									if(data.has("posSpeed")){
										speed = data.getString("posSpeed")+"km/h";
									}
									// A missing posSpeed leaves an empty string; a present but
									// empty one gives just km/h, which is replaced by 速度未知 (speed
									// unknown).
									if(speed.equals("km/h")){
										speed = "速度未知";
									}
									int direction = 0;
									// An empty direction keeps 0.
									if(!data.getString("posDirection").equals("")){
										direction = data.getInt("posDirection");
									}
									int onlineStatus = data.getInt("onlineStatus");
									TrackData tdata = new TrackData(gp, time, speed,direction,onlineStatus);
									Message msg = new Message();
									msg.what = 1;
									msg.obj = tdata;
									mapHandler.sendMessage(msg);
								} else {
									resultNote = jroot.getString("resultNote");
									Message msg = new Message();
									msg.what = 3;
									msg.obj = resultNote;
									mapHandler.sendMessage(msg);
								}
							} else {
								// The connect-failed text gets a suffix for each known exception
								// name; an unknown name keeps only the base text.
								resultNote = xfinder.getResourceString(R.string.connect_failed);
								if (remoteResult[0].equals("UnsupportedEncodingException")) {
									resultNote += xfinder.getResourceString(R.string.unsupported_encoding);
								} else if (remoteResult[0].equals("ClientProtocolException")) {
									resultNote += xfinder.getResourceString(R.string.client_protocol);
								} else if (remoteResult[0].equals("ConnectException")) {
									resultNote += xfinder.getResourceString(R.string.connect_err);
								} else if (remoteResult[0].equals("ConnectTimeoutException")) {
									resultNote += xfinder.getResourceString(R.string.connect_timeout);
								} else if (remoteResult[0].equals("SocketTimeoutException")) {
									resultNote += xfinder.getResourceString(R.string.socket_timeout);
								} else if (remoteResult[0].equals("UnknownHostException")) {
									resultNote += xfinder.getResourceString(R.string.unknow_host);
								} else if (remoteResult[0].equals("OtherIOException")) {
									resultNote += xfinder.getResourceString(R.string.other_exception);
								}
								Message msg = new Message();
								msg.what = 3;
								msg.obj = resultNote;
								mapHandler.sendMessage(msg);
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e) {

				}
			}
		}
	}

	public void returnDefault() {
		monitorObj = null;
	}

	/**
	 * Draws a route preview from the given points and fits the map to them; the right button is
	 * hidden.
	 */
	public void showMeetTrack(ArrayList<GeoPoint> points) {
		markLayer.clearPath();
		clearmap();
		setTitle("路线预览");
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setText(R.string.goback);
		btnRight.setVisibility(View.GONE);
		
		for (int i = 0; i < points.size(); i++) {
			GeoPoint point = points.get(i);
			int longitude = point.getLongitudeE6();
			int latitude = point.getLatitudeE6();
			PathPoint path = new PathPoint(latitude, longitude);
			markLayer.addPath(path, false);
		}
		showAllPointOnMap(points);
		markLayer.setShowPath(0);
		show();
	}

	/**
	 * Draws a history track from the pointdata rows and fits the map to it; the right button
	 * offers sharing, which uses the first and last point times stored here.
	 */
	public void showVehicleTrack(ResultJson r, int prevMode, String lpno, String vehicleId) {
		markLayer.clearPath();
		this.prevMode = prevMode;
		this.vehicleId = vehicleId;
		mode = XFinder.Model.ShowMode_Vehicle_Track_Map;
		clearmap();

		setTitle(lpno);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setText(R.string.goback);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("轨迹分享");
		btnRight.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.titlebar_btn_right));
		try {
			JSONArray content_list = r.detail.getJSONArray("pointdata");
			int count = content_list.length();
			ArrayList<GeoPoint> tempList = new ArrayList<GeoPoint>();
			for (int i = 0; i < count; i++) {
				// Each row is an array: index 0 longitude, 1 latitude, 3 direction, 4 position
				// method, 7 time.
				JSONArray content_array = content_list.getJSONArray(i);
				int longitude = (int) (content_array.getDouble(0) * 1E6);
				int latitude = (int) (content_array.getDouble(1) * 1E6);
				int dir = content_array.getInt(3) ;
				int posMethod = content_array.getInt(4);
				String time = content_array.getString(7);
				if (i == 0) {
					startTime = time;
				}
				if (i == count - 1) {
					endTime = time;
				}
				PathPoint tp = new PathPoint(latitude, longitude, 0, posMethod, time);
				tp.dir = dir;
				markLayer.addPath(tp, false);
				// Points with a zero coordinate are still drawn but left out of the fit; with rows
				// (a), (0,0), (c) the path has three points and the fit uses two.
				if(latitude !=0 && longitude != 0){
					tempList.add(new GeoPoint(latitude, longitude));
				}
			}
			showAllPointOnMap(tempList);
			markLayer.setShowPath(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		show();
	}

	/**
	 * Fits the map to the points: it takes their bounding box, centres on it and zooms to its span
	 * plus one sixth. An empty list keeps the start values, which gives centre (0,0) and a span of
	 * about the whole world.
	 */
	public void showAllPointOnMap(ArrayList<GeoPoint> points) {
		int nwLat = -90000000;
		int nwLon = +180000000;
		int seLat = +90000000;
		int seLon = -180000000;
		for (GeoPoint point : points) {
			nwLat = Math.max(nwLat, point.getLatitudeE6());
			nwLon = Math.min(nwLon, point.getLongitudeE6());
			seLat = Math.min(seLat, point.getLatitudeE6());
			seLon = Math.max(seLon, point.getLongitudeE6());
		}
		GeoPoint center = new GeoPoint((nwLat + seLat) / 2, (nwLon + seLon) / 2);
		// Latitudes 30000000 and 31000000 give a span of 1000000 + 166666 = 1166666.
		int spanLatGap = (int)(Math.abs(nwLat - seLat) + Math.abs(nwLat - seLat)/6);
		int spanLonGap = (int)(Math.abs(seLon - nwLon) + Math.abs(seLon - nwLon)/6);
		mapController.setCenter(center);
		mapController.zoomToSpan(spanLatGap, spanLonGap);
		// Zoom is capped at 18, so a single point or very close points do not zoom in further.
		if(mapView.getZoomLevel()>18){
			mapController.setZoom(18);
		}
	}

	public void mapAnimateTo(GeoPoint point) {
		mapController.animateTo(point);
	}

	public void setMarkLayerFocusItem(String vehicleId) {
		markLayer.setFocus(vehicleId);
	}

	/**
	 * Resets the map for a new mode: it empties markLayer, hides the fence panel except in fence
	 * mode, drops a leftover FenceView, closes the popup, shows the drawer only in the search
	 * states, hides the search lists and removes the fence overlay.
	 */
	public void clearmap() {
		markLayer.clearPoi();
		
		if(xfinder.model.nowState != XFinder.Model.MyFence){
			fenceAddInfo.setVisibility(View.GONE);
		}
		// A FenceView is only ever added as the last child, so checking the last child is enough.
		View temp = rl.getChildAt(rl.getChildCount()-1);
		if(temp instanceof FenceView){
			rl.removeView(temp);
		}
		
		toolbar.setVisibility(View.VISIBLE);
		mapView.setClickable(true);
		mapView.removeView(poupController);
		if(xfinder.model.nowState != XFinder.Model.VehicleRepair && xfinder.model.nowState != XFinder.Model.VendorSearch){
			slidingDraw.setVisibility(View.GONE);
		}else{
			slidingDraw.setVisibility(View.VISIBLE);
		}

		// Vendor search keeps its panel and empties its list; other states hide the vendor panel.
		if(xfinder.model.nowState==XFinder.Model.VendorSearch){
			vendor_ala.clear();
			vendor_ala.notifyDataSetChanged();
		}else{
			groupButton.setVisibility(View.GONE);
			vendor_flayout.setVisibility(View.GONE);
			vendorList.setVisibility(View.GONE);
		}
		repairList.setVisibility(View.GONE);
	
		if (fenceOverlay != null) {
			mapView.getOverlays().remove(fenceOverlay);
		}
	}

	/**
	 * Shows points of sale around the user: the map opens at zoom 14 and waits for a location fix
	 * before loading.
	 */
	public void showPointOfSale() {
		clearmap();
		btnLeft.setText(xfinder.getResourceString(R.string.goback));
		btnRight.setVisibility(View.INVISIBLE);
		setTitle("销售点");
		show();
		mapController.setZoom(14);
		
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				getVendorList("","","");
			}
		};

		// Once the overlay gets a fix, the map jumps there and the load is posted through
		// mHandler, so the request starts with the map already centred on the user.
		mLocationOverlay.runOnFirstFix(new Runnable() {
			@Override
			public void run() {
				updateMyView(false);
				mHandler.post(runnable);
			}
		});
	}

	/**
	 * Opens nearby search or repair search depending on nowState, empties the matching list, and
	 * loads results for the area around the first location fix.
	 */
	public void showVendorSearch() {
		mPoiNext = false;
		clearmap();
		btnLeft.setText(xfinder.getResourceString(R.string.btn_left_default));
		btnRight.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.titlebar_btn_right));
		btnRight.setText(xfinder.getResourceString(R.string.vendorshow));
		btnRight.setVisibility(View.VISIBLE);
		if(xfinder.model.nowState ==XFinder.Model.VendorSearch){
			setTitle("周边搜索");
			vendor_flayout.setVisibility(View.VISIBLE);
			groupButton.setVisibility(View.VISIBLE);
			vendorList.setVisibility(View.VISIBLE);
			vendor_ala.clear();
		}else if(xfinder.model.nowState ==XFinder.Model.VehicleRepair){
			setTitle("汽配维修");
			repairList.setVisibility(View.VISIBLE);
			repair_ala.clear();
		}
		show();
		mapController.setZoom(14);
		
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				getVendorList("");
			}
		};

		mLocationOverlay.runOnFirstFix(new Runnable() {
			@Override
			public void run() {
				updateMyView(false);
				mHandler.post(runnable);
			}
		});
	}

	/**
	 * Repair results list: a footer shows progress, the end of the data or a retry button, and
	 * tapping a row requests that vendor's detail.
	 */
	private void initRepairList() {
		repairList = (ListView) findViewById(R.id.searchlist);
		repair_ala = new VendorListAdapter(repairList.getContext(), repairList);
		repairFootView = new MyFootView(xfinder);
		repairFootView.setColorWhite();
		Button btn_refresh = repairFootView.getRefreshButton();
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				repairFootView.showGetingProgress();
				getVendorList(mKeyWords, String.valueOf(mPoiPageNo), mPoiSearchId);
			}
		});
		repairFootView.showGetOverText(xfinder.getResourceString(R.string.no_poi_data));
		repairList.addFooterView(repairFootView);
		repairList.setAdapter(repair_ala);
		repairList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// The footer takes the position after the last row, so with 15 rows a tap at
				// position 15 is ignored.
				if (repair_ala.getCount() > 0 && (position < repair_ala.getCount())) {
					String vendorId = ((VendorListRow) repair_ala.getDataMap().get(position)).vendorId;
					getVendorDetail(vendorId);
				}
			}
		});
		repairList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Once the list is idle at or past the last result, the saved keyword is cleared.
				if (mPoiListLastItem >= mPoiSearchTotal && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mKeyWords = "";
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mPoiListLastItem = firstVisibleItem + visibleItemCount;
				// A new page is requested only when the last row is visible, pageNo * 15 is below
				// the total and no request is pending; with pageNo 1 and total 40, 15 < 40 asks
				// for page 2.
				if (mPoiListLastItem == totalItemCount && mPoiPageNo * 15 < mPoiSearchTotal && mPoiNext) {
					mPoiNext = false;
					mPoiPageNo++;
					getVendorList(mKeyWords, String.valueOf(mPoiPageNo), mPoiSearchId);
				}
			}
		});
	}
	/**
	 * Same setup as the repair list, for the vendor search results.
	 */
	private void initVendorList() {
		vendor_ala = new VendorListAdapter(vendorList.getContext(), vendorList);
		vendorFootView = new MyFootView(xfinder);
		vendorFootView.setColorWhite();
		Button btn_refresh = vendorFootView.getRefreshButton();
		btn_refresh.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						vendorFootView.showGetingProgress();
						getVendorList(mKeyWords, String.valueOf(mPoiPageNo), mPoiSearchId);
					}
		});
		vendorList.addFooterView(vendorFootView);
		vendorFootView.showGetOverText(xfinder.getResourceString(R.string.no_poi_data));
		vendorList.setAdapter(vendor_ala);
		vendorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				if (vendor_ala.getCount() > 0 && (position < vendor_ala.getCount())) {
					String vendorId = ((VendorListRow) vendor_ala.getDataMap().get(position)).vendorId;
					getVendorDetail(vendorId);
				}
			}
		});
		vendorList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mPoiListLastItem >= mPoiSearchTotal && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mKeyWords = "";
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mPoiListLastItem = firstVisibleItem + visibleItemCount;
				if (mPoiListLastItem == totalItemCount && mPoiPageNo * 15 < mPoiSearchTotal && mPoiNext) {
					mPoiNext = false;
					mPoiPageNo++;
					getVendorList(mKeyWords, String.valueOf(mPoiPageNo), mPoiSearchId);
				}
			}
		});
	}

	/**
	 * Clears the marks, shows progress and starts a fresh search for the keyword.
	 */
	public void keySearch(String keyword) {
		cancelThread();
		markLayer.clearPoi();
		xfinder.model.showProgress(xfinder.getResourceString(R.string.searching));
		getVendorList(keyword);
	}

	/**
	 * Fills the suggestions only while the drawer is fully open and not moving; otherwise, or when
	 * there are none, it sets an empty list.
	 */
	public void showKeyword(ResultJson r) {
		try {
			JSONArray content_list = r.detail.getJSONArray("keywordList");
			int count = content_list.length();
			if (count > 0&&slidingDraw.isOpened()&&!slidingDraw.isMoving()) {
				String[] keywordArray = new String[count];
				for (int i = 0; i < count; i++) {
					keywordArray[i] = content_list.getString(i);
				}
				edt_keyword.setData(keywordArray);
			}else{
				edt_keyword.setData(new String[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			xfinder.showErrorJson();
		}
	}

	/**
	 * Opens the SMS composer with the share message as the body.
	 */
	public void showShareTrack(ResultJson r) {
		try {
			String shareMsg = r.detail.getString("shareMsg");

			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", shareMsg);
			xfinder.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			xfinder.showErrorJson();
		}
	}
	
	/**
	 * Adds one vendor mark per POIArray entry and appends a row to the adapter when one is given.
	 * It then stores the paging state and decides if more pages exist; it is synchronized because
	 * icon download tasks also update markLayer.
	 */
	public synchronized void parseVendorList(ResultJson r,ListView list,VendorListAdapter adapter,MyFootView footView){
		try {
			JSONArray content_list = r.detail.getJSONArray("POIArray");
			int count = content_list.length();
			for (int i = 0; i < count; i++) {
				JSONObject temp = content_list.getJSONObject(i);
				String vendorId = temp.getString("poiId");
				String name = temp.getString("name");
				int longitude = (int) (temp.getDouble("longitude") * 1E6);
				int latitude = (int) (temp.getDouble("latitude") * 1E6);
				String address = temp.getString("address");
				String telephone = temp.getString("telephone");
				String detail = temp.getString("detail");
				String pic = temp.getString("logoPic");
				int category = temp.getInt("category");
				GeoPoint gptemp = new GeoPoint(latitude, longitude);
				// The icon is the cached logo if present, else the category icon, else mark_0. A
				// missing logo starts a download, or joins the pending download for the same
				// picture.
				Bitmap bm = MyApplication.BitmapInfo.get(Utils.getPicName(pic));
				if (bm == null) {
					bm = markMapBitmap.get(category);
					
					if (bm == null) {
						bm = BitmapFactory.decodeResource(res, R.drawable.mark_0);
					}
					if (MyApplication.taskMap.get(pic) == null) {
						// At most 8 downloads run from taskMap; more are pushed onto taskStack.
						if (MyApplication.taskMap.size() < 8) {
							MyAsynctask myAsynctask = new MyAsynctask(pic, vendorId, null, xfinder, markLayer);
							myAsynctask.execute(new FrameLayout[] { null });
							MyApplication.taskMap.put(pic, myAsynctask);
						} else {
							MyApplication.taskStack.push(new TaskObject(pic, null, vendorId, null, xfinder));
						}
					} else {
						MyAsynctask myAsynctasknew = (MyAsynctask) MyApplication.taskMap.get(pic);
						if (!myAsynctasknew.checkMarkLayer()) {
							myAsynctasknew.setMarkLayer(markLayer);
						}
						myAsynctasknew.AddPosition(vendorId);
					}
				}
				boolean titleSub;
				// Categories 31 and 32 are created with titleSub false; all others with true.
				if(category==31||category==32){
					titleSub = false;
				}else{
					titleSub = true;
				}
				Mark mark = new Mark(bm, gptemp, 1, titleSub);
				mark.setIconSize(32);
				mark.setId(vendorId);
				mark.setAnchor(1);
				mark.setTitle(name);
				mark.setName(name);

				mark.setAddress(address);
				mark.setTelephone(telephone);
				mark.setDetail(detail);
				markLayer.addPoi(vendorId, mark);
				if (adapter != null) {
					// The key is the current row count, so rows are appended after those already
					// loaded from earlier pages.
					adapter.getDataMap().put(adapter.getCount(), new VendorListRow(vendorId, name, address, pic, category, markLayer));
				}

			}
			// The page just shown, the total and the search id feed the scroll paging.
			mPoiPageNo = r.pageNo;
			mPoiSearchTotal = r.count;
			mPoiSearchId = r.detail.optString("searchId");
			if (adapter != null) {
				adapter.notifyDataSetChanged();
				// With pageNo 1 and total 40, (1 + 1) * 15 = 30 < 40, so more pages exist; with
				// total 30 the footer says all data has been loaded.
				mPoiNext = (mPoiPageNo + 1) * 15 < mPoiSearchTotal;
				if (!mPoiNext) {
					footView.showGetOverText(xfinder.getResourceString(R.string.getalldata));
				}
			}
			// Redraws the map so the new marks appear.
			mapView.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
			xfinder.showErrorJson();
		}
	}
	/**
	 * Requests keyword suggestions; showKeyword handles the reply and uiError stops the box's
	 * progress on failure.
	 */
	public void getKeywordHint(String keyword) {
		cancelThread();
		String param = PackagePostData.keywordHint(Utils.encodeParam(keyword));
		netWorkThread = new NetWorkThread(mHandler, EventId.keywordHint, param, true, xfinder);
		netWorkThread.start();
	}

	/**
	 * Starts a first-page search: it empties the vendor list and the marks and shows progress in
	 * the footer of the active list.
	 */
	public void getVendorList(String kword) {
		vendor_ala.clear();
		vendor_ala.notifyDataSetChanged();
		markLayer.clearPoi();

		if(xfinder.model.nowState==XFinder.Model.VendorSearch){
			vendorFootView.showGetingProgress();
		}else if(xfinder.model.nowState==XFinder.Model.VehicleRepair){
			repairFootView.showGetingProgress();
		}
		getVendorList(kword, "","");
		mKeyWords = kword;
	}

	/**
	 * 根据关键字检索POI
	 * 
	 * @param kword
	 *            检索关键字
	 * @param pageNo
	 *            分页中，需要显示的页码；其他非分页情况下为空
	 */
	public void getVendorList(String kword, String pageNo, String searchId) {
		// Searches the visible map area for the keyword, with an empty page and search id for the
		// first page. The category parameter is always 118.
		cancelThread();
		// Warns once when the stored location is still (0,0).
		if (hintTime == 0 && MyApplication.locationService.position.latitude == 0 && MyApplication.locationService.position.longtitude == 0) {
			Toast.makeText(xfinder, xfinder.getResourceString(R.string.no_location_tip), Toast.LENGTH_SHORT).show();
			hintTime++;
		}
		// Left and bottom give the bottom-left corner, right and top the top-right corner, so
		// gp_tl holds the bottom-left point and gp_br the top-right point.
		leftX = mapView.getLeft();
		leftY = mapView.getBottom();
		rightX = mapView.getRight();
		rightY = mapView.getTop();
		GeoPoint gp_tl = projection.fromPixels(leftX, leftY);
		GeoPoint gp_br = projection.fromPixels(rightX, rightY);
		String bottomLeftLat = Utils.encodeParam(gp_tl.getLatitudeE6() / 1E6 + "");
		String bottomLeftLng = Utils.encodeParam(gp_tl.getLongitudeE6() / 1E6 + "");
		String topRightLat = Utils.encodeParam(gp_br.getLatitudeE6() / 1E6 + "");
		String topRightLng = Utils.encodeParam(gp_br.getLongitudeE6() / 1E6 + "");
		String zoomLevel = Utils.encodeParam(mapView.getZoomLevel() + "");
		String category =  "118";

		String keyword = Utils.encodeParam(kword);
		
		String param = PackagePostData.vendorList(topRightLat, topRightLng, bottomLeftLat, bottomLeftLng, zoomLevel, category, keyword, pageNo, searchId);
		netWorkThread = new NetWorkThread(mHandler, EventId.POISearchList, param, true, xfinder);
		netWorkThread.start();
	}

	/**
	 * Shows progress and requests one vendor's detail; uiSuccess passes it to the vendor detail
	 * view.
	 */
	public void getVendorDetail(String vendorId) {
		cancelThread();
		mapView.cancelDelayTouch();
		xfinder.model.showProgress(xfinder.getResourceString(R.string.view_detail));
		String param = PackagePostData.vendorDetail(Utils.encodeParam(vendorId), "", "", 1);
		netWorkThread = new NetWorkThread(mHandler, EventId.vendorDetail, param, true, xfinder);
		netWorkThread.start();
	}
	/**
	 * Shows three fixed camera marks of type 5 with the traffic layer on. Each mark's id holds its
	 * stream address, and tapping a mark opens that stream.
	 */
	public void showRoadVideo() {
		clearmap();
		setTitle(xfinder.getResourceString(R.string.road_video));
		btnLeft.setText(xfinder.getResourceString(R.string.btn_left_default));
		btnRight.setBackgroundDrawable(MyApplication.res.getDrawable(R.drawable.titlebar_btn_right));
		btnRight.setText(xfinder.getResourceString(R.string.roadvideohide));
		mapView.setTraffic(true);
		
		GeoPoint g1 = new GeoPoint(32045910,118784020);
		Bitmap bm = BitmapFactory.decodeResource(MyApplication.res, R.drawable.camera);
		Mark mark1 = new Mark(bm, g1, 5, false);
		mark1.setId("tmss://203.0.113.88:9901/xjk_001?cmnetport=9901&cmwapport=443");
		markLayer.addPoi("1", mark1);
		
		GeoPoint g2 = new GeoPoint(32011400,118765000);
		Mark mark2 = new Mark(bm, g2, 5, false);
		mark2.setId("tmss://203.0.113.88:9901/jhc_001?cmnetport=9901&cmwapport=443");
		markLayer.addPoi("2", mark2);
		
		GeoPoint g3 = new GeoPoint(32005310,118796050);
		Mark mark3 = new Mark(bm, g3, 5, false);
		mark3.setId("tmss://203.0.113.88:9901/tct_002?cmnetport=9901&cmwapport=443");
		markLayer.addPoi("3", mark3);
		
		ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
		points.add(g1);
		points.add(g2);
		points.add(g3);
		showAllPointOnMap(points);
		show();
		trafficinfo.setVisibility(View.VISIBLE);
	}
	/**
	 * Makes the map live: it enables location and compass, starts the map manager, and records
	 * that the view has been shown.
	 */
	public void show() {
		if (!hasShow) {
			hasShow = true;
		}
		if (MyApplication.locationService != null) {
			MyApplication.locationService.setShow(true);
		}
		mLocationOverlay.enableMyLocation();
		mLocationOverlay.enableCompass();

		MyApplication myApp = (MyApplication) xfinder.getApplication();
		myApp.mBMapMan.start();

		super.show();
	}

	/**
	 * Undoes show and hides the view without the per-state cleanup that hide adds.
	 */
	public void release() {
		if (MyApplication.locationService != null) {
			MyApplication.locationService.setShow(false);
		}
		mLocationOverlay.disableMyLocation();
		mLocationOverlay.disableCompass();

		MyApplication myApp = (MyApplication) xfinder.getApplication();
		myApp.mBMapMan.stop();

		super.hide();
	}

	/**
	 * Releases the map, stops tracking, and when allBack is 0 cleans up for the current state: it
	 * returns the lists to default, hides the fence drawing, closes the search drawer, or turns
	 * traffic off.
	 */
	public void hide() {
		release();
		setMonitorStop();
		if (MyApplication.allBack == 0) {
			if (xfinder.model.nowState == XFinder.Model.MyVehicle) {// 车辆监控

				if (mode == XFinder.Model.ShowMode_MyVehilce_Map) {// 当前为我的车辆列表模式
					if (xfinder.dialogMyVehicleList != null) {
						xfinder.dialogMyVehicleList.returnDefault();
					}
					if (xfinder.dialogOtherVehicleList != null){
						xfinder.dialogOtherVehicleList.returnDefault();
					}
					xfinder.hidePopView();
				}

			} else if (xfinder.model.nowState == XFinder.Model.MyFence) {
				if(fenceView!=null)
					fenceView.setVisibility(View.GONE);
				fenceAddInfo.setVisibility(View.GONE);
				clearmap();
			} else if (xfinder.model.nowState == XFinder.Model.VendorSearch||xfinder.model.nowState == XFinder.Model.VehicleRepair) {// 周边搜索
				xfinder.hidePopView();
				if(slidingDraw.isOpened()){
					slidingDraw.close();
				}
			}else if(xfinder.model.nowState == XFinder.Model.RoadVideo) {
				mapView.setTraffic(false);
				trafficinfo.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Sends the new area with the current zoom and areaType; success returns to area selection.
	 */
	public void createMonitorArea(String areaName, Area.Point sp, Area.Point ep, Double radius) {
		cancelThread();
		String param = PackagePostData.createArea(mapView.getZoomLevel(), areaName, areaType, sp, ep, radius, null);
		netWorkThread = new NetWorkThread(mHandler, EventId.createArea, param, true, getContext());
		xfinder.model.showProgress("新建监控区域");
		netWorkThread.start();
	}

	/**
	 * Handles successful replies by event id.
	 */
	protected void uiSuccess(ResultJson rj) {
		super.uiSuccess(rj);
		switch (rj.eventId) {
		// Event 0 stores the map x and y as the user's longitude and latitude.
		case 0:
			try {
				MyApplication.locationService.position.mapLng = rj.detail.getDouble("x");
				MyApplication.locationService.position.mapLat = rj.detail.getDouble("y");
				updateAccuracy();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case EventId.keywordHint:
			showKeyword(rj);
			break;
		case EventId.POISearchList:
			if (xfinder.model.nowState == XFinder.Model.VehicleRepair) {
				parseVendorList(rj, repairList, repair_ala, repairFootView);
			} else {
				parseVendorList(rj, vendorList, vendor_ala, vendorFootView);
			}
			break;
		// Event 43 always fills the repair list.
		case 43:
			parseVendorList(rj, repairList, repair_ala, repairFootView);
			break;
		case EventId.vendorDetail:
			xfinder.getVendorDetailView().showVendorDetail(rj);
			break;
		case EventId.vehicleDetail:
			xfinder.getVehicleDetailView().show(mode);
			xfinder.getVehicleDetailView().showVehicleDetail(rj);
			if(vehicleDetailType==1){
				xfinder.getVehicleDetailView().groupSelectHistrack();
			}else if(vehicleDetailType==2){
				xfinder.getVehicleDetailView().groupSelectDetail();
			}
			break;
		// After the area is created the name field is cleared, the map is released and area
		// selection opens.
		case EventId.createArea:
			rl.bringChildToFront(fenceView);
			mAreaName.setText("");
			release();
			xfinder.getAreaSelect().show();
			
			break;
		case EventId.shareTrack:
			showShareTrack(rj);
			break;
		// Results 81 and 82 copy the public or online flag chosen in dialogSetVehicleStatus onto
		// the mark of vehicleId.
		case 81:{
			Mark m = markLayer.getPoi(vehicleId);
			m.setIsPublic(dialogSetVehicleStatus.getIsPublic());
			break;
		}
		case 82:{
			Mark m = markLayer.getPoi(vehicleId);
			m.setIsOnline(dialogSetVehicleStatus.getIsOnline());
			break;
		}
		}
	}

	/**
	 * Error replies: a failed search shows its note with a retry button in the active footer, a
	 * failed hint stops the box's progress, and anything else shows the server note as a toast.
	 */
	protected void uiError(MyMessage mobj) {
		super.uiError(mobj);
		String errorNote = "";
		ResultJson r;
		switch (mobj.EventId) {
		case EventId.keywordHint:
			if (mobj.obj instanceof ResultJson) {
				r = (ResultJson) mobj.obj;
				Toast.makeText(xfinder, r.resultNote, Toast.LENGTH_SHORT).show();
			}
			edt_keyword.stopProgress();
			break;
		case EventId.POISearchList:
			if (mobj.obj instanceof String) {
				errorNote = (String) mobj.obj;
			} else if (mobj.obj instanceof ResultJson) {
				errorNote = ((ResultJson) mobj.obj).resultNote;
			}
			if (xfinder.model.nowState == XFinder.Model.VehicleRepair) {
				repairFootView.showRefreshButton(errorNote);
			} else {
				vendorFootView.showRefreshButton(errorNote);
			}
			break;
		case 43:
			if (mobj.obj instanceof String) {
				errorNote = (String) mobj.obj;
			} else if (mobj.obj instanceof ResultJson) {
				errorNote = ((ResultJson) mobj.obj).resultNote;
			}
			repairFootView.showRefreshButton(errorNote);
			break;
		default:
			if (mobj.obj instanceof ResultJson) {
				r = (ResultJson) mobj.obj;
				Toast.makeText(xfinder, r.resultNote, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Finds the map point under the centre of the view; with left 0, right 480, top 0 and bottom
	 * 800 the pixel is (240, 400).
	 */
	public GeoPoint getCenterPosition() {
		int cx = (mapView.getLeft() + mapView.getRight()) / 2;
		int cy = (mapView.getTop() + mapView.getBottom()) / 2;
		return mapView.getProjection().fromPixels(cx, cy);
	}

	public void setCenterPosition(GeoPoint point) {
		if (point != null) {
			mapController.animateTo(point);
		}
	}
	/**
	 * Fetches the current position of nowVehicleId with a direct post instead of NetWorkThread and
	 * sends it to mapHandler as message 4. Here the speed slot carries the online-state text,
	 * which becomes part of the mark title.
	 */
	public void updateNowVehicleState(){
		cancelThread();
		String param = PackagePostData.vehiclePosition(nowVehicleId);
		Log.e("tag1", param);
		String[] remoteResult = JsonWork.postResponse("http://saas.example:19080/saasapi/saasapi", param);
		
			// Only a "0" result is parsed; any other result sends no message.
			if (remoteResult[0].equals("0")) {
				JSONObject jroot;
				try {
					jroot = new JSONObject(remoteResult[1]);
					Log.e("tag2", jroot.toString());
					JSONObject data = jroot.getJSONObject("detail").getJSONArray("objList").getJSONObject(0);
					Double lati = data.getDouble("latitude") * 1E6;
					Double lngi = data.getDouble("longitude") * 1E6;
					GeoPoint gp = new GeoPoint(lati.intValue(), lngi.intValue());
					String time = data.getString("posTime");
					int onlineStatus = data.getInt("onlineStatus");
					String speed = Utils.getOnlineState(onlineStatus);
					int direction = 0;
					if(!data.getString("posDirection").equals("")){
						direction = data.getInt("posDirection");
					}
					TrackData tdata = new TrackData(gp, time, speed,direction,onlineStatus);
					Message msg = new Message();
					msg.what = 4;
					msg.obj = tdata;
					mapHandler.sendMessage(msg);
				}catch (Exception e1) {
					System.out.println(e1.toString());
				}
			}
	}
}
