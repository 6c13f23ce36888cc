/*
 * Collects and validates a new account's details, then submits them as a register request on a
 * background network thread. Province and city are picked through SelectCityName launched for a
 * result: province first with request 1002, then city with 1001. The returned names and codes are
 * kept in fields that the register button reads later. The button checks the inputs in a fixed
 * order and shows the tip for the first failure; only when every check passes does it start
 * NetWorkThread. On success the entered login name is handed back to the caller as the activity
 * result.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.MyEditText;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;
import com.umeng.analytics.MobclickAgent;

public class Register extends MyWorkActivity {
	MyEditText et_mail;
	MyEditText et_userName;
	MyEditText et_nickName;
	MyEditText et_phonenum;
	MyEditText et_password;
	MyEditText et_passwordAgain;
	Button btn_register;
	Button btn_return;

	NetWorkThread netWorkThread;
	Context context;
	/**
	 * cityCode starts as "" while the other three start null; provName stays null until a province
	 * pick returns, and the city picker waits on that.
	 */
	String provName, provCode, cityCode = "", cityName;
	LinearLayout linearSelectPro, linearSelectCity;
	TextView tvCity, tvProv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.ThemeTranslucent);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		context = this;
		// Hints are taken by index 0 to 5 in the order the fields are set up below, so the array
		// needs at least six entries.
		String[] hineTips = getResourceStringArray(R.array.regist_hine_tip);
		tvCity = (TextView) findViewById(R.id.tv_city);
		tvProv = (TextView) findViewById(R.id.tv_prov);
		et_userName = (MyEditText) findViewById(R.id.EditText05);
		et_userName.setLable(getResourceString(R.string.input_username_1));
		et_userName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		et_userName.setHint(hineTips[0]);
		et_userName.requestFocus();

		et_password = (MyEditText) findViewById(R.id.EditText03);
		et_password.setLable(getResourceString(R.string.input_password));
		et_password.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		et_password.setTransformationMethod(new PasswordTransformationMethod());
		et_password.setRawInputType(InputType.TYPE_CLASS_TEXT | 129);
		et_password.setHint(hineTips[1]);

		et_passwordAgain = (MyEditText) findViewById(R.id.EditText04);
		et_passwordAgain.setLable(getResourceString(R.string.input_psw_again));
		et_passwordAgain.setImeOptions(EditorInfo.IME_ACTION_DONE);
		et_passwordAgain
				.setTransformationMethod(new PasswordTransformationMethod());
		et_passwordAgain.setRawInputType(InputType.TYPE_CLASS_TEXT | 129);
		et_passwordAgain.setHint(hineTips[2]);

		et_mail = (MyEditText) findViewById(R.id.EditText01);
		et_mail.setLable(getResourceString(R.string.input_email));
		et_mail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		et_mail.setRawInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		et_mail.setHint(hineTips[3]);

		et_nickName = (MyEditText) findViewById(R.id.EditText02);
		et_nickName.setLable(getResourceString(R.string.input_nickname));
		et_nickName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		et_nickName.setHint(hineTips[4]);

		et_phonenum = (MyEditText) findViewById(R.id.EditTextNum);
		et_phonenum.setLable(getResourceString(R.string.phonenum));
		et_phonenum.setHint(hineTips[5]);
		et_phonenum.setRawInputType(InputType.TYPE_CLASS_PHONE);
		// Eleven matches the exact length the register check demands for the mobile number.
		et_phonenum.setMaxLength(11);

		btn_register = (Button) findViewById(R.id.Button01);
		btn_return = (Button) findViewById(R.id.btn_return);

		linearSelectPro = (LinearLayout) findViewById(R.id.linear_select_prov);
		linearSelectPro.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty title tells SelectCityName to list provinces; onActivityResult matches
				// request 1002 to store the picked province.
				Intent i = new Intent(Register.this, SelectCityName.class);
				i.putExtra("title", "");
				startActivityForResult(i, 1002);
			}

		});

		linearSelectCity = (LinearLayout) findViewById(R.id.linear_select_city);
		linearSelectCity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The city list is fetched per province, so the picker needs provName and provCode
				// from an earlier province pick; until then the toast asks for a province first.
				if(provName == null){
					Toast.makeText(Register.this, "请先选择省份", 0).show();
				}else{
					Intent i = new Intent(Register.this, SelectCityName.class);
					i.putExtra("title", provName);
					i.putExtra("provId", provCode);
					startActivityForResult(i, 1001);
				}
			}
		});

		btn_register.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String userName = et_userName.getText();
				String email = et_mail.getText();
				String nickName = et_nickName.getText();
				String mobile = et_phonenum.getText();
				String password = et_password.getText();
				String passwordAgain = et_passwordAgain.getText();
				String[] errTips = getResourceStringArray(R.array.regist_err_tip);
				// Every field except email is required, including the picked province and city
				// names; if any is empty, errTips[0] is shown.
				if (!Utils.isStringEmpty(userName)
						&& !Utils.isStringEmpty(nickName)
						&& !Utils.isStringEmpty(password)
						&& !Utils.isStringEmpty(passwordAgain)
						&& !Utils.isStringEmpty(provName)
						&& !Utils.isStringEmpty(cityName)
						&& !Utils.isStringEmpty(mobile)) {
					// The checks run in order and only the first failure is shown: for example,
					// userName "abc" (3 chars) stops here with errTips[7] before the password is
					// looked at.
					if (userName.length() < 4) {
						Toast.makeText(Register.this, errTips[7],
								Toast.LENGTH_SHORT).show();
					} else if (password.length() < 6) {
						Toast.makeText(Register.this, errTips[2],
								Toast.LENGTH_SHORT).show();
					} else if (userName.length() <= 20
							&& password.length() <= 20) {
						if (!Utils.checkUser(userName)) {
							Toast.makeText(Register.this,
									R.string.user_rull_error, 0).show();
						} else if (mobile.length() != 11
								|| !Utils.checkPhone(mobile)) {
							// The mobile number must be exactly 11 characters and also pass
							// Utils.checkPhone.
							Toast.makeText(Register.this,
									R.string.mobile_rull_error, 0).show();
						} else if (!email.equals("") && !Utils.checkEmail(email)) {
							// Email is optional: an empty string skips the format check, and only
							// a non-empty address that fails checkEmail lands here.
							Toast.makeText(Register.this, errTips[3],
									Toast.LENGTH_SHORT).show();
						} else if (!password.equals(passwordAgain)) {
							Toast.makeText(Register.this, errTips[5],
									Toast.LENGTH_SHORT).show();
						} else {
							// provCode and cityCode come from the two picks; the thread is given
							// uiHandler to report its outcome back to this activity.
							showProgress(errTips[4]);
							String param = PackagePostData.register(userName,
									email, nickName, mobile, password,
									MyApplication.imei, MyApplication.imsi,
									provCode, cityCode);
							netWorkThread = new NetWorkThread(uiHandler,
									EventId.register, param, true, context);
							netWorkThread.start();
						}
					} else {
						// Reached when both minimums pass but either value exceeds 20 characters,
						// e.g. a 25-char user name with an 8-char password.
						Toast.makeText(Register.this, errTips[6],
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(Register.this, errTips[0],
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		btn_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both branches require RESULT_OK and non-null data, so a cancelled pick keeps the earlier
		// choice; the name is stored even when empty, but the label only changes for a non-empty
		// name.
		if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
			cityName = data.getStringExtra("name");
			cityCode = data.getStringExtra("code");
			if (cityName != null && !cityName.equals("")) {
				tvCity.setText(cityName);
			}
		} else if (requestCode == 1002 && resultCode == RESULT_OK
				&& data != null) {
			Log.e("tag", "---");
			// A province pick only replaces provName and provCode; the city fields are left as
			// they were.
			provName = data.getStringExtra("name");
			provCode = data.getStringExtra("code");

			if (provName != null && !provName.equals("")) {
				tvProv.setText(provName);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	public void cancelThread() {

	}

	/**
	 * A String error is shown as it is and a ResultJson shows its resultNote; any other object
	 * shows nothing.
	 */
	public void uiError(Object obj) {
		if (obj instanceof String) {
			Toast.makeText(this, (String) obj, Toast.LENGTH_SHORT).show();
		} else if (obj instanceof ResultJson) {
			ResultJson r = (ResultJson) obj;
			Toast.makeText(this, r.resultNote, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Empties the form, returns the login name with RESULT_OK and closes the screen.
	 */
	public void uiSuccess(ResultJson r) {
		Toast.makeText(this, this.getResourceString(R.string.registersucess),
				Toast.LENGTH_SHORT).show();
		et_mail.setText("");
		et_nickName.setText("");
		et_phonenum.setText("");
		et_password.setText("");
		et_passwordAgain.setText("");

		Intent intent = new Intent();
		// The user name is read into the result before its field is cleared below; swapping these
		// steps would return an empty loginName.
		intent.putExtra("loginName", et_userName.getText());
		setResult(RESULT_OK, intent);

		et_userName.setText("");
		finish();
	}
}
