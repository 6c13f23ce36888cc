/*
 * Shows a pop-up user settings panel with three separate forms: change password, change mobile
 * number, and change resident province and city. Each form checks its fields locally and shows the
 * first failing rule in a Toast. Only then does it show progress and start a NetWorkThread with a
 * PackagePostData payload and its own EventId. uiSuccess switches on that EventId to copy the
 * result into MyApplication globals; a password change is also written to shared preferences and
 * the login user database. Province and city picks come in through setCityInfo and stay local
 * until the city request succeeds.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.MyEditText;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.db.LoginUserDBHelper;
import com.ixmerio.xfinder.db.LoginUserInfo;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

public class ModifyUserInfo extends PopView{
	/**
	 * One Toast is reused for every validation message, so a new message replaces the text instead
	 * of stacking up toasts.
	 */
	Toast mToast;
	Button btnLeft,btnRight;
	TextView up_mSetUsername;
	MyEditText up_mSetOldpw,up_mSetNewpw,up_mSetNewpwAgain;
	Button up_mModifypw;
	MyEditText mSetMobleNo;
	Button mChangeMoble;
	RelativeLayout rePro,reCity;
	/**
	 * Working copy of the province and city selection. It starts from MyApplication, changes
	 * through setCityInfo, and is copied back to MyApplication only when a modifyCityInfo response
	 * succeeds.
	 */
	String cityName,cityId,proId,proName;
	TextView tvPro,tvCity;
	Button btnModifyCity;
	/**
	 * Reloads the province and city from MyApplication each time the panel opens, so a pick that
	 * was never submitted is dropped. A label shows its placeholder prompt when its value is null
	 * or empty.
	 */
	@Override
	public void show() {
		getContext().getSharedPreferences("xfinder.xml",Context.MODE_PRIVATE);
		up_mSetUsername.setText(MyApplication.Login_Name);
		//City data
		cityName = MyApplication.cityName;cityId = MyApplication.cityId;proId=MyApplication.provId;proName=MyApplication.provName;
		tvPro = (TextView)findViewById(R.id.tvProv);
		if(proName!=null&&!proName.equals("")){
			tvPro.setText(proName);
		}else{
			tvPro.setText("选择常驻省份");
		}
		tvCity = (TextView)findViewById(R.id.tvCity);
		if(cityName!=null&&!cityName.equals("")){
			tvCity.setText(cityName);
		}else{
			tvCity.setText("选择常驻城市");
		}
		//City data
		super.show();
	}
	/**
	 * An empty title marks a province pick, matching the empty title the province row sends; any
	 * other title marks a city pick. For example, setCityInfo(id, name, "", true) stores the
	 * province, resets the city label and blanks cityId, so the city button refuses to submit
	 * until a new city is chosen; cityName keeps its old value. title must not be null.
	 */
	public void setCityInfo(String cId,String cName,String title,boolean bProvChange){
		if(title.equals("")){
			proId = cId; proName = cName;
			tvPro.setText(proName);
			if(bProvChange){
				tvCity.setText("选择常驻城市");
				cityId = "";
			}
		}else{
			cityId = cId; cityName = cName;
			tvCity.setText(cityName);
		}
		Log.e("tag", "title: "+title+" cityName: "+cityName);
	}
	/**
	 * Blanks the password and mobile inputs so they are empty when the panel is next shown; show
	 * rebuilds the city labels instead.
	 */
	public void hide() {
		up_mSetOldpw.setText("");
		up_mSetNewpw.setText("");
		up_mSetNewpwAgain.setText("");
		mSetMobleNo.setText("");
		super.hide();
	}
	/**
	 * Builds the views and wires the three forms; the right header button is hidden and the left
	 * one only hides the panel.
	 */
	public ModifyUserInfo(Context context,int position) {
		super(context, position);
		setContentView(R.layout.modifyuserinfo);
		mToast = Toast.makeText(getContext(), "", Toast.LENGTH_LONG);
		
		setTitle("用户设置");
		
		btnLeft = getLeftDefaultButton();
		btnLeft.setText(R.string.goback);
		btnLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		btnRight = getRightDefalutButton();
		btnRight.setVisibility(Button.GONE);
		
		up_mSetUsername = (TextView)findViewById(R.id.set_username);
		
		up_mSetOldpw = (MyEditText)findViewById(R.id.set_oldpw);
		up_mSetOldpw.setHint(R.string.set_oldpassword);
		up_mSetOldpw.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		up_mSetOldpw.setTransformationMethod(new PasswordTransformationMethod());
		up_mSetOldpw.setRawInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		up_mSetNewpw = (MyEditText)findViewById(R.id.set_newpw);
		up_mSetNewpw.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		up_mSetNewpw.setHint(R.string.set_newpassword);
		up_mSetNewpw.setTransformationMethod(new PasswordTransformationMethod());
		up_mSetNewpw.setRawInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		up_mSetNewpwAgain = (MyEditText)findViewById(R.id.set_newpwagain);
		up_mSetNewpwAgain.setImeOptions(EditorInfo.IME_ACTION_DONE);
		up_mSetNewpwAgain.setHint(R.string.set_newpasswordagain);
		up_mSetNewpwAgain.setTransformationMethod(new PasswordTransformationMethod());
		up_mSetNewpwAgain.setRawInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		up_mModifypw = (Button)findViewById(R.id.set_modifypw);
		up_mModifypw.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String username = up_mSetUsername.getText().toString();
				String oldpw = up_mSetOldpw.getText().toString();
				String newpw = up_mSetNewpw.getText().toString();
				String newpwagain = up_mSetNewpwAgain.getText().toString();
				Resources r = MyApplication.res;
				// Checks run in order and stop at the first failure: an empty field, then a new
				// password or its repeat shorter than 6 characters, then a mismatch. For example,
				// "abc12" typed twice fails the length rule before equality is checked.
				if(Utils.isStringEmpty(username)){
					mToast.setText(R.string.set_username);
					mToast.show();
				}else
				if(Utils.isStringEmpty(oldpw)){
					mToast.setText(R.string.set_oldpassword);
					mToast.show();
				}else
				if(Utils.isStringEmpty(newpw)){
					mToast.setText(R.string.set_newpassword);
					mToast.show();
				}else
				if(Utils.isStringEmpty(newpwagain)){
					mToast.setText(R.string.set_newpasswordagain);
					mToast.show();
				}else
				if(newpw.length()<6||newpwagain.length()<6){
					mToast.setText(R.string.passwordlesssix);
					mToast.show();
				}else
				if(!newpw.equals(newpwagain)){
					mToast.setText(R.string.twicenoequal);
					mToast.show();
				}
				else{
					// Reached only when every check passes.
					xfinder.model.showProgress(r.getString(R.string.doing));
					String param = PackagePostData.changePassword(username, oldpw, newpw);
					netWorkThread = new NetWorkThread(getMyHandler(),EventId.changepassword,"http://api.example:19080/saasapi/umpapi",param,true,xfinder);
					netWorkThread.start();
				}
			}
		});
		
		mSetMobleNo = (MyEditText)findViewById(R.id.set_mobleNo);
		mSetMobleNo.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mSetMobleNo.setHint(R.string.set_mobleNo);
		mSetMobleNo.setRawInputType(InputType.TYPE_CLASS_PHONE);
		// Input is capped at 11 characters, and the click handler accepts a number only if it has
		// exactly 11 characters and also passes Utils.checkPhone.
		mSetMobleNo.setMaxLength(11);
		mChangeMoble = (Button)findViewById(R.id.set_modifyNum);
		mChangeMoble.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String num = mSetMobleNo.getText().toString();
				if(Utils.isStringEmpty(num)){
					mToast.setText(R.string.set_mobleNo);
					mToast.show();
				}else if(!(num.length() == 11&&Utils.checkPhone(num))){
					mToast.setText(R.string.mobile_rull_error);
					mToast.show();
				}
				else{
					xfinder.model.showProgress(MyApplication.res.getString(R.string.doing));
					// The number is sent for MyApplication.Login_Name, and uiSuccess later copies
					// the field text into MyApplication.alarmPhoneNum.
					String param = PackagePostData.updateUserInfoMobile(MyApplication.Login_Name,num);
					netWorkThread = new NetWorkThread(getMyHandler(),EventId.updatauserInfomobile,"http://api.example:19080/saasapi/umpapi",param,true,xfinder);
					netWorkThread.start();
				}
			}
		});
		//City data
		rePro = (RelativeLayout)findViewById(R.id.reProv);
		rePro.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The empty title is what setCityInfo uses to tell a province pick from a city
				// pick.
				Intent it = new Intent(xfinder,SelectCityName.class);
				it.putExtra("title","");
				it.putExtra("isModify","1");
				it.putExtra("provId",proId);
				it.putExtra("action","ModifyUserInfo");
				xfinder.startActivity(it);
			}
		});
		reCity = (RelativeLayout)findViewById(R.id.reCity);
		reCity.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The city picker takes the province name as its title, so it is blocked while
				// proName is null.
				if(proName==null){
					Toast.makeText(v.getContext(), "请先选择省份", Toast.LENGTH_SHORT).show();
				}else{
					Intent it = new Intent(xfinder,SelectCityName.class);
					it.putExtra("title",proName);
					it.putExtra("provId",proId);
					it.putExtra("isModify","1");    //isModify 1
					it.putExtra("action","ModifyUserInfo");//记录跳转action
					xfinder.startActivity(it);
				}
			}
		});
		
		// Same initial load as in show, so the labels are filled even before show runs.
		cityName = MyApplication.cityName;cityId = MyApplication.cityId;proId=MyApplication.provId;proName=MyApplication.provName;
		tvPro = (TextView)findViewById(R.id.tvProv);
		if(proName!=null&&!proName.equals("")){
			tvPro.setText(proName);
		}else{
			tvPro.setText("选择常驻省份");
		}
		tvCity = (TextView)findViewById(R.id.tvCity);
		if(cityName!=null&&!cityName.equals("")){
			tvCity.setText(cityName);
		}else{
			tvCity.setText("选择常驻城市");
		}
		
		btnModifyCity = (Button)findViewById(R.id.set_modifyCity);
		btnModifyCity.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// cityId, not cityName, decides whether a submit is allowed, which is why a
				// province change blanks cityId in setCityInfo.
				if(cityId==null||cityId.equals("")){
					Toast.makeText(v.getContext(), "请选择城市", Toast.LENGTH_SHORT).show();
				}else{
					xfinder.model.showProgress(MyApplication.res.getString(R.string.doing));
					String param = PackagePostData.updateUserInfoCity(cityId,proId,MyApplication.Login_Name);
					netWorkThread = new NetWorkThread(getMyHandler(),EventId.modifyCityInfo,"http://api.example:19080/saasapi/umpapi",param,true,xfinder);
					netWorkThread.start();
				}
			}
		});
		//City data
	}
	
	/**
	 * Handles a successful result, matching rj.eventId against the three ids the buttons pass to
	 * NetWorkThread.
	 */
	@Override
	protected void uiSuccess(ResultJson rj) {
		switch(rj.eventId){
		case EventId.changepassword:
			// Reads the new password back from the input, so the field must still hold the
			// submitted value.
			MyApplication.Login_Password = up_mSetNewpw.getText().toString();
			getContext().getSharedPreferences("xfinder.xml",Context.MODE_PRIVATE).edit().putString("autopwd", MyApplication.Login_Password).commit();
			LoginUserDBHelper dbHelper = new LoginUserDBHelper();
			dbHelper.open(xfinder);
			dbHelper.insertOrUpdateUser(new LoginUserInfo(MyApplication.Login_Name, MyApplication.Login_Password));
			dbHelper.close();
			Toast.makeText(xfinder, "密码修改成功", Toast.LENGTH_SHORT).show();
			break;
		case EventId.updatauserInfomobile:
			MyApplication.alarmPhoneNum = mSetMobleNo.getText().toString();
			Toast.makeText(xfinder, "手机号码修改成功", Toast.LENGTH_SHORT).show();
			break;
		//City data
		case EventId.modifyCityInfo:
			// The local selection becomes the global one, which show and the constructor read on
			// the next load.
			MyApplication.cityId = cityId;MyApplication.cityName = cityName;
			MyApplication.provId=proId;MyApplication.provName=proName;
			Toast.makeText(xfinder, "城市修改成功", Toast.LENGTH_SHORT).show();
			break;
		//City data
		}
		// Runs after every event, including ids not matched above.
		super.uiSuccess(rj);
	}
}
