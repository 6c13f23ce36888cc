/*
 * Holds process-wide configuration constants and mutable static state (login details, location,
 * screen size, cached bitmaps, map tasks, open activities) that other classes read and write
 * directly. onCreate stores the instance in myApp, starts the Baidu map manager with the key from
 * resources, and builds the broadcast action names from the package name. MyGeneralListener
 * receives the map SDK's network and permission callbacks and reaches the application context
 * through myApp, so it depends on onCreate having run first. A permission failure clears
 * m_bKeyRight on that shared instance.
 */
package com.ixmerio.xfinder;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.model.TaskObject;
import com.ixmerio.xfinder.model.VehicleInfo;
import com.ixmerio.xfinder.net.tcp.TcpWork;
import com.ixmerio.xfinder.service.LocationService;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Stack;

public class MyApplication extends Application {
	/**
	 * app_url, ump_url, busUrl and push_url each repeat the base_url prefix as a separate literal,
	 * so a host or port change must be made in every one of them.
	 */
	public static final String base_url = "http://service.example:19080/saasapi";
	public static final String app_url = "http://service.example:19080/saasapi/saasapi";
	public static final String ump_url = "http://service.example:19080/saasapi/umpapi";
	public static final String busUrl = "http://service.example:19080/saasapi/busapi";
	public static final String osType = "2";
	public static final String push_url = "http://service.example:19080/saasapi/pushapi";
	public static final String push_apikey = "YOUR_PUSH_API_KEY";
	public static final String pushServerIp = "push.example";
	public static final int pushServerPort = 4028;

	public static final String temobiPlayer_url = "http://media.example:22080/clients/TemobiPlayer_signed.apk";

	public static final String gidbuy_url = "http://service.example:20080/wap/wap/gidGuide.jsp";

	public static final String version = "1.1";
	public static final String deviceType = "3";
	/**
	 * These four are read from android.os.Build once, when the class is initialized, and stay
	 * fixed for the life of the process.
	 */
	public static final String deviceName = android.os.Build.MODEL;
	public static final String sdk = android.os.Build.VERSION.SDK;
	public static final int sdk_int = android.os.Build.VERSION.SDK_INT;
	public static final String osVer = android.os.Build.VERSION.RELEASE;
	
	public static String lineseparator = System.getProperty("line.separator");
	public static String provName,cityId,cityName;//所在省市
	public static String provId = "";
	public static String USER_ID;
	public static final String peccquery_url = "http://media.example:21080/PeccancyProxy/PeccancyIntf";
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static boolean init = false;
	// 最大放大级数
	public static final int Maxzoom = 18;
	public static final int defaultzoom = 14;
	public static final int pageSize = 15;

	// 版本
	public static final int messageVersion = 100;// 消息数据版本
	public static final int loginuserVersion = 100;// 登录界面数据版本
	public static final int cellVersion = 100;
	public static final int cityzoneVersion = 100;
	public static final String smsNum = "";
	public static String mac, imsi, imei, vehicle_picUrl, emailMsg, smsMsg,showStore;
	public static String backHomeExam,moreExamDetail;
	public static int examAmount;
	public static String insuranceLogoPath;
	public static float accuracy = 0f;// 精度
	public static String location = "";
	/**
	 * 是否展示围栏指针
	 */
	public static boolean  showFenceDirection = true;
	public static Resources res = null;

	/**
	 * These collections are static, so their contents last as long as the process and are shared
	 * by every activity that touches them.
	 */
	public static HashMap<String, Bitmap> BitmapInfo = new HashMap<String, Bitmap>();
	public static ArrayList<String> arrayfileUrl = new ArrayList<String>();
	public static HashMap<String, Object> taskMap = new HashMap<String, Object>(); // 地图任务
	public static Stack<TaskObject> taskStack = new Stack<TaskObject>(); // 地图任务栈
	public static final String Action_Down = "action.download";
	public static final int taskMapSize = 8;

	public static int allBack = 0;
	
	static MyApplication myApp;

	public static ArrayAdapter<String> categoryArrayAdapter;
	public static String[] categoryName,categoryId;

	public static final String Config_File = "xfinder.xml";
	public static ArrayList<Activity> activityList = new ArrayList<Activity>();

	/**
	 * 自定义主题
	 */
	public static final int ThemeTranslucent = R.style.ThemeTranslucent;
	public static int nowTheme = -1;// 当前主题

	public static TcpWork tcpWork = null;
	public static String alarmPhoneNum = "";	

	public static int notificationNum = 0;

	public static boolean LoginSuccess;
	public static String Login_Name;
	public static String Login_Password;
	
	/**
	 * Empty until onCreate replaces them with action names derived from the package name.
	 */
	public static String Receiver_Login = "";//登录
	public static String Receiver_PushMsg = "";//推送消息
	public static String Receiver_City = "";//所在城市
	
	/**
	 * Both start as empty objects rather than null, so code can read them before any vehicle has
	 * been operated on.
	 */
	public static VehicleInfo lastOperateOwnerVehicle = new VehicleInfo();//上一次操作的本人名下设备
	public static VehicleInfo lastOperateOtherVehicle = new VehicleInfo();//上一次操作的他人分享的设备
	
	public static LocationService locationService;
	
	public static InputMethodManager imm;
	
	public static LinkedList<PopView> showedPopViews = new LinkedList<PopView>();
	
	@Override
	public void onLowMemory() {
		// Asks for a garbage collection before passing the event on to the framework.
		System.gc();
		super.onLowMemory();
	}

	/**
	 * Created and initialised in onCreate; it is an instance field, not static like most state
	 * here.
	 */
	public BMapManager mBMapMan=null;
	
	@Override
	public void onCreate() {
		// This must be set before init, because the listener passed to init reaches the
		// application context through myApp.
		myApp = this;
		mBMapMan=new BMapManager(this);
		//凭Key初始化BMapManager。百度地图
		mBMapMan.init(getResources().getString(R.string.mapkey), new MyGeneralListener());
		// For example, package "a.b" gives "a.b.login", "a.b.pushmsg" and "a.b.city", so the names
		// are unique to each installed package.
		Receiver_Login = getApplicationInfo().packageName + ".login";
		Receiver_PushMsg = getApplicationInfo().packageName + ".pushmsg";
		Receiver_City = getApplicationInfo().packageName + ".city";
		// The framework's onCreate runs only after the map manager and receiver names are set up.
		super.onCreate();

	}

	/**
	 * Static nested class with no fields of its own; all state it changes lives on the
	 * MyApplication instance in myApp.
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			Log.d("MyGeneralListener", "onGetNetworkState error is "+ iError);
			// A toast is shown for every network state callback, whatever error code arrives.
			Toast.makeText(MyApplication.myApp.getApplicationContext(), 
					"您的网络出错啦！",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.d("MyGeneralListener", "onGetPermissionState error is "+ iError);
			// Only this code shows a toast and clears m_bKeyRight; any other permission code is
			// only logged.
			if (iError == 300) {
				//授权Key错误：
				Toast.makeText(MyApplication.myApp.getApplicationContext(), 
						"请在BMapApiDemoApp.java文件输入正确的授权Key！", Toast.LENGTH_LONG).show();
				MyApplication.myApp.m_bKeyRight = false;
			}
		}
		
	}
	
	/**
	 * Starts true and is cleared only by onGetPermissionState; nothing in this class sets it back.
	 */
	boolean m_bKeyRight = true;
}
