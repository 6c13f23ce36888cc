/*
 * Shows a vehicle's maintenance history as a list loaded one page at a time, 10 rows per request.
 * show clears the list and requests page 0. The scroll listener asks for the next page when the
 * end of the list becomes visible, and getNext makes sure only one such request runs at a time.
 * uiSuccess takes the page count and page number from the reply and appends rows. uiError puts a
 * retry button in the footer, and clicking it issues the request again.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.ixmerio.app.view.IAlertDialog;
import com.ixmerio.app.view.MyFootView;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MaintainAdapter;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class HisMaintain extends PopView implements View.OnClickListener{

	private Button mBtnLeft;
	
	private ListView mMaintainHistory;
	
	private MaintainAdapter mHisAdapter;
	
	/**
	 * The page index is zero-based. pages comes from the server, and paging stops at pages - 1;
	 * for example, with pages 3 it loads 0, 1 and 2.
	 */
	private int currentPage = 0;
	
	private int pages = 0;
	
	private final int rows = 10;
	
	private String vehicleId;
	
	/**
	 * Cleared while a scroll-triggered request runs. uiSuccess and uiError set it back.
	 */
	private boolean getNext = true;

	public HisMaintain(Context context, int type) {
		super(context, type);
		setContentView(R.layout.maintain_his);
		setTitle(context.getString(R.string.maintain_his));
		mBtnLeft = this.getLeftDefaultButton();
		mBtnLeft.setText(R.string.goback);
		mBtnLeft.setOnClickListener(this);
		getRightDefalutButton().setVisibility(View.GONE);
		mMaintainHistory = (ListView) findViewById(R.id.lv_history);
		footViewHis = new MyFootView(context);
		footViewHis.showGetOverText("无内容！");
		reTryHis = footViewHis.getRefreshButton();
		// The footer is added before setAdapter, as older ListView versions require.
		mMaintainHistory.addFooterView(footViewHis);
		reTryHis.setOnClickListener(this);
		mHisAdapter = new MaintainAdapter(context);
		
		mMaintainHistory.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the footer. pages stays 0 until the first reply, so
				// nothing is requested before page 0 arrives.
				if (totalItemCount == firstVisibleItem + visibleItemCount) {
					if (getNext) {
						if (currentPage < pages - 1) {
							getNext = false;
							currentPage++;
							getMaintainHistory();
						}
					}
				}
			}
		});
		
		mMaintainHistory.setAdapter(mHisAdapter);
	}
	
	private void clearData(){
		if(mHisAdapter != null)
			mHisAdapter.clear();
		currentPage = 0;
		pages = 0;
	}
	
	public boolean isFromMsg = false;
	
	public void show(String vehicleId){
		super.show();
		// The vehicle is set after the reset and before page 0 is requested.
		clearData();
		this.vehicleId = vehicleId;
		getMaintainHistory();
	}
	
	@Override
	public void hide(){
		super.hide();
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(mBtnLeft)){
			hide();
		}else if(v.equals(reTryHis)){
			// uiError stepped currentPage back after a failed next-page load, so step it forward again.
			if (pages > 0)
				currentPage++;
			getMaintainHistory();
		}
	}
	
	private void getMaintainHistory(){
		// Cancels any earlier request thread. The footer then switches to its loading state.
		cancelThread();
		String param = PackagePostData.getMaintainHistory(null,vehicleId,currentPage,rows);
		netWorkThread = new NetWorkThread(mHandler, EventId.indMaintainHisList, param, true,xfinder);
		netWorkThread.start();
		footViewHis.showGetingProgress();
	}
	
	@Override
	protected void uiSuccess(ResultJson resultJson) {

		super.uiSuccess(resultJson);
		switch (resultJson.eventId) {
		case EventId.indMaintainHisList:
			try{
				// The server's page number replaces the local counter.
				pages = resultJson.pages;
				currentPage = resultJson.pageNo;
				JSONArray vmHisList = resultJson.detail.getJSONArray("vmHisList");
				for(int i = 0; i < vmHisList.length(); i++){
					JSONObject item = vmHisList.getJSONObject(i);
					// otherVendorName is used when it is non-empty, otherwise vendorName.
					String name = item.getString("otherVendorName").equals("")?item.getString("vendorName"):item.getString("otherVendorName");
					MaintainAdapter.MaintainInfo info = new MaintainAdapter.MaintainInfo(1,
											item.getString("lpno"),
											name,
											item.getString("maintainDate"),
											item.getString("maintainMiles"));
					mHisAdapter.addItem(info);
				}
				// The footer text depends only on whether this page returned rows.
				if(vmHisList.length() > 0){
					footViewHis.showGetOverText("已获取全部数据！");
				}else{
					footViewHis.showGetOverText("当前车辆没有历史保养信息!");
				}
				mHisAdapter.notifyDataSetChanged();
			}catch(Exception e){
				e.printStackTrace();
			}
			// Reset even when parsing fails, so scrolling can request again.
			getNext = true;
			break;
		}
	}
	
	@Override
	protected void uiError(MyMessage message) {
		super.uiError(message);
		if(message.EventId == EventId.indMaintainHisList){
			// This undoes the increment made before the failed request, so the next scroll asks
			// for that page again. The first page never goes below 0.
			if (currentPage > 0)
				currentPage--;
			getNext = true;
			String error = "";
			// The footer message comes from resultNote or from the String itself; any other object
			// gives an empty message.
			if(message.obj instanceof ResultJson){
				ResultJson resultJson = (ResultJson)message.obj;
				error = resultJson.resultNote;
			}else if(message.obj instanceof String){
				error = (String)message.obj;
			}
			footViewHis.showRefreshButton(error);
		}
	}
	protected MyFootView footViewHis;
	protected Button reTryHis;

	IAlertDialog finishMaintainDialog;
}
