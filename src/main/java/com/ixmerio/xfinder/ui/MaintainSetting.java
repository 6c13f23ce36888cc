/*
 * A popup form for editing a vehicle's maintenance reminders: mileage and day intervals, last
 * maintenance mileage and date, reminder thresholds, and a 4S service vendor. Calling show(objId,
 * name) records the vehicle and requests its saved settings. The success handler fills the form
 * and then requests the vendor list, whose result fills the vendor drop-down and reselects the
 * saved vendorId. Save checks the inputs and posts them; on success the popup hides and the
 * maintenance view opens for the same vehicle. Every network result comes back through uiSuccess
 * or uiError, keyed by event id.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.DateTimePickerDialog;
import com.ixmerio.app.view.DropDownBox;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.model.S4Info;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaintainSetting  extends PopView implements View.OnClickListener{
	private Button mBtnLeft;
	private Button mBtnRight;
	private DropDownBox mDropSelect4s;
	private DropDownBox.DropDownListAdapter ddLAdapter = null;
	private RelativeLayout rl_get4sList;
	private TextView tv_text;
	private ProgressBar progressBar;
	/**
	 * Vendor entries in the order the server returned them. A drop-down position indexes straight
	 * into this list, so it must stay in step with the arrays the adapter was built from.
	 */
	public ArrayList<S4Info> array4sInfo = new ArrayList<S4Info>();
	/**
	 * Starts empty, and the vendor-list handler shows "未设置" while it is empty. It is set from the
	 * loaded settings and replaced when the user picks a vendor.
	 */
	private String vendorId = "";
	private String vspId;
	

	private String vehicleId;
	private TextView mIdName;
	private String idName;
	private EditText mMaintainMile;
	private EditText mMaintainTimeGap;
	private EditText mMaintainlast;
	private EditText mMaintainTimelast;
	private DateTimePickerDialog lasttimeDialog;
	private DropDownBox mNexRemindMile;
	private DropDownBox mNexRemindTime;
	/**
	 * Filled from the loaded settings and compared against on save; it stays 0 until a settings
	 * load sets it.
	 */
	private int currentMiles;//当前里程

	public MaintainSetting(Context context, int id) {
		super(context, id);
		setContentView(R.layout.maintain_setting);
		this.setTitle("保养设置");
		mBtnLeft = getLeftDefaultButton();
		mBtnLeft.setText(R.string.goback);
		mBtnLeft.setOnClickListener(this);		
		mBtnRight = getRightDefalutButton();
		mBtnRight.setText("保存");
		mBtnRight.setOnClickListener(this);	
		
		mDropSelect4s = (DropDownBox) findViewById(R.id.dropDownBox1);
		mDropSelect4s.setDropItemClickListener(new DropDownBox.DropItemClickListener() {
			@Override
			public void onClick(int postion, String text, String mark) {
				// This position is only valid because initListData builds the adapter from
				// array4sInfo in the same order.
				S4Info info = array4sInfo.get(postion);
				vendorId = info.vendorId;
				vspId = info.vspId;
			}
		});
		

		rl_get4sList = (RelativeLayout) findViewById(R.id.rl_get4sList);
		tv_text = (TextView) rl_get4sList.findViewById(R.id.tv_text);
		progressBar = (ProgressBar) rl_get4sList.findViewById(R.id.pg);
		// Retry path: the row is only clickable after showGettingFailure(..., true) has enabled
		// it.
		rl_get4sList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGetting();
				getVendor4SList();
			}
		});
		
		mIdName = (TextView) findViewById(R.id.tv_idName);
		mMaintainMile = (EditText) findViewById(R.id.et_maintain_mile);
		mMaintainTimeGap = (EditText) findViewById(R.id.et_maintain_time_gap);
		mNexRemindMile = (DropDownBox) findViewById(R.id.dropDownBox_nex_remind_mile);
		mNexRemindTime = (DropDownBox) findViewById(R.id.dropDownBox_nex_remind_time);
		mMaintainlast = (EditText) findViewById(R.id.et_lase_maintain_mile);
		mMaintainTimelast = (EditText) findViewById(R.id.et_maintain_timepre);
		mMaintainTimelast.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is created once and reused. Its cancel listener copies the picked
				// date into the field, so the date is taken when the dialog is cancelled.
				if(lasttimeDialog == null){
					lasttimeDialog = new DateTimePickerDialog(xfinder, true, new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							mMaintainTimelast.setText(lasttimeDialog.getSetDate());
							lasttimeDialog.dismiss();
						}
					});
				}
				lasttimeDialog.showOnlyPickDate();
			}
		});
		
		initNexRemind();
	}
	/**
	 * 下次保养里程，下次保养时间提醒
	 */
	private final String[] nex_remind_mile = MyApplication.res.getStringArray(R.array.nex_remind_miles);
	private final String[] nex_remind_times = MyApplication.res.getStringArray(R.array.nex_remind_times);
	private void initNexRemind(){
		DropDownBox.DropDownListAdapter nexRemindMile_adapter = mNexRemindMile.new DropDownListAdapter(nex_remind_mile, nex_remind_mile);
		DropDownBox.DropDownListAdapter nexRemindTime_adapter = mNexRemindTime.new DropDownListAdapter(nex_remind_times, nex_remind_times);
		mNexRemindMile.setDropDownListAdapter(nexRemindMile_adapter);
		// These defaults stay until loaded settings override them in uiSuccess.
		mNexRemindMile.select("200");//设置默认值
		mNexRemindTime.setDropDownListAdapter(nexRemindTime_adapter);
		mNexRemindTime.select("10");
	}

	/**
	 * The reply arrives in uiSuccess under getVecMaintainCfg, which fills the form and then chains
	 * the vendor-list request.
	 */
	private void getVecMaintainCfg() {
		cancelThread();
		xfinder.model.showProgress("获取保养设置信息");
		String param =  PackagePostData.getVecMaintainCfg(this.vehicleId);
		netWorkThread = new NetWorkThread(mHandler, EventId.getVecMaintainCfg, param, true, xfinder);//获取保养设置
		netWorkThread.start();
	}
	
	/**
	 * Checks run in order, and the first one that fails shows a toast and sends nothing. For
	 * example, miles "5000", days "" and last miles "" stop at the second check.
	 */
	private void  setVecMaintainCfg(){
		xfinder.model.showProgress("保存保养设置信息");
		cancelThread();
		String objId = vehicleId;
		String cfgMaintainMiles = mMaintainMile.getText().toString();
		String cfgMaintainDays = mMaintainTimeGap.getText().toString();
		String lastMaintainMiles = mMaintainlast.getText().toString();
		String lastMaintainDate = mMaintainTimelast.getText().toString();
		String maintainRemindMiles = mNexRemindMile.getText().toString();
		String maintainRemindDays = mNexRemindTime.getText().toString();
		String vendorId = this.vendorId;
		// The vendor name is always sent empty; only vendorId and vspId come from the selection.
		String vendorName = "";
		String phone = MyApplication.alarmPhoneNum;
		String maintainCompanyId = vspId;
		if(cfgMaintainMiles.equals("") && cfgMaintainDays.equals("")){
			Toast.makeText(xfinder, "里程设置和时间设置提醒必须填写一项", Toast.LENGTH_SHORT).show();
		}else if(!cfgMaintainMiles.equals("") && lastMaintainMiles.equals("")){
			Toast.makeText(xfinder, "请输入上次保养里程数", Toast.LENGTH_SHORT).show();
		}else if(!cfgMaintainDays.equals("") && lastMaintainDate.equals("")){
			Toast.makeText(xfinder, "请输入上次保养时间", Toast.LENGTH_SHORT).show();
		}else if(cfgMaintainMiles.equals("0")){
			Toast.makeText(xfinder, "里程间隔设置不能为0", Toast.LENGTH_SHORT).show();
		}else if(cfgMaintainDays.equals("0")){
			Toast.makeText(xfinder, "时间间隔设置不能为0", Toast.LENGTH_SHORT).show();
		}else if("".equals(lastMaintainMiles.trim()) || Integer.parseInt(lastMaintainMiles) <= currentMiles){
			xfinder.model.showProgress("保存保养设置信息");
			String param =  PackagePostData.setVecMaintainCfg(objId, cfgMaintainMiles, cfgMaintainDays, lastMaintainMiles, 
					lastMaintainDate, maintainRemindMiles, maintainRemindDays, vendorId, vendorName, phone, maintainCompanyId);
			netWorkThread = new NetWorkThread(mHandler, EventId.setVecMaintainCfg, param, true, xfinder);//保存保养设置
			netWorkThread.start();
		}else{
			Toast.makeText(xfinder, "上次保养里程不能大于当前里程"+currentMiles+"公里", Toast.LENGTH_SHORT).show();
		}
	}

	

	/**
	 * The reply is handled in uiSuccess or uiError under EventId.vendor4SList. The parsed entries
	 * are appended to array4sInfo, not swapped in for it.
	 */
	private void getVendor4SList() {
		showGetting();
		String param =  PackagePostData.getVendor4SList(MyApplication.cityId,"3000");
		netWorkThread = new NetWorkThread(mHandler, EventId.vendor4SList, param, true, xfinder);//获取4S店列表
		netWorkThread.start();
	}
	
	/**
	 * Entry point for a vehicle. It calls super.show() directly, so the overriding show() reset
	 * below does not run on this path.
	 */
	public void show(String objId,String name){
		vehicleId = objId;
		idName = name;
		mIdName.setText(name);
		super.show();
		
	    // Loading settings also triggers the vendor-list load once the settings arrive.
	    getVecMaintainCfg();
		
	}
	@Override
	public void onClick(View v) {
		if(v.equals(mBtnLeft)){
			hide();
		}else if(v.equals(mBtnRight)){
			setVecMaintainCfg();
		}
	}
	
	@Override
	public void hide() {
		// Clearing on hide stops the next vendor load from appending onto the previous vehicle's
		// entries.
		array4sInfo.clear();
		super.hide();
	}
	
	@Override
	public void show() {
		array4sInfo.clear();
		// Empties the drop-down text and adapter so no stale vendors from an earlier load are
		// shown.
		mDropSelect4s.setText("");
		if(ddLAdapter != null) {
			ddLAdapter.clear();
			ddLAdapter.notifyDataSetChanged();
		}
		
		super.show();
	}

	/**
	 * 正在获取4S店列表
	 */
	public void showGetting() {
		rl_get4sList.setVisibility(View.VISIBLE);
		tv_text.setText("正在获取4S店列表");
		tv_text.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		mDropSelect4s.setVisibility(View.GONE);
		rl_get4sList.setClickable(false);
	}

	/**
	 * 获取4S店列表失败
	 */
	public void showGettingFailure(String str, boolean isShowButton) {
		progressBar.setVisibility(View.GONE);
		tv_text.setVisibility(View.VISIBLE);
		// true gives a toast plus a clickable retry row; false shows the message inline with no
		// retry.
		if (isShowButton) {
			Toast.makeText(xfinder, str, 0).show();
			tv_text.setText("点击重新获取4S店列表");
			rl_get4sList.setClickable(true);
		}else {
			tv_text.setText(str);
			rl_get4sList.setClickable(false);
		}
	}

	/**
	 * 获取4S店列表成功
	 */
	public void showGettingSuccess() {
		rl_get4sList.setVisibility(View.GONE);
		mDropSelect4s.setVisibility(View.VISIBLE);
	}

	
	/**
	 * Builds parallel id and name arrays from array4sInfo. The adapter is created on the first
	 * load and refilled in place afterwards.
	 */
	private void initListData(){
		showGettingSuccess();
		String[] ids = new String[array4sInfo.size()];
		String[] names = new String[array4sInfo.size()];
		
		for (int i = 0; i < array4sInfo.size(); i++) {
			ids[i] = array4sInfo.get(i).vendorId;
			names[i] = array4sInfo.get(i).vendorName;
		}
		if (ddLAdapter == null) {
			ddLAdapter = mDropSelect4s.new DropDownListAdapter(ids, names);
			mDropSelect4s.setDropDownListAdapter(ddLAdapter);
		}else {
			ddLAdapter.setDropDownListAdapter(ids, names);
			ddLAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void uiSuccess(ResultJson rj) {
		super.uiSuccess(rj);
		switch (rj.eventId) {
		// Empty fields come back as "" ("0" for last mileage) and are shown as hints instead. A
		// missing key throws JSONException, which is caught, so the later fields are skipped while
		// the vendor list is still requested.
		case EventId.getVecMaintainCfg://获取保养设置
			try {
				JSONObject detail = rj.detail;
				String lastmain= detail.getString("lastMaintainMiles");//上次保养里程		
				if(lastmain.equals("0")){
					mMaintainlast.setText("");
					mMaintainlast.setHint(R.string.input_mile);
				}else
				mMaintainlast.setText(lastmain);
				String cfgMaintainMiles = detail.getString("cfgMaintainMiles");//保养里程
				if("".equals(cfgMaintainMiles)){
					mMaintainMile.setText("");
					mMaintainMile.setHint(R.string.input_mile_gap);
				}else
				mMaintainMile.setText(cfgMaintainMiles);
				String cfgMaintainDays = detail.getString("cfgMaintainDays");//保养时间
				if("".equals(cfgMaintainDays)){
					mMaintainTimeGap.setText("");
					mMaintainTimeGap.setHint(R.string.input_time_gap);
				}else
				mMaintainTimeGap.setText(cfgMaintainDays);
				
				// Reminder values are matched against the preset arrays loaded in initNexRemind.
				mNexRemindMile.select(detail.getString("maintainRemindMiles"));
				mNexRemindTime.select(detail.getString("maintainRemindDays"));
				
				String lastday = detail.getString("lastMaintainDate");//上次保养时间
				if(lastday.equals("")){
					mMaintainTimelast.setText("");
					mMaintainTimelast.setHint(R.string.input_time_pre);
				}else
				mMaintainTimelast.setText(lastday);
				vendorId = detail.getString("vendorId");
				// Read last, so if an earlier key is missing, currentMiles keeps its previous
				// value.
				currentMiles =  detail.getInt("currentMiles");
			} catch (Exception e) {
				e.printStackTrace();
			}
			getVendor4SList();
			break;
		// After a successful save, this popup hands over to the maintenance view for the same
		// vehicle.
		case EventId.setVecMaintainCfg://保存成功后显示保养界面
			hide();
			xfinder.getMaintain().show(vehicleId, idName);
			xfinder.model.changeState(XFinder.Model.Maintain);
			break;
		case EventId.vendor4SList://4S店列表
			mBtnRight.setEnabled(true);
			// Each vendorList element must have vendorId, vendorName and vspId; a missing key
			// aborts the loop and skips initListData.
			try {
			JSONArray s4infos = rj.detail.getJSONArray("vendorList");
				for( int i = 0; i <s4infos.length(); i ++ ){
					JSONObject data = s4infos.getJSONObject(i);
					S4Info info = new S4Info();
					info.vendorId = data.getString("vendorId");
					info.vendorName = data.getString("vendorName");
					info.vspId = data.getString("vspId");
					this.array4sInfo.add(info);
				}
				initListData();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs even after a parse failure, reselecting the vendor saved in the settings or
			// showing "未设置" when none was saved.
			if("".equals(vendorId)){
				mDropSelect4s.setText("未设置");
			}else{
				mDropSelect4s.select(vendorId);
			}
			break;
		}
		
	}

	@Override
	protected void uiError(MyMessage mobj) {
		super.uiError(mobj);
		// Only vendor-list failures get handling here; the rest is left to the superclass.
		switch (mobj.EventId) {
		case EventId.vendor4SList:
			if (mobj.obj instanceof ResultJson) {
				ResultJson r = (ResultJson) mobj.obj;
				// Code 11 shows the server note with no retry. Other codes, string messages and
				// unknown objects all allow a retry.
				if (r.result == 11) {
					showGettingFailure(r.resultNote, false);
				}else {
					showGettingFailure(r.resultNote, true);
				}
			}else if (mobj.obj instanceof String) {
				showGettingFailure((String)mobj.obj, true);
			}else {
				showGettingFailure("连接失败", true);
			}
			break;
		}
	}
}
