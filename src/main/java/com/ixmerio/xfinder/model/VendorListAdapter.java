/*
 * Shows vendors in a list view from a map keyed by row position, drawing a name, an address and an
 * icon for each row. Icons come from the bitmap cache in MyApplication. On a miss the row shows a
 * default marker picture while the icon download is handled in one of three ways: started, queued
 * on the shared task stack, or attached to a download already running for the same URL. The shared
 * task map tracks which downloads are running.
 */
package com.ixmerio.xfinder.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.tordalia.woxingtong.R;

import java.util.HashMap;
import java.util.Map;

public class VendorListAdapter extends BaseAdapter {
	String tag = "VendorListAdapter";
	/**
	 * Keys are expected to run from 0 to size minus one, because getCount returns the size and
	 * getView looks rows up by position. A missing key yields the footer row instead of a vendor
	 * row.
	 */
	private Map<Integer, Object> dataMap = new HashMap<Integer, Object>();
	private LayoutInflater mInflater;
	Context context;
	ListView listView;
	public VendorListAdapter(Context context,ListView listView) {
		super();
		this.listView = listView;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		
	}
	public Map<Integer, Object> getDataMap(){
		return dataMap;
	}
	public synchronized void clear(){
		dataMap.clear();
	}
	@Override
	public int getCount() {
		return dataMap.size();
	}

	@Override
	public Object getItem(int position) {
		if (dataMap != null && position > -1) {
			return dataMap.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(int index, View subView, ViewGroup parent) {
		if (dataMap != null) {
			VendorListRow item = (VendorListRow) dataMap.get(index);
			if(item != null){
				if (subView == null) {
					subView = mInflater.inflate(R.layout.vendor_row,	null);
				}
				TextView name = (TextView) subView.findViewById(R.id.name);
				TextView address = (TextView) subView.findViewById(R.id.address);
				name.setText(item.name);
				address.setText(item.address);
				
				//设置图片
				FrameLayout photoframe = (FrameLayout) subView.findViewById(R.id.photoframe);
				// The frame is tagged with the vendor id and handed to the download task, which
				// receives the same id.
				photoframe.setTag(item.vendorId);
				ImageView iv_def = (ImageView) photoframe.findViewById(R.id.defaultphoto);
				// The default view gets the cached icon if there is one, otherwise the bundled
				// marker drawable.
				Bitmap bm = MyApplication.BitmapInfo.get(Utils.getPicName(item.icon_url));
				if(bm == null){
					bm = BitmapFactory.decodeResource(MyApplication.res, R.drawable.mark_0);
				}
				iv_def.setImageBitmap(bm);
				ImageView iv = (ImageView)photoframe.findViewById(R.id.photo);
				// Same cache key again. A hit shows the real icon over the default one; a miss
				// keeps the default visible.
				bm = MyApplication.BitmapInfo.get(Utils.getPicName(item.icon_url));
				if(bm == null){
					if(!Utils.isStringEmpty(item.icon_url)){
						MyAsynctask myAsynctasknew = (MyAsynctask) MyApplication.taskMap.get(item.icon_url); 						
						if(myAsynctasknew == null){							
							// At most eight downloads are held in the task map. Beyond that, the
							// request is pushed onto the task stack with this frame and vendor id
							// instead of starting.
							if(MyApplication.taskMap.size() < 8){
								myAsynctasknew = new MyAsynctask(item.icon_url, item.vendorId,listView, context, item.markLayer);
								myAsynctasknew.execute(new FrameLayout[]{photoframe});
								MyApplication.taskMap.put(item.icon_url, myAsynctasknew);
							}else{//任务栈
								MyApplication.taskStack.push(new TaskObject(item.icon_url, photoframe, item.vendorId,listView, context));
							}
						}else{
							// A download for this URL already exists, so this vendor id is added
							// to it instead of starting a second one. The task is given this list
							// view if it lacks one.
							if(!myAsynctasknew.checkListView()){
								myAsynctasknew.SetListView(listView);
							}
							myAsynctasknew.AddPosition(item.vendorId);
						}
					}
					iv_def.setVisibility(View.VISIBLE);
					iv.setVisibility(View.INVISIBLE);
				}else{
					iv.setImageBitmap(bm);
					iv.setVisibility(View.VISIBLE);
					iv_def.setVisibility(View.INVISIBLE);		
				}

			
			

			}else{
				// No row object for this position, so a footer layout is inflated fresh each time
				// rather than reusing the recycled view.
				subView = mInflater.inflate(R.layout.listfooterview, null);
			}
			
		}
		return subView;
	}
	
	
	

}
