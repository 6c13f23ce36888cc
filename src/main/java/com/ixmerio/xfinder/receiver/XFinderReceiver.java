/*
 * Passes two kinds of broadcast to the XFinder activity found in MyApplication.activityList. A
 * delayInit action starts its delayed initialisation, and a package added or removed event makes
 * its third-party app view refresh for that package.
 */
package com.ixmerio.xfinder.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.ui.XFinder;

/**
 * 注册在XFinder上：初始化完成后延迟初始化地图，应用安装/卸载后刷新第三方应用列表
 */
public class XFinderReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		XFinder xfinder = null;
		// The loop does not stop at the first match, so if several XFinder instances are listed,
		// the last one is used.
		for (Activity a : MyApplication.activityList) {
			if (a instanceof XFinder) {
				xfinder = (XFinder) a;
			}
		}
		String action = intent.getAction();
		if (action.equals("com.android.broadcasttest.delayInit")) {
			xfinder.delayInit();
		} else if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			// For package broadcasts the data URI has the form package:name, so
			// getSchemeSpecificPart yields the package name.
			xfinder.getThreeOtherAppView().refreshList(intent.getData().getSchemeSpecificPart());
		}
	}
}
