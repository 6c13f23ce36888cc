/*
 * Picker popup listing vehicle brands loaded from the server. showFromVehicleAdd stores the
 * calling form, shows the popup, clears old rows and requests the list. A footer shows progress, a
 * completion text, or a retry button that sends the request again. Tapping a row passes its Brand
 * to VehicleAdd.setBrand and closes the popup.
 */
package com.ixmerio.xfinder.ui.vehiclemanage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmerio.app.view.MyFootView;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：车辆品牌列表
 */
public class VehicleBrandList extends PopView implements View.OnClickListener {
	private MyFootView footer;
	private Button reTry;
	private BrandListAdapter mAdapter;
	private Button leftNavBtn;

	/**
	 * Set by showFromVehicleAdd; until then, row taps are ignored.
	 */
	private VehicleAdd vehicleAdd;

	private ListView mBrandList;

	public VehicleBrandList(Context context, int mode) {
		super(context, mode);
		setContentView(R.layout.vehicle_brand_list);
		mBrandList = (ListView) findViewById(R.id.lv_brandList);
		setTitle("车辆品牌");

		leftNavBtn = getLeftDefaultButton();
		leftNavBtn.setText(R.string.goback);
		leftNavBtn.setOnClickListener(this);

		getRightDefalutButton().setVisibility(View.GONE);

		footer = new MyFootView(context);
		reTry = footer.getRefreshButton();
		reTry.setOnClickListener(this);
		// The footer is added as not selectable, so it never fires the item listener. With no
		// header views, a row's position is also its index in the adapter.
		mBrandList.addFooterView(footer, null, false);

		mAdapter = new BrandListAdapter(xfinder);
		mBrandList.setAdapter(mAdapter);

		mBrandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (vehicleAdd != null) {
					vehicleAdd.setBrand(mAdapter.getItem(position));
					hide();
				}
			}
		});

	}

	/**
	 * Every call, including a retry, starts a new request and puts the footer into its progress
	 * state.
	 */
	public void getBrandList() {
		String params = PackagePostData.getBrandInfo();
		netWorkThread = new NetWorkThread(mHandler, EventId.vehicleBrandInfo, params, true, xfinder);
		netWorkThread.start();
		footer.showGetingProgress();
	}

	/**
	 * Clears before parsing so that a retry does not duplicate rows. If any entry lacks id, name
	 * or sortTag, the exception drops the whole list and offers a retry.
	 */
	protected void uiSuccess(ResultJson rj) {
		super.uiSuccess(rj);

		try {
			mAdapter.clear();
			JSONArray brands = rj.detail.getJSONArray("brandList");
			for (int i = 0; i < brands.length(); i++) {
				JSONObject brandJson = brands.getJSONObject(i);
				Brand brandBean = new Brand();
				brandBean.id = brandJson.getString("id");
				brandBean.name = brandJson.getString("name");
				brandBean.sortTag = brandJson.getString("sortTag");
				mAdapter.addItem(brandBean);

			}
			// addItem does not notify, so the list view is updated once here after the whole loop.
			mAdapter.notifyDataSetChanged();
			footer.showGetOverText("已获取全部车辆品牌信息！");
		} catch (Exception e) {
			e.printStackTrace();
			mAdapter.clear();
			footer.showRefreshButton("服务器返回报文无法解析！");
		}
	}

	protected void uiError(MyMessage mobj) {
		super.uiError(mobj);
		if (mobj.obj instanceof ResultJson) {
			ResultJson r = (ResultJson) mobj.obj;
			// Result code 11 shows the server note as final footer text with no retry button;
			// every other code offers a retry.
			if (r.result == 11) {
				footer.showGetOverText(r.resultNote);
			} else {
				footer.showRefreshButton(r.resultNote);
			}
		} else if (mobj.obj instanceof String) {
			footer.showRefreshButton((String) mobj.obj);
		} else {
			footer.showRefreshButton("连接失败");
		}
	}

	public void showFromVehicleAdd(VehicleAdd vehicleAdd) {
		this.vehicleAdd = vehicleAdd;
		show();
		mAdapter.clear();
		getBrandList();
	}

	@Override
	public void onClick(View view) {
		if (view.equals(leftNavBtn)) {
			hide();
		} else if (view.equals(reTry)) {
			getBrandList();
		}
	}

	public class BrandListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Brand> data;

		public BrandListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			data = new ArrayList<VehicleBrandList.Brand>();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Brand getItem(int position) {
			return data.get(position);
		}

		/**
		 * Notifies only when rows were actually removed.
		 */
		public void clear() {
			if (data.size() > 0) {
				data.clear();
				notifyDataSetChanged();
			}

		}

		public void addItem(Brand b) {
			data.add(b);
		}

		/**
		 * Uses the row position as the id, because Brand ids are strings.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A view-holder is kept in the row's tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.vehicle_brand_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.tv_brandName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Brand brand = getItem(position);

			holder.name.setText(brand.name);

			return convertView;
		}

	}

	/**
	 * Parsed from one element of the brandList array; VehicleAdd sends its id and shows its name.
	 */
	public static class Brand {
		private String id;
		private String name;
		private String sortTag;

		public String getSortTag() {
			return sortTag;
		}

		public void setSortTag(String sortTag) {
			this.sortTag = sortTag;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

	private class ViewHolder {
		TextView name;
	}

}
