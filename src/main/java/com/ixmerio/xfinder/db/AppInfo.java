/*
 * Holds one app icon's name, package, label, image and screen position, which CellLayoutDBHelper
 * writes to and reads from its icon table. workspaceId and index default to -1 until set, and id
 * holds the table row id as a string.
 */
package com.ixmerio.xfinder.db;

import android.graphics.drawable.BitmapDrawable;

import com.ixmerio.app.view.CellLayout;

public class AppInfo {
	public String name;
	public String label;
	public String packagename;
	//图标
	public BitmapDrawable icon;
	//唯一识别号
	public String id;
	//属于哪个屏
	public int workspaceId = -1;
	//屏的第几个位置
	public int index = -1;
	/**
	 * CellLayoutDBHelper neither stores nor restores this field.
	 */
	public CellLayout.CellItem cellItem;

	public AppInfo(){

	}

	public AppInfo(String name,String packagename, String label,int workspaceId, int index, BitmapDrawable icon) {
		this.name = name;
		this.packagename = packagename;
		this.label = label;
		this.workspaceId = workspaceId;
		this.index = index;
		this.icon = icon;
	}
}
