/*
 * A paged, multi-select pop-up list of vehicles that writes the chosen plate names and object ids
 * into a TextView belonging to the fence detail view. Before showFenceVehicle, the caller must
 * provide the preselected names and ids through setSelectName and setSelectId and the target view
 * through setResult, because item clicks, parsing and the OK button all use them. Pages are
 * requested with event id 23, and parseFenceVehicle appends each page to the adapter and re-checks
 * rows whose plate name is selected. Scrolling to the bottom asks for the next page. Both buttons
 * hide the panel, which unchecks every row, and then call ResetMonitor_vehicle on the detail view.
 */
package com.ixmerio.xfinder.ui.fence;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.MyFootView;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FenceVehicleList extends PopView {
	public FenceVehicleList(Context context, int backGround) {
		super(context, backGround);
		setContentView(R.layout.fence_vehicle_list);
		setTitle(xfinder.getResourceString(R.string.vehicle_list));

		getLeftDefaultButton().setText(xfinder.getResourceString(R.string.btn_return));
		getLeftDefaultButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				xfinder.getFenceDetailView().ResetMonitor_vehicle();
			}
		});

		getRightDefalutButton().setText(xfinder.getResourceString(R.string.btn_ok));
		getRightDefalutButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Names go into the text and ids into the hint, each followed by a space. For
				// example, selected plates A and B with ids 1 and 2 give the text "A B " and the
				// hint "1 2 ". An empty selection shows a placeholder and clears the hint.
				StringBuffer nameBf = new StringBuffer();
				StringBuffer idBf = new StringBuffer();
				if (fencename.size() != 0) {
					for (int i = 0; i < fencename.size(); i++) {
						nameBf.append(fencename.get(i)).append(" ");
					}
					result.setText(nameBf.toString());

					for (int i = 0; i < fenceObjId.size(); i++) {
						idBf.append(fenceObjId.get(i)).append(" ");
					}
					result.setHint(idBf.toString());
				} else {
					result.setText("无监控车辆");
					result.setHint("");
				}
				hide();
				xfinder.getFenceDetailView().ResetMonitor_vehicle();
			}
		});

		fv_list = (ListView) findViewById(R.id.fenceVehicleList);
		fv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// data is the adapter's list, assigned in parseFenceVehicle. The checked state is
				// read after the ListView has toggled it, so a check adds the item and an uncheck
				// removes the first equal name and id.
				FenceVehicleItem item = data.get(position);
				if (fv_list.isItemChecked(position)) {
					fencename.add(item.lpno);
					fenceObjId.add(item.objId);
				} else {
					fencename.remove(item.lpno);
					fenceObjId.remove(item.objId);
				}
			}
		});

		// footer work
		footview = new MyFootView(context);
		reTry = footview.getRefreshButton();
		reTry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry requests the current pageNo again rather than the next one.
				getFenceVehicle(pageNo);
			}
		});
		fv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// mPoiNext is dropped before the request, so repeated scroll callbacks at the
				// bottom do not request the same page twice. It is set again only after a page
				// parses. For example, with pages 3 and pageNo 1, page 2 is requested; at pageNo 2
				// the check 3 < 3 fails and paging stops.
				if (totalItemCount == firstVisibleItem + visibleItemCount) {
					if (pageNo + 1 < pages && mPoiNext) {
						mPoiNext = false;
						pageNo++;
						getFenceVehicle(pageNo);
					}
				}
			}
		});
		fv_list.addFooterView(footview, null, false);

		adapter = new FenceVehicleAdapter(context);
		fv_list.setAdapter(adapter);

	}

	private MyFootView footview;
	private Button reTry;
	private ListView fv_list;
	private FenceVehicleAdapter adapter;

	private ArrayList<FenceVehicleItem> data;
	private ArrayList<String> fencename;// 选中的车牌号
	private ArrayList<String> fenceObjId;// 选中车辆的objId
	/**
	 * pageNo is the zero-based page last received, and pages is the total count reported by the
	 * server.
	 */
	private int pageNo;
	private int pages;
	private boolean mPoiNext = false;
	private TextView result;// 显示选中结果的文本栏

	public void setSelectName(String[] selectNames) {
		fencename = new ArrayList<String>();
		for (int i = 0; i < selectNames.length; i++) {
			fencename.add(selectNames[i]);
		}
	}

	public void setSelectId(String[] selectIds) {
		fenceObjId = new ArrayList<String>();
		for (int i = 0; i < selectIds.length; i++) {
			fenceObjId.add(selectIds[i]);
		}
	}

	public void setResult(TextView result) {
		this.result = result;
	}

	/**
	 * 显示真正的车辆
	 */
	public void showFenceVehicle() {
		// Old rows are cleared before page 0 is requested, so the panel never shows a previous
		// list while loading.
		adapter.getData().clear();
		adapter.notifyDataSetChanged();
		getFenceVehicle(0);

		show();
	}

	/**
	 * Unchecking the rows and dropping mPoiNext keeps the panel from paging while hidden and
	 * clears the selection marks for the next show.
	 */
	public void hide() {
		returnDefault();
		mPoiNext = false;
		super.hide();
	}

	public void getFenceVehicle(int pageNo) {
		// Event id 23 is the id that uiSuccess routes to parseFenceVehicle.
		String param = PackagePostData.mySimpVehicleList("1", pageNo);
		netWorkThread = new NetWorkThread(mHandler, 23, param, true, xfinder);
		netWorkThread.start();
		footview.showGetingProgress();
	}

	private void parseFenceVehicle(ResultJson r) {
		// The page number is taken from the response and overrides the value incremented by the
		// scroll listener. Page 0 clears the list first, so the first page replaces rows instead
		// of adding to them.
		pageNo = r.pageNo;
		pages = r.pages;
		if (pageNo == 0 && pageNo < pages) {
			adapter.getData().clear();
		}
		data = adapter.getData();
		try {
			JSONArray vehicleList = r.detail.getJSONArray("vehicleList");
			int count = vehicleList.length();
			for (int i = 0; i < count; ++i) {
				JSONObject temp = vehicleList.getJSONObject(i);
				String lpno = temp.getString("idName");
				String objId = temp.getString("objId");
				FenceVehicleItem item = new FenceVehicleItem(objId, lpno);
				data.add(item);
			}
			adapter.notifyDataSetChanged();
			// 如果是选中的 那么显示选中
			int length = data.size();
			int size = fencename.size();
			for (int i = 0; i < size; i++) {
				for (int j = 0; j < length; j++) {
					if (fencename.get(i).equals((data.get(j).lpno))) {
						fv_list.setItemChecked(j, true);
						break;
					}
				}
			}

			// After a JSONException this stays false, so scrolling fetches no more pages until a
			// retry succeeds.
			mPoiNext = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only data rows are unchecked; the footer position is not touched.
	 */
	void returnDefault() {
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				fv_list.setItemChecked(i, false);
			}
		}
	}

	private class FenceVehicleAdapter extends BaseAdapter {

		private ArrayList<FenceVehicleItem> data = new ArrayList<FenceVehicleItem>();
		LayoutInflater mInflater;

		public FenceVehicleAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public ArrayList<FenceVehicleItem> getData() {
			return data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data != null ? data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is reused, so every field set below has to be set again for each
			// position.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.simple_list_item_multiple_choice, null);
			}

			CheckedTextView tx = (CheckedTextView) convertView.findViewById(R.id.ctext);

			tx.setText(data.get(position).lpno);
			tx.setTextColor(Color.BLACK);
			tx.setPadding(20, 20, 20, 20);

			return convertView;
		}

	}

	/**
	 * objId is the id written into the result hint, and lpno is the plate name shown and matched
	 * against the selection.
	 */
	public class FenceVehicleItem {
		public String objId;
		public String lpno;

		public FenceVehicleItem(String objId, String lpno) {
			this.objId = objId;
			this.lpno = lpno;
		}
	}

	/**
	 * Only event 23 is parsed, but the footer text is updated for every success. With pages 3,
	 * pageNo 0 and 1 show the pull-up text and pageNo 2 shows the all-data text.
	 */
	protected void uiSuccess(com.ixmerio.xfinder.model.ResultJson rj) {
		if (rj.eventId == 23) {
			parseFenceVehicle(rj);
		}
		System.out.println(pageNo + " " + pages);
		if (pageNo < pages - 1) {
			footview.showGetOverText("上拉显示更多！");
		} else {
			footview.showGetOverText(xfinder.getResourceString(R.string.getalldata));
		}
		super.uiSuccess(rj);
	}

	/**
	 * Server results show a toast and a retry prompt; string errors show only the retry prompt.
	 */
	protected void uiError(com.ixmerio.xfinder.model.MyMessage mobj) {
		if (mobj.obj instanceof ResultJson) {
			ResultJson r = (ResultJson) mobj.obj;
			Toast.makeText(xfinder, r.resultNote, Toast.LENGTH_SHORT).show();
			footview.showRefreshButton(r.resultNote);
		} else if (mobj.obj instanceof String) {
			footview.showRefreshButton((String) mobj.obj);
		}
		super.uiError(mobj);
	}
}
