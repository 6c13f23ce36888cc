/*
 * Shows a pop-up list of vehicle models for one brand and passes the tapped model back to a
 * VehicleAdd screen. showFromVehicleAdd records the caller, empties the list and calls
 * getProductList, which starts a NetWorkThread and puts the footer into its progress state.
 * uiSuccess fills ProductListAdapter with Product entries. uiError turns the footer into a final
 * message or a retry button, and retry repeats the request for mBrandId.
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

public class VehicleProductList extends PopView implements View.OnClickListener{

	private ListView mProductList;
	private Button leftNavBtn;
	private ProductListAdapter mAdapter;
	private MyFootView footer;
	private Button reTry;
	/**
	 * Set only by showFromVehicleAdd; while it is null, tapping a row does nothing.
	 */
	private VehicleAdd vehicleAdd;
	/**
	 * Last brand requested, kept so the footer's retry button can repeat the same request.
	 */
	private String mBrandId;
	public VehicleProductList(Context context, int anim) {
		super(context, anim);
		setContentView(R.layout.vehicle_brand_list);
		mProductList = (ListView) findViewById(R.id.lv_brandList);
		setTitle("车辆型号");
		leftNavBtn = getLeftDefaultButton();
		leftNavBtn.setText(R.string.goback);
		leftNavBtn.setOnClickListener(this);
		getRightDefalutButton().setVisibility(View.GONE);
		footer = new MyFootView(context);
		reTry = footer.getRefreshButton();
		reTry.setOnClickListener(this);
		// Passing false makes the footer unselectable, so it never reaches the item listener.
		// Because it sits after the rows, a click position indexes the adapter directly.
		mProductList.addFooterView(footer, null, false);
		mAdapter = new ProductListAdapter(xfinder);
		mProductList.setAdapter(mAdapter);
		mProductList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (vehicleAdd != null) {
					vehicleAdd.setProduct(mAdapter.getItem(position));
					hide();
				}
			}
		});
	}
	
	/**
	 * 获取车辆型号列表
	 */
	public void getProductList(String brandId) {
		mBrandId = brandId;
		String param = PackagePostData.getProductInfo(brandId);
		netWorkThread = new NetWorkThread(mHandler, EventId.vehicleProductInfo, param, true, xfinder);
		netWorkThread.start();
		footer.showGetingProgress();
	}

	/**
	 * The adapter is cleared before it is filled, so a repeated response never duplicates rows.
	 * Rows are added without notification and the list is refreshed once at the end. A missing
	 * productList array, or an entry without id or name, throws, which empties the list and offers
	 * a retry.
	 */
	@Override
	protected void uiSuccess(ResultJson rj) {
		super.uiSuccess(rj);
		try {
			mAdapter.clear();
			JSONArray productList = rj.detail.getJSONArray("productList");
			for (int i = 0; i < productList.length(); i++) {
				JSONObject obj = productList.getJSONObject(i);
				Product product = new Product();
				product.setId(obj.getString("id"));
				product.setName(obj.getString("name"));
				mAdapter.addItem(product);
			}
			mAdapter.notifyDataSetChanged();
			footer.showGetOverText("已获取全部车辆型号信息！");
		} catch (Exception e) {
			e.printStackTrace();
			mAdapter.clear();
			footer.showRefreshButton("服务器返回报文无法解析！");
		}
	}

	@Override
	protected void uiError(MyMessage mobj) {
		super.uiError(mobj);
		if (mobj.obj instanceof ResultJson) {
			ResultJson r = (ResultJson) (mobj.obj);
			// Result code 11 is shown as a final message with no retry; any other code offers a
			// retry beside its note.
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

	public void showFromVehicleAdd(VehicleAdd vehicleAdd,String brandId) {
		this.vehicleAdd = vehicleAdd;
		// The list is emptied before the request so the previous brand's models are not seen while
		// the new ones load.
		show();
		mAdapter.clear();
		getProductList(brandId);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(leftNavBtn)) {
			hide();
		} else if (v.equals(reTry)) {
			getProductList(mBrandId);
		}
	}
	
	public class ProductListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Product> data;

		public ProductListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			data = new ArrayList<Product>();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Product getItem(int position) {
			return data.get(position);
		}

		/**
		 * Notifies only when something was removed, so clearing an empty list causes no redraw.
		 */
		public void clear() {
			if (data.size() > 0) {
				data.clear();
				notifyDataSetChanged();
			}
		}

		/**
		 * Does not notify; after a batch the caller calls notifyDataSetChanged, as uiSuccess does.
		 */
		public void addItem(Product product) {
			data.add(product);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated, and its TextView cached in a ViewHolder tag, only when no
			// recycled view is offered.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.vehicle_brand_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.tv_brandName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Product product = getItem(position);
			holder.name.setText(product.getName());

			return convertView;
		}
	}
	
	private class ViewHolder {
		TextView name;
	}
	
	public static class Product {
		private String id;
		private String name;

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

}
