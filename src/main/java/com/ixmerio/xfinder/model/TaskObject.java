/*
 * Bundles what one image load needs: URL, target frame, position tag, list view and context, all
 * package-private and set by the constructor.
 */
package com.ixmerio.xfinder.model;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ListView;

public class TaskObject {
	Object position;
	String strUrl;
	FrameLayout photoframe;
	ListView listView;
	Context context;

	public TaskObject(String strUrl, FrameLayout photoframe, Object postion, ListView listView,Context context) {
		this.strUrl = strUrl;
		this.photoframe = photoframe;
		this.position = postion;
		this.listView = listView;
		this.context=context;
	}
}
