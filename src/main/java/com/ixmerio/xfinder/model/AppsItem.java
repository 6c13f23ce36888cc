package com.ixmerio.xfinder.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * Holds one app's names, icon, link and install state. The setters only assign, and the fields are
 * public, so callers may set them either way; isInstall starts as false.
 */
public class AppsItem {
	public String name;
	public String appName;//应用名字
	public String filename;
	public String packageName;//包名
	public Drawable draw;
	public Uri appurl;
	public boolean isInstall;
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setDraw(Drawable draw) {
		this.draw = draw;
	}
	public void setAppurl(Uri appurl) {
		this.appurl = appurl;
	}
	public void setInstall(boolean isInstall) {
		this.isInstall = isInstall;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
}
