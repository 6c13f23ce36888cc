/*
 * A pop-up panel that fetches the user's fences from the server, lists them, and lets the user
 * add, open or delete one. Each request runs on a NetWorkThread that reports to mHandler, and the
 * reply comes back through uiSuccess or uiError according to its event id. The list is filled, the
 * detail view is opened, or the list is reloaded after a delete. The adapter's dataMap is the only
 * store of rows: uiSuccess writes into it, the item click listener reads from it, and clear
 * empties it together with the cached row views. Setting needRefresh from outside makes the next
 * show reload the list.
 */
package com.ixmerio.xfinder.ui.fence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixmerio.app.view.IAlertDialog;
import com.ixmerio.app.view.MyFootView;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.FenceListRow;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 私有栅栏 对应 移动客户端可以查看的栅栏
 */
public class FenceList extends PopView {

	private ListView fenceList;
	private Button fenceAdd;
	private MyFootView footView;
	private Button reTry;
	private FenceListAdapter fence_ala;

	public boolean needRefresh = false;

	public FenceList(Context context, int backGround) {
		super(context, backGround);
		setContentView(R.layout.fence_list);

		footView = new MyFootView(context);
		fenceList = (ListView) findViewById(R.id.fenceList);
		// The footer is added as not selectable, so it can carry the loading, retry and
		// end-of-data states without acting as a fence row.
		fenceList.addFooterView(footView, null, false);

		fenceAdd = getRightDefalutButton();
		fenceAdd.setText("添加栅栏");
		fenceAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				xfinder.getFenceDetailView().show();
			}
		});

		reTry = footView.getRefreshButton();
		reTry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				footView.showGetingProgress();
				getFenceList();
			}
		});

		fence_ala = new FenceListAdapter(fenceList.getContext());
		fenceList.setAdapter(fence_ala);
		fenceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is used directly as a dataMap key. Rows whose is4Mobile is not 1
				// only get a toast and no detail request.
				FenceListRow row = (FenceListRow) fence_ala.getDataMap().get(position);
				if (row.is4Mobile == 1) {
					getFenceDetail(row.fenceId);
				} else {
					Toast.makeText(xfinder, "抱歉！该栅栏为复杂类型栅栏，移动客户端无法查看！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		setTitle(xfinder.getString(R.string.my_fence));
		getLeftDefaultButton().setText(xfinder.getString(R.string.btn_left_default));
		getLeftDefaultButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xfinder.hidePopView();
			}
		});

		// delDialogContent is a field initializer, so it has already run by this point;
		// showDelDialog later replaces the content with the formatted text for each fence.
		dialog = new IAlertDialog(context, xfinder.getString(R.string.remind), delDialogContent,
				xfinder.getString(R.string.btn_ok), null, xfinder.getString(R.string.btn_cancel));

	}

	@Override
	public void show() {
		super.show();
		// Data is fetched only when the adapter is empty; otherwise the rows already loaded are
		// kept and the footer shows the end-of-data text.
		if (fence_ala.getCount() <= 0) {
			// load data
			footView.showGetingProgress();
			getFenceList();
		} else {
			footView.showGetOverText(xfinder.getResourceString(R.string.getalldata));
		}
		if (needRefresh) {
			// 刷新
			showFromMainView();
			needRefresh = false;
		}
	}

	/**
	 * 重新获取数据 前提是从主界面过来
	 */
	public void showFromMainView() {
		// The cached row views are dropped as well, because getView reuses them by position and
		// would otherwise show old fence names.
		fence_ala.clear();
		fence_ala.notifyDataSetChanged();
		super.show();
		footView.showGetingProgress();
		getFenceList();
	}

	private IAlertDialog dialog;
	private final String delDialogContent = xfinder.getString(R.string.note_del_fence);

	public void showDelDialog(final FenceListRow fenceRow) {
		// delDialogContent is used as a format template, and the fence name fills its placeholder.
		dialog.setContent(String.format(delDialogContent, fenceRow.name));
		dialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delFence(fenceRow.fenceId);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public class FenceListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * dataMap maps each list position to its FenceListRow, and rowMap caches the inflated view
		 * for that position so each row is inflated only once; clear empties both maps together.
		 */
		private Map<Integer, Object> dataMap = new HashMap<Integer, Object>();
		private Map<Integer, Object> rowMap = new HashMap<Integer, Object>();

		public FenceListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public Map<Integer, Object> getDataMap() {
			return dataMap;
		}

		public void clear() {
			dataMap.clear();
			rowMap.clear();
			System.out.println("FenceListAdapter clear");
		}

		@Override
		public int getCount() {
			return dataMap.size();
		}

		@Override
		public Object getItem(int position) {
			// A negative position or a missing key gives null rather than a row.
			return (dataMap != null && position > -1) ? dataMap.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (dataMap != null) {

				final FenceListRow row = (FenceListRow) dataMap.get(position);
				if (row != null) {
					// The cached view for this position is returned, and convertView is ignored. A
					// position with no row gets the footer layout instead.
					View fenceRow = (View) rowMap.get(position);
					if (fenceRow == null) {
						fenceRow = mInflater.inflate(R.layout.fence_row, null);

						TextView tv1 = (TextView) fenceRow.findViewById(R.id.fenceName);
						tv1.setText(xfinder.getString(R.string.name) + row.name);

						Button d = (Button) fenceRow.findViewById(R.id.btn_fenceDel);

						// INVISIBLE keeps the button's space, so rows stay aligned whether or not
						// they can be deleted.
						if (row.is4Mobile == 1) {
							d.setVisibility(View.VISIBLE);
						} else {
							d.setVisibility(View.INVISIBLE);
						}

						d.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showDelDialog(row);
							}
						});

						rowMap.put(position, fenceRow);
					}
					convertView = fenceRow;
				} else {
					convertView = mInflater.inflate(R.layout.listfooterview, null);
				}
			}
			return convertView;
		}

	}

	/**
	 * The reply arrives in uiSuccess or uiError under EventId.fenceList.
	 */
	private void getFenceList() {
		String param = PackagePostData.fenceList();
		netWorkThread = new NetWorkThread(mHandler, EventId.fenceList, param, true, xfinder);
		netWorkThread.start();
	}

	public void getFenceDetail(String fenceId) {
		xfinder.model.showProgress(xfinder.getString(R.string.get_fence_detail));
		String param = PackagePostData.fenceDetail(fenceId);
		netWorkThread = new NetWorkThread(mHandler, EventId.fenceDetail, param, true, xfinder);
		netWorkThread.start();
	}

	private void delFence(String fenceId) {
		xfinder.model.showProgress(xfinder.getString(R.string.del_fence));
		String param = PackagePostData.fenceDel(fenceId);
		netWorkThread = new NetWorkThread(mHandler, EventId.fenceDel, param, true, xfinder);
		netWorkThread.start();
	}

	protected void uiSuccess(ResultJson rj) {
		super.uiSuccess(rj);
		switch (rj.eventId) {
		case EventId.fenceList:
			// 解析和处理数据
			JSONArray content_list;
			try {
				content_list = rj.detail.getJSONArray("efenceList");
				int count = content_list.length();
				// 取出关键内容
				Map<Integer, Object> data = fence_ala.getDataMap();
				fence_ala.clear();
				fence_ala.notifyDataSetChanged();
				for (int i = 0; i < count; ++i) {
					JSONObject temp = content_list.getJSONObject(i);
					String fenceId = temp.getString("efenceId");
					String name = temp.getString("efenceName");
					int type = temp.getInt("is4Mobile");// 1 客户端可以看到
														// 0客户端不可以看到
					FenceListRow vr = new FenceListRow(fenceId, name, type);
					data.put(i, vr);
				}

				fence_ala.notifyDataSetChanged();
				footView.showGetOverText(xfinder.getResourceString(R.string.getalldata));
			} catch (Exception e) {
				e.printStackTrace();
				fence_ala.notifyDataSetChanged();
				footView.showRefreshButton("数据解析失败，请重试");
			}

			break;
		case EventId.fenceDetail:
			xfinder.getFenceDetailView().show(rj);
			break;
		case EventId.fenceDel:
			// A successful delete triggers a fresh fetch, and the fenceList branch clears the old
			// rows before filling the new ones.
			getFenceList();
			break;
		default:
			break;
		}
	}

	protected void uiError(MyMessage mobj) {

		super.uiError(mobj);
		if (mobj.obj instanceof ResultJson) {
			switch (((ResultJson) mobj.obj).eventId) {
			case EventId.fenceList:
				System.out.println(mobj.obj);
				// A result code of 11 empties the list and shows the server's note as final text.
				// Any other code shows the note with a retry button.
				if (((ResultJson) mobj.obj).result == 11) {
					fence_ala.clear();
					fence_ala.notifyDataSetChanged();
					footView.showGetOverText(((ResultJson) mobj.obj).resultNote);
				} else {
					footView.showRefreshButton(((ResultJson) mobj.obj).resultNote);
				}
				break;
			// For event 22, mHandler holds a ToggleButton. On error its checked state is flipped
			// back, and the reference is cleared so the button is flipped only once.
			case 22:
				if (mHandler.getObject() != null) {
					ToggleButton tb = (ToggleButton) mHandler.getObject();
					mHandler.setObject(null);
					tb.setChecked(!tb.isChecked());
				}
				break;
			default:
				break;
			}
		} else if (mobj.obj instanceof String) {
			// Every string error is shown as a toast; for the fence list it also becomes the retry
			// prompt.
			Toast.makeText(getContext(), (String) mobj.obj, Toast.LENGTH_SHORT).show();
			switch (mobj.EventId) {
			case EventId.fenceList:
				footView.showRefreshButton((String) mobj.obj);
				break;
			case 22:
				if (mHandler.getObject() != null) {
					ToggleButton tb = (ToggleButton) mHandler.getObject();
					mHandler.setObject(null);
					tb.setChecked(!tb.isChecked() ? true : false);
				}
				break;
			default:
				break;
			}
		}
	}

}
