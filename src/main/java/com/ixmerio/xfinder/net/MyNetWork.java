/*
 * Wraps the connectivity service to start or stop a named feature on the mobile network and to
 * print that network's state.
 */
package com.ixmerio.xfinder.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MyNetWork {
	public ConnectivityManager connectivityManager;

	public MyNetWork(Context context) {
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Returns false when the service is missing or the call returns -1; any other return value
	 * counts as success.
	 */
	public boolean stopMyNetWork(String feature) {
		if (connectivityManager != null) {
			if (connectivityManager.stopUsingNetworkFeature(
					ConnectivityManager.TYPE_MOBILE, feature) != -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Follows the same result rule as stopMyNetWork.
	 */
	public boolean startMyNetWork(String feature) {
		if (connectivityManager != null) {
			if (connectivityManager.startUsingNetworkFeature(
					ConnectivityManager.TYPE_MOBILE, feature) != -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Prints the mobile network's detailed state, subtype, type name and connection flag to
	 * standard output. Nothing is printed if the service or that network's info is null.
	 */
	public void MyNetWorkInfo() {
		NetworkInfo networkInfo;
		if (connectivityManager != null) {
			networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (networkInfo != null) {
				System.out.println( "networkInfo.getDetailedState().name()="+networkInfo.getDetailedState().name());
				System.out.println( "networkInfo.getSubtypeName()="+networkInfo.getSubtypeName());
				System.out.println( "networkInfo.getTypeName()="+networkInfo.getTypeName());
				System.out.println( "networkInfo.isConnected()="+networkInfo.isConnected());
				if (networkInfo.isAvailable()) {
	                
				}
			}

		}

	}

}
