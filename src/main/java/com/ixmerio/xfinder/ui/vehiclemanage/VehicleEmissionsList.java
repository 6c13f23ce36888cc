/*
 * Lists engine displacements for a product, fetched from the server, and passes the one the user
 * picks to a VehicleAdd through setEmissions. show resets the unit to litres, stores the caller
 * and product id, and starts the request. uiSuccess fills the adapter with a "自定义" row first and
 * then the server rows, while the footer view shows progress, completion or a refresh prompt.
 * Picking a server row passes its volume with "L" added unless it already contains "T". Picking
 * the custom row opens a dialog where a number is typed and a litre or T unit is chosen.
 */
package com.ixmerio.xfinder.ui.vehiclemanage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmerio.app.view.IAlertDialog;
import com.ixmerio.app.view.MyEditText;
import com.ixmerio.app.view.MyFootView;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.model.VehicleProperty;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleEmissionsList extends PopView {

	private ListView emissionList;
	private MyFootView footview;
	private EmissionAdapter adapter;
	/**
	 * Receiver of the chosen value; item clicks do nothing until show has set it.
	 */
	private VehicleAdd vehicleAdd;
	
	String productId;
	/**
	 * Unit suffix for custom entries, switched by the dialog's checkbox and reset to litres by
	 * show.
	 */
	String unitTString;
	

	public VehicleEmissionsList(Context context, int viewId) {
		super(context, viewId);
		setContentView(R.layout.vehicle_emissions_list);
		emissionList = (ListView) findViewById(R.id.lv_emissionsList);
		setTitle("发动机排量");
		getLeftDefaultButton().setText(R.string.goback);
		getLeftDefaultButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});
		getRightDefalutButton().setVisibility(View.GONE);
		footview = new MyFootView(xfinder);
		// Added as not selectable, so item clicks only arrive for adapter rows and position
		// indexes the data directly.
		emissionList.addFooterView(footview, null, false);
		
		emissionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String volume =  adapter.getItem(position).get("volume").toString();
				if (vehicleAdd != null) {
					if ("自定义".equals(volume)) {
						// The list hides right after the dialog opens; the value reaches
						// vehicleAdd only when the dialog's OK is pressed.
						showPublicDialog();
					} else {
						// For example "1.6" becomes "1.6L", while "1.4T" is passed as is.
						if ((volume.indexOf("T")) < 0) {
							volume = volume + "L";
						}
						vehicleAdd.setEmissions(volume);
					}
					hide();
				}
			}
		});
		
		adapter = new EmissionAdapter(xfinder);
		emissionList.setAdapter(adapter);
	}
	public void show(VehicleAdd v,String id) {
		this.unitTString = VehicleProperty.UTIL_L;
		vehicleAdd= v;
		productId = id;
		getVehicleDisplacementList();
		super.show();
	}
	
	private void getVehicleDisplacementList() {
		// Cleared before each fetch so rows from an earlier product do not stay.
		adapter.clear();
		footview.showGetingProgress();
		String param = PackagePostData.vehicleDisplacementList(productId);
		netWorkThread = new NetWorkThread(mHandler, EventId.vehicleDisplacementList, param, true, xfinder);
		netWorkThread.start();
	}
	
	@Override
	protected void uiSuccess(ResultJson rj) {
		try {
			
			JSONArray list = rj.detail.getJSONArray("vehicleDisplacement");
			HashMap<String, Object> defaultMap = new HashMap<String, Object>();
			defaultMap.put("volume", "自定义");
			// The custom row always takes position 0, ahead of the server rows.
			adapter.getData().add(defaultMap);
			for (int i = 0; i < list.length(); i++)
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject temp = list.getJSONObject(i);
				map.put("displacementId", temp.get("displacementId"));
				map.put("volume", temp.get("volume"));
				// Optional keys are copied only when present; getView shows a note only if the key
				// exists.
				if (temp.has("defaultFlag")) {
					map.put("defaultFlag", temp.get("defaultFlag")) ;
				}
				if (temp.has("displayOrder")) {
					map.put("displayOrder", temp.get("displayOrder")) ;
				}
				if (temp.has("note")) {
					map.put("note", temp.get("note")) ;
				}
				adapter.getData().add(map);
			}
			adapter.notifyDataSetChanged();
			footview.showGetOverText("已获取全部信息！");
		} catch (JSONException e) {
			e.printStackTrace();
			footview.showRefreshButton("服务器返回报文无法解析！");
		}
		super.uiSuccess(rj);
	}
	
	@Override
	protected void uiError(MyMessage mobj) {
		if(mobj.obj instanceof ResultJson) {
			ResultJson r = (ResultJson) mobj.obj;
			// Result 11 ends the list with its note and no refresh button; any other server result
			// offers a refresh.
			if (r.result == 11) {
				footview.showGetOverText(r.resultNote);
			} else {
				footview.showRefreshButton(r.resultNote);
			}
		} else if (mobj.obj instanceof String) {
			footview.showRefreshButton((String)mobj.obj);
		} else {
			footview.showRefreshButton("连接失败");
		}
		super.uiError(mobj);
	}
	
	public class EmissionAdapter extends BaseAdapter {

		private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		private LayoutInflater inflater;
		
		public EmissionAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		/**
		 * Callers add to this list directly and must call notifyDataSetChanged themselves.
		 */
		public ArrayList<HashMap<String, Object>> getData() {
			return data;
		}
		
		public void clear() {
			data.clear();
			notifyDataSetChanged();
		}

		public class ViewHolder {
			public TextView title;
			public TextView note;
		}
		
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public HashMap<String, Object> getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.vehicle_emissions_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.tv_emissions);
				holder.note = (TextView) convertView.findViewById(R.id.tv_note);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HashMap<String, Object> map = getItem(position);
			// The display follows the click rule: the custom row as is, a volume without "T" with
			// "L" added.
			if ("自定义".equals(map.get("volume"))) {
				holder.title.setText(""+map.get("volume"));
			} else if ((map.get("volume").toString().indexOf("T"))<0) {
				holder.title.setText(map.get("volume")+"L");
			} else {
				holder.title.setText(""+map.get("volume"));
			}
			if (map.containsKey("note")) {
				holder.note.setText(map.get("note").toString());
			}
			return convertView;
		}
	}
	
	public void showPublicDialog() {
		final IAlertDialog dialog = new IAlertDialog(xfinder, "请输入自定义排量", "", "确定", null, "取消");
		View v = LayoutInflater.from(xfinder).inflate(R.layout.custom_emissions, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, R.id.alert_dialog_title);
		dialog.addCustomContent(v, lp);
		final MyEditText met_customEmissions = (MyEditText) v.findViewById(R.id.et_input);
		final CheckBox unitT = (CheckBox)v.findViewById(R.id.unit);
		final TextView unitName=(TextView) v.findViewById(R.id.unitname);
		met_customEmissions.setHint(R.string.customemissions);
		met_customEmissions.setNumber();
		met_customEmissions.setRawInputType(3);
		met_customEmissions.setFilters();
		xfinder.showSoftKeyboard(met_customEmissions);
		// The pattern keeps one decimal and at least one integer digit: "2" becomes "2.0" and
		// "1.56" becomes "1.6".
		final DecimalFormat decimalFormater= new DecimalFormat("########0.0");
		unitT.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked){
					// Kept in the field so the OK handler reads the unit chosen last.
					unitTString = "T";
					unitName.setText(unitTString);
				}else{
					unitTString = VehicleProperty.UTIL_L;
					unitName.setText(unitTString);
				}
			}
		});
		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xfinder.hideSoftKeyboard(met_customEmissions);
				dialog.dismiss();
			}
		});
		dialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xfinder.hideSoftKeyboard(met_customEmissions);
				String emissions = met_customEmissions.getText();
				// Empty input closes the dialog without changing the emissions.
				if (!Utils.isStringEmpty(emissions)) {
					// Float.parseFloat throws on input it cannot read as a number, such as a lone
					// ".", and the emissions are then left as they were.
					try {
						// For example "2" with T checked sends "2.0T"; with T unchecked the suffix
						// is VehicleProperty.UTIL_L.
						vehicleAdd.setEmissions(decimalFormater.format(Float.parseFloat(emissions))+unitTString);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
