/*
 * Lists the accounts saved in the local login database and lets the user sign in again as one by
 * tapping it, delete one with a long press, or add another through a footer button that opens
 * Login. A tap stores the row in selectedUserInfo and starts a NetWorkThread for the signin event.
 * Its reply comes back through uiHandler to uiSuccess and showResult, which read that same field,
 * so a second tap before the reply replaces the account being signed in. On success the reply's
 * detail values are copied into MyApplication statics, auto-login credentials go to the
 * "xfinder.xml" preferences, a push id sync starts and a login broadcast is sent before the screen
 * closes. dbHelper is opened in onCreate and closed in onBackPressed.
 */
package com.ixmerio.xfinder.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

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

import org.json.JSONObject;

public class Logout extends MyWorkActivity implements View.OnClickListener {
	private NetWorkThread netWorkThread;
	private TextView titleTextView;
	private Button footerBtn, leftDefaultButton, rightDefaultButton;
	private ListView userList;
	private LoginUserDBHelper dbHelper;
	private LoginUserInfo selectedUserInfo;
	private ArrayList<LoginUserInfo> users;

	/**
	 * Wraps the same ArrayList that the activity keeps in users, so removing an entry from users
	 * and calling notifyDataSetChanged is enough to drop its row.
	 */
	class UserListAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		ArrayList<LoginUserInfo> list = null;

		public UserListAdapter(ArrayList<LoginUserInfo> adapterList) {
			list = adapterList;
			mInflater = LayoutInflater.from(Logout.this);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows keep their ItemViews holder as the view tag, so findViewById runs only
		 * when a new row is inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViews itemViews;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.logoutitem, null);
				itemViews = new ItemViews();
				itemViews.tv = (TextView) convertView.findViewById(R.id.username);
				itemViews.vi = convertView.findViewById(R.id.currentuser);
				convertView.setTag(itemViews);
			} else {
				itemViews = (ItemViews) convertView.getTag();
			}

			String user = list.get(position).getUsername();
			itemViews.tv.setText(user);
			// The marker is shown only for the account matching MyApplication.Login_Name ignoring
			// case; INVISIBLE rather than GONE keeps every row the same width.
			if (MyApplication.Login_Name.equalsIgnoreCase(user))
				itemViews.vi.setVisibility(View.VISIBLE);
			else
				itemViews.vi.setVisibility(View.INVISIBLE);

			return convertView;
		}

		class ItemViews {
			TextView tv;
			View vi;
		}
	}

	private UserListAdapter listAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logout);

		titleTextView = (TextView) findViewById(R.id.title_textView);
		titleTextView.setText("帐号管理");
		leftDefaultButton = (Button) findViewById(R.id.button1);
		leftDefaultButton.setText(R.string.goback);
		leftDefaultButton.setOnClickListener(this);

		rightDefaultButton = (Button) findViewById(R.id.button2);
		rightDefaultButton.setVisibility(View.INVISIBLE);

		userList = (ListView) findViewById(R.id.userlist);

		// The footer is built in code, with 45dp converted to pixels by Utils.dip2px, and has its
		// own click listener, so it is not handled by onItemClick.
		footerBtn = new Button(this);
		footerBtn.setHeight(Utils.dip2px(this, 45));
		footerBtn.setText("添加新帐号");
		footerBtn.setBackgroundResource(R.drawable.btn_checklogout);
		footerBtn.setOnClickListener(this);

		dbHelper = new LoginUserDBHelper();
		dbHelper.open(this);
		users = dbHelper.getAllUsers();
		listAdapter = new UserListAdapter(users);
		// The footer is added before setAdapter, because older Android releases do not allow
		// adding one after the adapter is set.
		userList.addFooterView(footerBtn);
		userList.setAdapter(listAdapter);
		userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// There is no header, so position indexes the adapter list directly.
				selectedUserInfo = (LoginUserInfo) listAdapter.getItem(position);
				String uid = selectedUserInfo.getUsername(), pwd = selectedUserInfo.getPassword();

				showProgress(getResourceString(R.string.tip_login));// 显示进度条
				String deviceName = Utils.encodeParam(MyApplication.deviceName);
				String sdkVer = Utils.encodeParam(MyApplication.sdk);
				String postData = PackagePostData.signin(uid, pwd, deviceName, MyApplication.mac, MyApplication.imsi,
						"1.1", sdkVer);// 打包LoginName和login_pass
				// The reply is delivered to uiHandler, which leads to uiSuccess or showResult
				// below.
				netWorkThread = new NetWorkThread(uiHandler, EventId.signin, postData, true, Logout.this);
				netWorkThread.start();
			}
		});

		userList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				selectedUserInfo = (LoginUserInfo) listAdapter.getItem(position);
				showDeleteDialog();
				return true;
			}
		});
	}

	private IAlertDialog deleteDialog;

	/**
	 * The dialog is created once and reused. Its OK listener reads selectedUserInfo at click time,
	 * so it always deletes the row picked by the most recent long press.
	 */
	public void showDeleteDialog() {
		if (deleteDialog == null) {

			deleteDialog = new IAlertDialog(this, "确认删除帐号？", null, getString(R.string.confirm), null, getString(R.string.cancel));
			deleteDialog.setCancelable(true);
			deleteDialog.setOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteDialog.dismiss();
					users.remove(selectedUserInfo);
					dbHelper.deleteUser(selectedUserInfo.getUsername());
					// This check is case-sensitive, unlike the adapter's marker. Deleting the
					// signed-in account opens Login with isBack false, closes this screen and
					// turns autologin off; deleting any other account only refreshes the list.
					if (selectedUserInfo.getUsername().equals(MyApplication.Login_Name)) {
						startLogin(false);
						onBackPressed();
						SharedPreferences settings = getSharedPreferences("xfinder.xml", 0);
						SharedPreferences.Editor e = settings.edit();
						e.putBoolean("autologin", false);
						e.commit();
					} else {
						listAdapter.notifyDataSetChanged();
					}

				}
			});
		}
		deleteDialog.show();
	}

	/**
	 * Closes the database helper before finishing; the left button, the footer and the delete path
	 * all leave through here.
	 */
	@Override
	public void onBackPressed() {
		dbHelper.close();
		finish();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * The field holds whichever thread was started last, signin or push-id sync, so only that one
	 * is cancelled.
	 */
	@Override
	public void cancelThread() {
		if (netWorkThread != null) {
			netWorkThread.cancelWork();
		}
	}

	public void uiError(Object obj) {
		if (obj instanceof String) {

		} else if (obj instanceof ResultJson) {

		}
	}

	/**
	 * Only signin replies are handled here, and only those with result 0 count as success. Each
	 * key is copied only when present, so a missing key leaves the previous MyApplication value. A
	 * JSON error stops copying at that key, but the steps after the catch still run.
	 */
	public void uiSuccess(ResultJson rj) {
		if (rj.eventId == EventId.signin) {
			if (rj.result == 0) {
				try {
					JSONObject json = rj.detail;
					if (json.has("defaultPrivObjId")) {
						MyApplication.lastOperateOwnerVehicle.objId = json.getString("defaultPrivObjId");
					}
					if (json.has("privLpno")) {
						MyApplication.lastOperateOwnerVehicle.lpno = json.getString("privLpno");
					}
					if (json.has("privIdName")) {
						MyApplication.lastOperateOwnerVehicle.idName = json.getString("privIdName");
					}

					if (json.has("defaultShareObjId")) {
						MyApplication.lastOperateOtherVehicle.objId = json.getString("defaultShareObjId");
					}
					if (json.has("shareLpno")) {
						MyApplication.lastOperateOtherVehicle.lpno = json.getString("shareLpno");
					}
					if (json.has("shareIdName")) {
						MyApplication.lastOperateOtherVehicle.idName = json.getString("shareIdName");
					}
					if (json.has("userId")) {
						MyApplication.USER_ID = json.getString("userId");
					}
					if (json.has("cityId")) {
						MyApplication.cityId = json.getString("cityId");
					}
					if (json.has("cityName")) {
						MyApplication.cityName = json.getString("cityName");
					}
					if (json.has("provinceId")) {
						MyApplication.provId = json.getString("provinceId");
					}
					if (json.has("provinceName")) {
						MyApplication.provName = json.getString("provinceName");
					}
					if (json.has("mobile")) {
						MyApplication.alarmPhoneNum = json.getString("mobile");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Stores the chosen account as the auto-login credentials.
				SharedPreferences settings = getSharedPreferences("xfinder.xml", 0);
				SharedPreferences.Editor e = settings.edit();
				e.putBoolean("autologin", true);
				e.putString("autoname", selectedUserInfo.getUsername());
				e.putString("autopwd", selectedUserInfo.getPassword());
				e.commit();

				// Writes the account back to the database, so an entry that has just signed in is
				// kept up to date.
				dbHelper.insertOrUpdateUser(selectedUserInfo);
				MyApplication.LoginSuccess = true;
				// Must run after the userId copy above, because syncPushId sends
				// MyApplication.USER_ID; it also replaces netWorkThread.
				syncPushId();
				Intent intent = new Intent(MyApplication.Receiver_Login);
				// setPackage limits the broadcast, which carries the password, to receivers in
				// this app.
				intent.setPackage(getPackageName());
				intent.putExtra("userId", selectedUserInfo.getUsername());
				intent.putExtra("password", selectedUserInfo.getPassword());
				sendBroadcast(intent);
				finish();
			} else {
				MyApplication.LoginSuccess = false;
			}
		}

	}

	/**
	 * On success the showFenceDirection preference, default true, can only clear the static flag
	 * and never sets it back. A ResultJson failure shows its resultNote, opens Login and closes
	 * this screen; a String failure only shows the message and stays on the list.
	 */
	@Override
	public void showResult(Object result, boolean isSuccess) {
		if (isSuccess) {
			SharedPreferences settings = getSharedPreferences("fence_setting", 0);
			boolean show = settings.getBoolean("showFenceDirection", true);
			if (!show) {
				MyApplication.showFenceDirection = false;
			}
			super.showResult(getResourceString(R.string.tip_login_succes), isSuccess);
		} else {
			if (result instanceof ResultJson) {
				super.showResult(getResourceString(R.string.tip_login_failed) + ((ResultJson) result).resultNote, isSuccess);
				startLogin(false);
				finish();
			} else
				super.showResult(getResourceString(R.string.tip_login_failed) + (String) result, isSuccess);
		}
	}

	/**
	 * Uses the IMEI from Utils.getIMEI as the push id; the reply goes to uiHandler under the
	 * syncPushId event.
	 */
	public void syncPushId() {

		String pushid = Utils.getIMEI(this);
		Log.e("test", "push regiseter-----------:" + pushid);
		String data = PackagePostData.syncPushId(MyApplication.USER_ID, pushid, 0);
		netWorkThread = new NetWorkThread(uiHandler, EventId.syncPushId, data, false, this);
		netWorkThread.start();
	}

	/**
	 * isBack is true when the user adds an account from the footer, and false after the current
	 * account is deleted or a login fails.
	 */
	private void startLogin(boolean isBack) {
		Intent intent = new Intent(this, Login.class);
		intent.putExtra("isLogout", true);
		intent.putExtra("isBack", isBack);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v == footerBtn) {
			startLogin(true);
			onBackPressed();
		} else if (v == leftDefaultButton) {
			onBackPressed();
		}
	}
}
