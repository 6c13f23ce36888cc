/*
 * Activity for resetting a forgotten password by phone or by mail. A radio group picks the mode,
 * swaps the visible field and button label, and records the choice in isMail. The send button runs
 * check and then posts the login name, phone, mail and isMail to a fixed server address on a
 * network thread. uiSuccess dismisses the progress dialog and shows the server's msg text in a
 * dialog whose OK button closes the activity.
 */
package com.ixmerio.xfinder.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.IAlertDialog;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import org.json.JSONException;

public class FindPasswordActivity extends MyWorkActivity implements
		android.view.View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private EditText mEditLoginName, mEditPhone, mEditMail;
	private Button mBtnSendPsw;
	private RadioGroup changStyle;
	private LinearLayout phoneLayout, mailLayout;
	/**
	 * 0 means phone mode and 1 means mail mode. It starts at 0, so phone is assumed until the
	 * radio group reports a change.
	 */
	private int isMail = 0;
	private Toast toast;
	TextView titleTextView;
	Button leftDefaultButton,rightDefaultButton;
	IAlertDialog forgetSucess;
	NetWorkThread netWorkThread;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_psw);
		
		titleTextView = (TextView) findViewById(R.id.title_textView);
		titleTextView.setText("忘记密码");
		leftDefaultButton = (Button) findViewById(R.id.button1);
		leftDefaultButton.setText(R.string.goback);
		leftDefaultButton.setOnClickListener(this);
		rightDefaultButton = (Button) findViewById(R.id.button2);
		rightDefaultButton.setVisibility(View.INVISIBLE);
		
		changStyle = (RadioGroup) findViewById(R.id.rg_changstyle);
		changStyle.setOnCheckedChangeListener(this);
		phoneLayout = (LinearLayout) findViewById(R.id.ll_phone);
		mailLayout = (LinearLayout) findViewById(R.id.ll_mail);
		mEditLoginName = (EditText) findViewById(R.id.et_loginName);
		mEditPhone = (EditText) findViewById(R.id.et_phoneNum);
		mEditMail = (EditText) findViewById(R.id.et_mailaddress);
		mBtnSendPsw = (Button) findViewById(R.id.btn_sendPsw);
		mBtnSendPsw.setOnClickListener(this);
		// A single short toast is reused by check, which changes only its text.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	}

	@Override
	public void onClick(View v) {
		// Views are compared with equals, and clicks from any other view do nothing.
		if (v.equals(mBtnSendPsw)) {

			if (check() == true) {
				// All three values are trimmed before sending, which matches the trimmed values
				// check validated.
				netForgetWord(mEditLoginName.getText().toString().trim(),
						mEditPhone.getText().toString().trim(), mEditMail
								.getText().toString().trim());
			}
		} else if(v.equals(leftDefaultButton)){
			finish();
		}
	}

	/**
	 * 忘记密码，数据提交到服务端
	 */
	public void netForgetWord(String userName, String phoneNum, String mailAddr) {
		// The previous thread's cancelWork is called, if one exists, before a new thread takes its
		// place.
		this.cancelThread();
		showProgress("密码重置中......");
		String param = PackagePostData.userPasswordReset(userName, isMail,
				phoneNum, mailAddr);
		// This constructor takes an explicit server address, and uiHandler is passed as the target
		// for the reply.
		netWorkThread = new NetWorkThread(uiHandler,
				EventId.userPasswordReset, "http://app.service.example:19080/saasapi/umpapi",
				param, true, this);
		netWorkThread.start();
	}

	/**
	 * Returns false and shows a toast for the first missing value: the login name first, then mail
	 * or phone depending on isMail. For example, with isMail at 1 and an empty mail field, the
	 * phone field is never checked. It returns true only when both required values are non-empty.
	 */
	private boolean check() {
		boolean flag = false;
		if (Utils.isStringEmpty(mEditLoginName.getText().toString().trim())) {
			toast.setText("请填写用户名!");
			toast.show();
			return flag;
		}
		if (isMail == 1) {
			if (Utils.isStringEmpty(mEditMail.getText().toString().trim())) {
				toast.setText("请填写绑定的邮箱地址!");
				toast.show();
				return flag;
			}
		} else {
			if (Utils.isStringEmpty(mEditPhone.getText().toString().trim())) {
				toast.setText("请填写绑定的手机号码!");
				toast.show();
				return flag;
			}
		}

		flag = true;
		return flag;
	}

	@Override
	public void uiSuccess(ResultJson r) {
		if(r.eventId==EventId.userPasswordReset){
			progressDialog.dismiss();
			String msg="";
			// The dialog is built once and kept in forgetSucess, so later successes only replace
			// its text.
			if(forgetSucess==null){
				forgetSucess = new IAlertDialog(this, null, msg, "确定", null, null);
				forgetSucess.setOkListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						forgetSucess.dismiss();
						finish();
					}
				});
			}
			try {
				// If detail has no msg string, getString throws and the stack trace is printed. No
				// dialog appears in that case, even though the progress dialog is already
				// dismissed.
				msg= r.detail.getString("msg");
				forgetSucess.setContent(msg);
				forgetSucess.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void uiError(Object obj) {

	}

	@Override
	public void cancelThread() {
		if (netWorkThread != null)
			netWorkThread.cancelWork();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any checked id other than rb_phone is treated as mail. The field being hidden is
		// cleared, so after a switch only the chosen contact field can hold text.
		if (checkedId == R.id.rb_phone) {
			mailLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.VISIBLE);
			mEditMail.setText("");
			mBtnSendPsw.setText(R.string.sendPswToPhone);
			isMail = 0;
		} else {
			phoneLayout.setVisibility(View.GONE);
			mailLayout.setVisibility(View.VISIBLE);
			mEditPhone.setText("");
			mBtnSendPsw.setText(R.string.sendPswToMail);
			isMail = 1;
		}
	}
}
