/*
 * Grants and revokes other accounts' access to one vehicle chosen by show. show stores the vehicle
 * and wraps its users list, without copying it, in a UserAdapter, so grant and revoke successes
 * change that vehicle's own list. A grant sends the account typed in the input field plus the
 * ticked permission boxes. A revoke comes from a row button whose tag is the account name and runs
 * after a confirm dialog. uiSuccess updates the list by event id, and going back makes the edit
 * view reload.
 */
package com.ixmerio.xfinder.ui.vehiclemanage;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.IAlertDialog;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;
import java.util.List;

public class VehiclePermissionManage extends PopView implements OnClickListener {
	private Button btnAccredit;// 添加授权
	private EditText mEtUserName;// 被授权人账号
	private ListView listUsers;//已被授权用户列表
	private TextView idName;//车辆名称
	private VehicleManage.Vehicle vehicle;
	private CheckBox checkAll;
	/**
	 * Eight boxes in the order cb_1 to cb_8; the box at index i stands for privilege id i + 1.
	 */
	private CheckBox[] permissions;
	
	private UserAdapter mAdapter;

	public VehiclePermissionManage(Context context, int theme) {
		super(context, theme);

		setTitle("车辆授权");
		getLeftDefaultButton().setText(R.string.goback);
		getLeftDefaultButton().setOnClickListener(this);
		getRightDefalutButton().setVisibility(View.GONE);

		setContentView(R.layout.vehicle_permission_manage);
		listUsers = (ListView) findViewById(R.id.lv_users);
		idName = (TextView) findViewById(R.id.tv_idName);
		
		checkAll = (CheckBox) findViewById(R.id.cb_all);
		checkAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// Checking or unchecking "all" forces every one of the eight boxes to match.
					for(CheckBox cb : permissions){
						cb.setChecked(true);
					}
				}else{
					for(CheckBox cb : permissions){
						cb.setChecked(false);
					}
				}
			}
		});
		
		int[] checkIds = new int[]{R.id.cb_1, R.id.cb_2, R.id.cb_3, R.id.cb_4 ,R.id.cb_5, R.id.cb_6, R.id.cb_7 ,R.id.cb_8};
		permissions = new CheckBox[checkIds.length];
		for(int i = 0; i < checkIds.length; i++){
			CheckBox cb = (CheckBox) findViewById(checkIds[i]);
			permissions[i] = cb;
		}
		
		
		mEtUserName = (EditText) findViewById(R.id.et_accredit_account);
		btnAccredit = (Button) findViewById(R.id.btn_accredit);
		btnAccredit.setOnClickListener(this);
	}
	
	public void show(VehicleManage.Vehicle v){
		vehicle = v;
		idName.setText(vehicle.idName);
		// When the vehicle has no name, the plate number is shown instead.
		if(Utils.isStringEmpty(vehicle.idName)){
			idName.setText(vehicle.lpno);
		}
		// A new adapter is built on every show around the vehicle's own users list.
		mAdapter = new UserAdapter(v.users);
		listUsers.setAdapter(mAdapter);
		
		super.show();
	}
	
	@Override
	public void hide() {
		super.hide();
		// Hiding clears the account field so the next vehicle starts with an empty input.
		mEtUserName.setText("");
	}

	@Override
	public void onClick(View v) {
		if(v.equals(getLeftDefaultButton())){
			hide();
			// The edit view reloads on return so it reflects grants and revocations made here.
			xfinder.getVehicleEdit().reLoadData();
			
		}else if(v.equals(btnAccredit)){// 点击添加按钮，发起授权请求
			accredit();
		}else{//撤销授权
			Log.i("View", "----------" + (String)v.getTag());
			final String userName = (String) v.getTag();
			final IAlertDialog dialog = new IAlertDialog(xfinder, "提醒", "确定对 " + userName + " 进行撤权操作?", "确定", null, "取消");
			dialog.setOkListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					unAccredit(userName);
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * 授权
	 */
	public void accredit(){
		final String userName = mEtUserName.getText().toString();
		if(Utils.isStringEmpty(userName)){
			Toast.makeText(xfinder, "请先输入对方账号！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The duplicate check ignores case.
		if(mAdapter.containsItem(userName)){
			Toast.makeText(xfinder, "该用户已经被授权，请输入其他用户账号！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// 发起授权请求
		// The ticked boxes, numbered 1 to 8, are the rights granted.
		List<String> privIds = new ArrayList<String>();
		// For example, ticking boxes 1 and 3 sends ["1", "3"]; with none ticked an empty array is
		// sent.
		for (int i = 0; i < permissions.length; i++) {
			if (permissions[i].isChecked()) {
				privIds.add(String.valueOf(i + 1));
			}
		}
		String request = PackagePostData.grantPrivacy(vehicle.objId, userName, privIds.toArray(new String[0]));
		netWorkThread = new NetWorkThread(mHandler, EventId.grantPrivacy, request,true,xfinder);
		netWorkThread.start();
		xfinder.model.showProgress("添加授权");
	}
	
	/**
	 * 撤销授权
	 * @param userName 被授权人账号
	 */
	public void unAccredit(String userName){
		String request = PackagePostData.revokeViewPrivacy(userName, vehicle.objId);
		netWorkThread = new NetWorkThread(mHandler, EventId.revokeViewPrivacy, request,true,xfinder);
		netWorkThread.start();
		// The account is attached so uiSuccess can read it from resultJson.tag and remove that
		// row.
		netWorkThread.tag = userName;
		xfinder.model.showProgress("撤销授权");
	}

	@Override
	protected void uiSuccess(ResultJson resultJson) {
		super.uiSuccess(resultJson);
		if (resultJson.eventId == EventId.grantPrivacy) {// 授权成功
			Toast.makeText(xfinder, "授权成功！", Toast.LENGTH_SHORT).show();
			// 通知listview更新
			String userName = mEtUserName.getText().toString();
			mAdapter.addItem(userName);
			mAdapter.notifyDataSetChanged();
			mEtUserName.setText("");
			
		}else if (resultJson.eventId == EventId.revokeViewPrivacy) {// 撤销授权成功
			Toast.makeText(xfinder, "撤权成功！", Toast.LENGTH_SHORT).show();
			// Removal uses String.equals, so it is case-sensitive, unlike containsItem.
			mAdapter.removeItem((String)resultJson.tag);
			mAdapter.notifyDataSetChanged();
			
		}
	}

	@Override
	protected void uiError(MyMessage message) {
		super.uiError(message);
		// Both events show the same toast; an error object of any other type shows nothing.
		if (message.obj instanceof String) {
			String r = (String) message.obj;
			Toast.makeText(xfinder, r, Toast.LENGTH_SHORT).show();
		} else if (message.obj instanceof ResultJson) {
			ResultJson r = (ResultJson) message.obj;
			Toast.makeText(xfinder, r.resultNote, Toast.LENGTH_SHORT).show();
		}
	}

	public class ViewHolder{
		TextView userAccount;
		Button unAccredit;
	}
	
	/**
	 * Works directly on the list passed in, so changes reach the vehicle's users. addItem,
	 * addNewItem and removeItem do not notify the list; callers must call notifyDataSetChanged.
	 */
	public class UserAdapter extends BaseAdapter {
		private List<String> users;
		private LayoutInflater inflater = LayoutInflater.from(xfinder);
		
		public UserAdapter(List<String> data) {
			users = data;
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public String getItem(int position) {
			return users.get(position);
		}
		
		public void addItem(String item){
			users.add(item);
		}
		
		public void addNewItem(String item){
			users.add(0, item);
		}
		
		public void removeItem(String item){
			users.remove(item);
		}
		
		/**
		 * A linear scan that ignores case; a null item never matches.
		 */
		public boolean containsItem(String item){
			boolean contains = false;
			for(String user : users){
				if(user.equalsIgnoreCase(item)){
					contains = true;
					break;
				}
			}
			return contains;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.accredit_user_item, null);
				holder.userAccount = (TextView) convertView.findViewById(R.id.tv_useraccount);
				holder.unAccredit = (Button) convertView.findViewById(R.id.btn_unaccredit);
				// The click listener is set once when a row is created, and each bind refreshes
				// the button's tag with that row's account.
				holder.unAccredit.setOnClickListener(VehiclePermissionManage.this);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String v = getItem(position);
			holder.userAccount.setText(v);
			holder.unAccredit.setTag(v);
			return convertView;
		}
	}

}
