/*
 * Runs the app's startup screen: it collects device identifiers and screen size, sends an init
 * request on a NetWorkThread, and receives results through the uiSuccess and uiError callbacks
 * that it overrides from MyWorkActivity. A successful init result is handled twice. On the first
 * delivery, isShowDialog is set and the result is re-posted through workThread and handler. On the
 * second, the category list and configuration are copied into MyApplication statics and LoginPro
 * runs. LoginPro either opens the Login screen or sends a signin request, whose success stores the
 * user data, broadcasts the login and starts the push-id sync. A result code of 511 instead leads
 * to the update dialogs and showDownload, and a push-id success schedules MessageService every two
 * minutes.
 */
package com.ixmerio.xfinder.ui;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.IAlertDialog;
import com.ixmerio.app.view.MyDialog;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.DownloadThread;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.ixmerio.xfinder.service.MessageService;
import com.tordalia.woxingtong.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The isShowDialog, isForceUpdate and updateDialog fields are shared state between the update
 * dialogs, the download dialog and uiSuccess, which is entered repeatedly through handler.
 */
public class Splash extends MyWorkActivity {
	
	/**
	 * Holds the latest init or signin request, so that cancelThread can stop it; the push-id
	 * request started in syncPushId is not stored here.
	 */
	private NetWorkThread netWorkThread;
	/**
	 * Body text for dialog 1; uiError or the JSON failure path in uiSuccess sets it just before
	 * calling showDialog(1).
	 */
	private String msg = "";

	/**
	 * Filled from preferences in LoginPro and read again after signin for the login broadcast and
	 * the push-id preference key.
	 */
	private String uiName;
	private String uiPwd;

	/**
	 * While false, an init result is not processed but re-posted after a short delay; the first
	 * delivery, the skip button and the download cancel button set it to true.
	 */
	boolean isShowDialog = false;

	IAlertDialog updateDialog;
	/**
	 * Set when the server marks the update as mandatory; showDownload reads it to turn the cancel
	 * button into an exit button.
	 */
	boolean isForceUpdate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android only accepts window features before content is set, so this call has to come
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		System.currentTimeMillis();

		init();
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
	
	
	/**
	 * Reads the MAC address of the current Wi-Fi connection; init stores it in MyApplication.mac
	 * and sends it with the init request.
	 */
	public String getLocalMacAddress() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }


	/**
	 * Device data is stored in MyApplication before the request starts, because LoginPro later
	 * reuses MyApplication.imei and imsi for signin.
	 */
	public void init() {
		String ua = Utils.encodeParam(MyApplication.deviceName);
		String sdk = Utils.encodeParam(MyApplication.sdk);;

		String imei = Utils.getIMEI(Splash.this);
		String imsi = Utils.getIMSI(Splash.this);

		MyApplication.SCREEN_WIDTH = this.getWindowManager()
				.getDefaultDisplay().getWidth();
		MyApplication.SCREEN_HEIGHT = this.getWindowManager().getDefaultDisplay()
				.getHeight();
 
		MyApplication.imei = imei;
		MyApplication.imsi = imsi;
		MyApplication.mac = getLocalMacAddress();

		String param = PackagePostData.init(ua, sdk, MyApplication.mac, imsi, "1.1");
		// The reply arrives through uiHandler from the base class and ends in uiSuccess or uiError
		// with eventId init.
		netWorkThread = new NetWorkThread(uiHandler, EventId.init, param, true, this);
		netWorkThread.start();
	}

	/**
	 * Only opens Login; each caller finishes the splash itself afterwards.
	 */
	public void startLogin() {
		Intent i = new Intent(this, Login.class);
		startActivity(i);
	}

	/**
	 * Without the saved autologin flag (default false), the user goes to the manual Login screen;
	 * otherwise the stored name and password are sent as a signin request.
	 */
	private void LoginPro() {
		SharedPreferences settings = this.getSharedPreferences("xfinder.xml",
				Context.MODE_PRIVATE);

		boolean bIsAuto = settings.getBoolean("autologin", false);
		
		if (bIsAuto == false) {
			startLogin();
			finish();
		} else {
			uiName = settings.getString("autoname", "");
			uiPwd = settings.getString("autopwd", "");

			String ua = Utils.encodeParam(MyApplication.deviceName);
			String sdk = Utils.encodeParam(MyApplication.sdk);;

			String param = PackagePostData.signin(uiName, uiPwd, ua, MyApplication.imei, MyApplication.imsi, "1.1", sdk);

			showProgress(getResourceString(R.string.tip_login));
			netWorkThread = new NetWorkThread(uiHandler, EventId.signin, param, true, this);
			netWorkThread.start();
		}
	}

	/**
	 * Left empty so that the back key cannot close the splash while requests or dialogs are
	 * pending.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void finish() {

		// The pending request is cancelled first, so that its result is not delivered to an
		// activity that is closing.
		cancelThread();
		super.finish();
	}

	/**
	 * Reads update.filePath and update.fileSize from the result, opens a non-cancelable progress
	 * dialog and starts a DownloadThread that reports back through a local Handler. A missing key
	 * or any other exception is only printed, and then no dialog appears.
	 */
	private void showDownload(ResultJson r) {
		try {
			JSONObject updateJson = r.detail.getJSONObject("update");

			String filePath = updateJson.getString("filePath");
			long fileSize = updateJson.getLong("fileSize");

			final MyDialog dialog = new MyDialog(this,
					R.style.ThemeTranslucentDialog, 0);

			dialog.setContentView(R.layout.dialog_download);
			Window w = dialog.getWindow();
			w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 阴影
			WindowManager.LayoutParams wl = w.getAttributes();
			wl.gravity = Gravity.CENTER;
			w.setAttributes(wl);

			w.setWindowAnimations(R.style.AlertDialogAnimationZoom);

			TextView title = (TextView) dialog.findViewById(R.id.Title);
			title.setText(getResourceString(R.string.download_apk));

			TextView msg = (TextView) dialog
					.findViewById(R.id.downloadTextView);

			final ProgressBar pb = (ProgressBar) dialog
					.findViewById(R.id.downloadProgressBar);

			final Button bt_download = ((Button) dialog
					.findViewById(R.id.downloadButton));
			
			// Install stays disabled until the download thread reports completion with message
			// code 1.
			bt_download.setEnabled(false);
			bt_download.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utils.updateXFinder(Splash.this, "/sdcard/XFinder/update.apk");
				}
			});

			Button bt_cancel = ((Button) dialog.findViewById(R.id.cancelButton));
			// The optional update offers "cancel"; the forced update offers only "exit".
			if (isForceUpdate==false) {
				bt_cancel.setText("取消");
			}else {
				bt_cancel.setText("退出");
			}

			// Captured into a final local so that the anonymous listener below can hand the same
			// result on.
			final ResultJson tempR = r;
			bt_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Skipping an optional update goes on with startup: with isShowDialog already
					// true, the re-posted init result gets fully processed in uiSuccess. A forced
					// update leaves the app instead.
					if (isForceUpdate == false) {
						isShowDialog = true;
						dialog.dismiss();
						Message msg = new Message();
						msg.obj = tempR;
						msg.what = 100;
						workThread workThreadThread = new workThread(msg);
						workThreadThread.start();
					}else {
						dialog.dismiss();
						exit(false);
					}

				}

			});

			// showDownload runs from a dialog click on the main thread, so this Handler is bound
			// there and may touch the views. Message code 0 carries an Integer percent, 1 marks
			// completion and 2 carries status text.
			Handler handler = new Handler() {

				@Override
				public void handleMessage(Message message) {
					if (message.what == 0) {
						// For example, obj 42 shows the completed label followed by "42%" and
						// moves the bar to 42.
						int percent = (Integer) message.obj;
						msg.setText(getResourceString(R.string.completed)
								+ percent + "%");
						pb.setProgress(percent);

					} else if (message.what == 1) {
						msg.setText(getResourceString(R.string.download_suc_update));
						
						bt_download.setEnabled(true);
					} else if (message.what == 2) {
						msg.setText(message.obj + "");
					}
				}

			};
			DownloadThread thread = new DownloadThread(handler,
					filePath, "update.apk", fileSize, this);
			thread.start();

			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void cancelThread() {
		if (netWorkThread != null)
			netWorkThread.cancelWork();
	}

	/**
	 * Only id 1 is built here: a non-cancelable init-failure dialog whose OK button exits. The
	 * managed-dialog mechanism calls this only on the first showDialog(1), so the text in msg at
	 * that moment is what the dialog keeps.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Log.e("onCreateDialog", "onCreateDialog");
		switch (id) {
		case 1:
			final IAlertDialog md = new IAlertDialog(this, getResourceString(R.string.init_failed), msg
					+ getResourceString(R.string.plz_exit), getResourceString(R.string.btn_ok), null, null);
			dialog = md;
			md.setCancelable(false);
			md.setOkListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					md.dismiss();
					exit(false);
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;

	}

	/**
	 * A ResultJson with code 511 leads to the update prompt, a failed signin goes back to Login,
	 * and every other error, including a plain String, ends in dialog 1.
	 */
	@Override
	public void uiError(Object obj) {
		if (obj instanceof ResultJson) {
			final ResultJson r = (ResultJson) obj;
			if (r.result == 511) {
				try {
					JSONObject update = (JSONObject) r.detail.getJSONObject("update");
					int isForce = update.getInt("isForce");// 0.选择升级 1.强制升级
					if (isForce == 0) {// 非强制更新展示界面
						// The dialog is built only once; a later 511 shows the same dialog again,
						// and its listeners still hold the first result r.
						if (updateDialog == null) {
							updateDialog = new IAlertDialog(this, getResourceString(R.string.update_tip),
									getResourceString(R.string.find_new_version), getResourceString(R.string.btn_ok), getResourceString(R.string.skip), null);
							updateDialog.setCancelable(false);
							updateDialog.setOkListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									showDownload(r);
									updateDialog.dismiss();
								}
							});
							updateDialog.setCustomListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									// The skip button resumes startup in the same way as the
									// download dialog's cancel button.
									Message msg = new Message();
									msg.obj = r;
									msg.what = 100;
									isShowDialog = true;
									updateDialog.dismiss();
									workThread workThread1 = new workThread(msg);
									workThread1.start();
								}
							});
						}
					} else if (isForce == 1) {// 强制更新弹出一个不可取消的对话框
						// Set before the dialog is shown, because showDownload reads it when it
						// builds the cancel button.
						isForceUpdate  = true;
						if (updateDialog == null) {
							updateDialog = new IAlertDialog(this,
									getResourceString(R.string.update_tip), "检测到当前版本必须升级，请点击”确定“升级!",
									getResourceString(R.string.btn_ok), null, null);
							updateDialog.setCancelable(false);
							updateDialog.setOkListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									updateDialog.dismiss();
									showDownload(r);
								}
							});
						}
					}
					updateDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// For non-update errors, the server's resultNote becomes the text of the toast or
				// dialog.
				msg = r.resultNote;
				if (r.eventId == EventId.signin) {
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
					startLogin();
					finish();
				} else {
					try {
						showDialog(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// Any non-ResultJson error is treated as a String message.
			msg = (String) obj;
			try {
				showDialog(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Waits 100 ms, ignoring interruption, and then passes its message to the handler field, so
	 * that uiSuccess runs on the main thread after the current dialog has closed.
	 */
	class workThread extends Thread {
		Message msg = null;

		public workThread(Message msg) {
			this.msg = msg;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(100);
			} catch (Exception ex) {

			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created during field initialisation on the activity's thread; code 100 hands the ResultJson
	 * back to uiSuccess.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				ResultJson r = (ResultJson) msg.obj;
				uiSuccess(r);
			}
		}
	};

	@Override
	public void uiSuccess(ResultJson r) {
		try {
			if (r.eventId == EventId.init) {
				// The first arrival of the init result falls to the else branch and sets the flag,
				// so only the re-posted copy runs this block.
				if (isShowDialog) {
					JSONArray content_list = r.detail
							.getJSONArray("classList");

					// Both MyApplication arrays are sized from classList; an empty list yields
					// empty arrays and an empty adapter.
					int count = content_list.length();

					MyApplication.categoryId = new String[count];
					MyApplication.categoryName = new String[count];
					MyApplication.init = true;
					for (int i = 0; i < count; i++) {
						JSONObject temp = content_list.getJSONObject(i);

						MyApplication.categoryId[i] = temp
								.getString("classId");
						MyApplication.categoryName[i] = temp
								.getString("className");
					}

					JSONObject config = r.detail
							.getJSONObject("sysConfig");

					// Plain concatenation with no separator added, so a Domain "a/" and a
					// VecIconPath "b" give "a/b".
					MyApplication.vehicle_picUrl = config
							.getString("Domain")
							+ config.getString("VecIconPath");
					MyApplication.categoryArrayAdapter = new ArrayAdapter<String>(
							this,
							R.layout.simple_list_item_multiple_choice,
							MyApplication.categoryName);

					MyApplication.insuranceLogoPath = config
							.getString("Domain")
							+ config.getString("InsuranceLogoPath");

					if (config.has("showStore")) {
						MyApplication.showStore = config
								.getString("showStore");
					}
					
					// Unlike the optional config keys, emailMsg and smsMsg are required; if either
					// is missing, getString throws and the outer catch shows the invalid-data
					// dialog.
					MyApplication.emailMsg = (String) r.detail.getString("emailMsg");
					MyApplication.smsMsg = (String) r.detail.getString("smsMsg");
					
					if (config.has("backHomeExam")) {
						MyApplication.backHomeExam = config.getString("backHomeExam");
					}
					
					// A non-numeric value such as "abc" sets 1; if the key is absent, the earlier
					// value is kept.
					if (config.has("examAmount")) {
						String string = config.getString("examAmount");
						try {
							MyApplication.examAmount = Integer.parseInt(string);
						} catch (Exception e) {
							MyApplication.examAmount = 1;
							e.printStackTrace();
						}
					}
					if (config.has("moreExamDetail")) {
						MyApplication.moreExamDetail = config.getString("moreExamDetail");
					}

					// 通知延迟初始化
					Intent intent = new Intent(
							"com.android.broadcasttest.delayInit");
					sendBroadcast(intent);

					// Login starts only after every init field has been stored, because later
					// screens read these statics.
					LoginPro();
				} else {
					isShowDialog = true;
					Message msg = new Message();
					msg.obj = r;
					msg.what = 100;
					workThread workThreadThread = new workThread(msg);
					workThreadThread.start();
				}
			} else if (r.eventId == EventId.signin) {
				try {
					JSONObject detail = r.detail;
					int type = detail.getInt("userType");
					
					// Any userType other than 1 counts as a failed login; -1 is the value of
					// RESULT_OK.
					if (type != 1) {
						Toast.makeText(this, "用户名或密码错误！", Toast.LENGTH_SHORT)
								.show();
						setResult(-1, null);
						finish();
						return;
					}
					
					// Each field is copied only when present, so absent keys leave the values from
					// an earlier login in place.
					if (detail.has("defaultPrivObjId")) {
						MyApplication.lastOperateOwnerVehicle.objId = detail.getString("defaultPrivObjId");
					}
					if (detail.has("privLpno")) {
						MyApplication.lastOperateOwnerVehicle.lpno = detail.getString("privLpno");
					}
					if (detail.has("privIdName")) {
						MyApplication.lastOperateOwnerVehicle.idName = detail.getString("privIdName");
					}
					
					if (detail.has("defaultShareObjId")) {
						MyApplication.lastOperateOtherVehicle.objId = detail.getString("defaultShareObjId");
					}
					if (detail.has("shareLpno")) {
						MyApplication.lastOperateOtherVehicle.lpno = detail.getString("shareLpno");
					}
					if (detail.has("shareIdName")) {
						MyApplication.lastOperateOtherVehicle.idName = detail.getString("shareIdName");
					}

					if (detail.has("userId")) {
						MyApplication.USER_ID = detail.getString("userId");
					}

					if (detail.has("cityId")) {
						MyApplication.cityId = detail.getString("cityId");
					}
					
					if (detail.has("cityName")) {
						MyApplication.cityName = detail.getString("cityName");
					}
					
					if (detail.has("provinceId")) {
						MyApplication.provId = detail.getString("provinceId");
					}
					
					if (detail.has("provinceName")) {
						MyApplication.provName = detail.getString("provinceName");
					}

					if (detail.has("mobile")) {
						MyApplication.alarmPhoneNum = detail.getString("mobile");
					}


				} catch (Exception e) {
					e.printStackTrace();
				}
								
				// This point is reached even when reading detail threw, because the inner catch
				// only prints; only the userType check returns early.
				Intent intent = new Intent(
						MyApplication.Receiver_Login);
				intent.putExtra("userId", uiName);
				intent.putExtra("password", uiPwd);
				// setPackage limits the broadcast, which carries the credentials, to receivers in
				// this app.
				intent.setPackage(getPackageName());
				sendBroadcast(intent);

				// 提交PushID
				syncPushId(uiName);

				// finish cancels only netWorkThread, so the push-id request keeps running and its
				// reply still comes back to uiSuccess as syncPushId.
				finish();
			} else if(r.eventId == EventId.syncPushId ){
				// The counter is stored under the version and user name, for example "1.1_abc" for
				// user abc.
				SharedPreferences settings = getSharedPreferences("xfinder.xml", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("1.1"+"_"+uiName, 0);
				editor.commit();
				// 开启消息服务去获取列表
				mAlarmSender = PendingIntent.getService(Splash.this, 0, new Intent(Splash.this, MessageService.class), PendingIntent.FLAG_UPDATE_CURRENT);//启动服务
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each
				// push-id success replaces the earlier alarm rather than adding a second one.
				AlarmManager am=(AlarmManager)getSystemService(Context.ALARM_SERVICE);

		        // 立即开始，每2分钟执行一次服务
		        long firstime= SystemClock.elapsedRealtime();
		        // 2 * 60 * 1000 is 120000 ms; ELAPSED_REALTIME_WAKEUP wakes the device, counting
		        // from boot time rather than wall-clock time.
		        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,firstime, 2 * 60 * 1000 , mAlarmSender);
			}
		} catch (Exception e) {
			// Any exception in the branches above is reported as invalid JSON data in dialog 1,
			// whose OK button exits the app.
			e.printStackTrace();
			msg = getResourceString(R.string.errjsondata);
			try {
				showDialog(1);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	private PendingIntent mAlarmSender;

	/**
	 * The IMEI is used as the push id and sent together with MyApplication.USER_ID, which a
	 * successful signin may have set.
	 */
	public void syncPushId(String uiName) {
		
		String pushId = Utils.getIMEI(this);
		
		String param = PackagePostData.syncPushId(MyApplication.USER_ID,pushId,0);
		NetWorkThread pushIdThread = new NetWorkThread(uiHandler, EventId.syncPushId, param, false, this);
		pushIdThread.start();
	}
	
	/**
	 * Installs the file named in the intent only when the boolean extra "result" is true; a
	 * missing extra counts as false and nothing happens.
	 */
	public class DownloadServiceReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean downloadOk = intent.getBooleanExtra("result", false);
			if (downloadOk) {
				String fileName = intent.getStringExtra("fileName");
				Utils.updateXFinder(context, fileName);
			}
		}
		
	}
}
