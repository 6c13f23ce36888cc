/*
 * Login screen: checks the typed user name and password, sends a sign-in request on a network
 * thread and handles the reply in uiSuccess and showResult. On success it copies profile fields
 * from the reply into static state in MyApplication, saves the credentials to preferences and a
 * local user table, sends a broadcast within the app and finishes. The screen also links to
 * registration, whose result fills in the user name, and to password recovery. Back either exits
 * the app or opens Logout, depending on the launching intent, and five quick taps in the
 * bottom-right corner open a dialog with server details.
 */
package com.ixmerio.xfinder.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.IAlertDialog;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.db.LoginUserDBHelper;
import com.ixmerio.xfinder.db.LoginUserInfo;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录主界面
 */
public class Login extends MyWorkActivity {
	private static final String TAG = "Login";
	// 主窗口
	Context context;
	// 用户名
	EditText userName;
	// 密码
	EditText password;
	ArrayList<LoginInfo> mNameList;
	ArrayList<String> mUserNameList;

	/**
	 * Together with lastDebugTouchTime, counts quick taps in the corner area below; the count
	 * restarts after a pause longer than one second.
	 */
	int debugTouchCount = 0;
	long lastDebugTouchTime = 0;

	/**
	 * The bottom-right 150 by 150 pixel square of the screen, from the screen size stored when
	 * this field is set.
	 */
	Rect debugTouchRect = new Rect(MyApplication.SCREEN_WIDTH - 150,
			MyApplication.SCREEN_HEIGHT - 150, MyApplication.SCREEN_WIDTH,
			MyApplication.SCREEN_HEIGHT);

	NetWorkThread netWorkThread;

	IAlertDialog forgetwordDialog;
	IAlertDialog forgetSucess;
	private IAlertDialog serviceAddDialog;

	// 忘记密码
	TextView forgettext;

	private Toast toast;
	
	private boolean isBack;
	private PendingIntent mAlarmSender;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		Log.e(TAG, "onCreate");
		context = this;
		userName = (EditText) findViewById(R.id.edittext_username);
		Button login = (Button) findViewById(R.id.btn_login);
		TextView reg = (TextView) findViewById(R.id.btn_register);
		password = (EditText) findViewById(R.id.edittext_password);
		// 输入提示
		toast = Toast.makeText(this,getResourceString(R.string.tip_input_usrpsw), Toast.LENGTH_SHORT);



		Intent intent = getIntent();
		// isLogout leaves both fields empty; otherwise the saved user name is filled in, or demo
		// values when nothing has been saved.
		boolean isLogout = intent.getBooleanExtra("isLogout", false);
		isBack = intent.getBooleanExtra("isBack", false);
		SharedPreferences settings = getSharedPreferences("xfinder.xml",0);

		// 获取登陆信息
		boolean bIsAuto = settings.getBoolean("autologin", false);
		String username = settings.getString("autoname", null);
		if (isLogout) {

		} else {
			if (!bIsAuto && username == null) {
				userName.setText("DEMO");
				password.setText("000000");
			} else {
				userName.setText(settings.getString("autoname", ""));
			}
		}

		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input is trimmed, so spaces alone count as empty and only show the prompt toast.
				String uid = userName.getText().toString().trim();
				String pwd = password.getText().toString().trim();

				if (Utils.isStringEmpty(uid) || Utils.isStringEmpty(pwd)) {
					toast.show();
				} else {
					showProgress(getResourceString(R.string.tip_login));
					// Device name and SDK string are encoded before going into the sign-in
					// parameters.
					String ua = Utils.encodeParam(MyApplication.deviceName);
					String sdk = Utils.encodeParam(MyApplication.sdk);
					String param = PackagePostData.signin(uid, pwd,ua, MyApplication.mac, MyApplication.imsi,"1.1", sdk);
					netWorkThread = new NetWorkThread(uiHandler, EventId.signin, param, true, context);
					netWorkThread.start();
				}
			}
		});
		reg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		reg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Login.this, Register.class);
				startActivityForResult(i, 1);
			}
		});

		forgettext = (TextView) findViewById(R.id.forgetword);
		forgettext.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		forgettext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showForgetWordDialog();
			}
		});
	}
	
	// 测试用：连续点击右下角显示服务器地址
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP) {
			if (debugTouchRect.contains((int) ev.getX(), (int) ev.getY())) {

				// Taps at 0, 400, 800, 1200 and 1600 ms reach a count of 5 and open the dialog; a
				// gap of 1200 ms would restart the count at 1.
				if (System.currentTimeMillis() - lastDebugTouchTime > 1000) {
					debugTouchCount = 0;
				}

				lastDebugTouchTime = System.currentTimeMillis();

				debugTouchCount++;

				if (debugTouchCount >= 5) {
					showServiceAddress(debugTouchCount);
					debugTouchCount = 0;
					// The fifth tap is consumed, so views below never get it.
					return true;
				}
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	public void showServiceAddress(int count) {
		// The dialog is built on first use and reused afterwards.
		if (serviceAddDialog == null) {
			serviceAddDialog = new IAlertDialog(context,"服务器地址","app_url: http://api.example:19080/saasapi/saasapi\n\nump_url: http://api.example:19080/saasapi/umpapi\n\nversion: 1.1",null,null,"确定");
			serviceAddDialog.setContentGravity(Gravity.LEFT);
		}

		serviceAddDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the register screen, and -1 is RESULT_OK; the new account's login
		// name is filled in.
		if (requestCode == 1 && resultCode == -1 && data != null) {
			String loginName = data.getStringExtra("loginName");
			userName.setText(loginName);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// isBack comes from the launching intent; without it, back exits the app, with it Logout
		// is opened and this screen closed.
		if(!isBack){
			exit(true);
		}
		else{
		    Intent intent=new Intent(this,Logout.class);
		    startActivity(intent);
		    finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		//结束页面计时
		MobclickAgent.onPause(this);
	}

	@Override
	public void cancelThread() {
		if (netWorkThread != null) {
			netWorkThread.cancelWork();
		}
	}

	@Override
	public void uiError(Object obj) {
		if(obj instanceof String){
		} else if(obj instanceof ResultJson){
		}
	}

	@Override
	public void uiSuccess(ResultJson r) {
		

		if (r.eventId == EventId.signin) {
			// Only a zero result counts as signed in; any other value just clears LoginSuccess.
			if (r.result == 0) {

				try {
					JSONObject detail = r.detail;
					int userType = detail.getInt("userType");
					// Only userType 1 is accepted; any other type shows an error toast and returns
					// before anything is saved.
					if (userType != 1) {
						Toast.makeText(this, "用户名或密码错误！",Toast.LENGTH_SHORT).show();
						return;
					} else {					
						// Each field is copied only if present, so a missing key keeps whatever
						// value the static field already held.
						if(detail.has("defaultPrivObjId"))
							MyApplication.lastOperateOwnerVehicle.objId  = detail.getString("defaultPrivObjId");
						if(detail.has("privLpno"))
							MyApplication.lastOperateOwnerVehicle.lpno = detail.getString("privLpno");
						if(detail.has("privIdName"))
							MyApplication.lastOperateOwnerVehicle.idName = detail.getString("privIdName");
						
						if(detail.has("defaultShareObjId"))
							MyApplication.lastOperateOtherVehicle.objId = detail.getString("defaultShareObjId");
						if(detail.has("shareLpno"))
							MyApplication.lastOperateOtherVehicle.lpno = detail.getString("shareLpno");
						if(detail.has("shareIdName"))
							MyApplication.lastOperateOtherVehicle.idName = detail.getString("shareIdName");
						
						if(detail.has("userId"))
							MyApplication.USER_ID = detail.getString("userId");
						
						if(detail.has("cityId"))
							MyApplication.cityId = detail.getString("cityId");
						if(detail.has("cityName"))
							MyApplication.cityName = detail.getString("cityName");
						if(detail.has("provinceId"))
							MyApplication.provId = detail.getString("provinceId");
						if(detail.has("provinceName"))
							MyApplication.provName = detail.getString("provinceName");
						
						if(detail.has("mobile"))
							MyApplication.alarmPhoneNum = detail.getString("mobile");
					}
				} catch (Exception e) {
					// A JSON error is only logged, and the credentials are saved anyway.
					e.printStackTrace();
				}

				SharedPreferences settings = getSharedPreferences("xfinder.xml", 0);
				SharedPreferences.Editor editor = settings.edit();
				// Name and password are saved in preferences and in the local user table, with the
				// table entry updated if the user already exists.
				editor.putBoolean("autologin", true);
				// 保存用户名
				editor.putString("autoname", userName.getText().toString().trim());
				editor.putString("autopwd", password.getText().toString().trim());
				editor.commit();

				LoginUserInfo userinfo = new LoginUserInfo(userName.getText().toString().trim(),password.getText().toString().trim());
				LoginUserDBHelper dbHelper = new LoginUserDBHelper();
				dbHelper.open(this);
				dbHelper.insertOrUpdateUser(userinfo);
				dbHelper.close();

				MyApplication.LoginSuccess = true;
				Intent intent = new Intent(MyApplication.Receiver_Login);
				intent.putExtra("userId", userName.getText().toString().trim());
				intent.putExtra("password", password.getText().toString().trim());
				// setPackage limits the login broadcast to receivers in this app; it carries the
				// trimmed name and password.
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
				finish();
			} else {
				MyApplication.LoginSuccess = false;
			}
		} else if (r.eventId == EventId.userPasswordReset) {
			// The reset reply is shown only while the forgot-password dialog is open; the result
			// dialog is built once and shows the server's msg text.
			if (forgetwordDialog.isShowing()) {
				forgetwordDialog.dismiss();
				String msg = "";
				if (forgetSucess == null) {
					forgetSucess = new IAlertDialog(context, null, msg, null,null, "确定");
				}
				try {
					JSONObject detail = r.detail;
					msg = detail.getString("msg");
					forgetSucess.setContent(msg);
					forgetSucess.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void showResult(Object o, boolean success) {
		if(success){
			// The fence setting defaults to true, and it can only turn the global
			// showFenceDirection flag off here, not on.
			SharedPreferences fenceSharedPreferences = getSharedPreferences("fence_setting", 0);
			boolean showFence = fenceSharedPreferences.getBoolean("showFenceDirection", true);
			if(!showFence)
				MyApplication.showFenceDirection = false;
			super.showResult(getResourceString(R.string.tip_login_succes), success);
		} else {
			// A server failure appends its note and clears the password field; any other failure
			// object is treated as a String message.
			if (o instanceof ResultJson) {
				super.showResult(getResourceString(R.string.tip_login_failed) + ((ResultJson) o).resultNote,success);
				password.setText(null);
			} else {
				super.showResult(getResourceString(R.string.tip_login_failed) + (String) o, success);
			}
		}
	}
	
	private void showForgetWordDialog() {
		Intent intent =new Intent(this,FindPasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * Pairs a saved user name with its password, as held in mNameList.
	 */
	public class LoginInfo {
		String name;
		String password;
		
		public LoginInfo(String name,String password){
			this.name=name;
			this.password=password;
		}
	}
}
